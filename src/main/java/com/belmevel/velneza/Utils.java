package com.belmevel.velneza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The files and pictures the screens share on external storage, and the network calls of the
 * share screen. Callers catch nothing, so failures are logged here.
 */
public class Utils {

	private static final String TAG = "Utils";
	private static final String APP_DIRECTORY_NAME = "Velneza";
	private static final int TWO_MEGA_PIXELS = 2000000;
	private static final int JPEG_QUALITY = 90;

	/** The file the camera app writes the photo to. */
	public static File getCapturedImageFile() {
		return new File(Environment.getExternalStorageDirectory(), "VelnezaCaptured.jpg");
	}

	/** The file the gallery picker crops the chosen picture into. */
	public static File getTempFile() {
		return new File(Environment.getExternalStorageDirectory(), "VelnezaTemp.jpg");
	}

	public static Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/** Written by ImageProcessingActivity and read back by the share screen; outside the gallery. */
	public static String getDistortedImageFileName() {
		return new File(Environment.getExternalStorageDirectory(), "VelnezaDistorted.jpg")
				.getAbsolutePath();
	}

	/** The folder that Save copies pictures into and the gallery lists. */
	public static File getAppDirectory() {
		File directory = new File(Environment.getExternalStorageDirectory(), APP_DIRECTORY_NAME);
		directory.mkdirs();
		return directory;
	}

	/** The paths of the saved pictures, oldest name first; empty when there are none. */
	public static String[] getImageFilePathFromSDCard() {
		File[] files = getAppDirectory().listFiles();
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getAbsolutePath();
		}
		Arrays.sort(paths);
		return paths;
	}

	public static String getTimeStampAsFileName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
	}

	public static File createNewImageFile() {
		File imageFile = new File(getAppDirectory(), getTimeStampAsFileName());
		try {
			imageFile.createNewFile();
		} catch (IOException e) {
			Log.d(TAG, "could not create " + imageFile + ": " + e);
		}
		return imageFile;
	}

	public static void copyFile(String from, String to) {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			Log.d(TAG, "could not copy " + from + " to " + to + ": " + e);
		}
	}

	/**
	 * Rewrites a picture of more than two megapixels in place at two megapixels or less, aspect
	 * kept. The EXIF orientation is carried over, since the camera path reads it right after.
	 */
	public static void scaleDownImageIfLargerThan2MegaPixel(String imageFilePath) {
		BitmapFactory.Options options = BitmapScaler.createBitmapFactoryOptions();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePath, options);
		int pixels = options.outWidth * options.outHeight;
		Log.d(TAG, imageFilePath + " has " + pixels + " pixels");
		if (pixels <= TWO_MEGA_PIXELS) {
			return;
		}
		double scale = Math.sqrt((double) TWO_MEGA_PIXELS / pixels);
		options.inJustDecodeBounds = false;
		Bitmap original = BitmapFactory.decodeFile(imageFilePath, options);
		Bitmap scaled = Bitmap.createScaledBitmap(original, (int) (options.outWidth * scale),
				(int) (options.outHeight * scale), true);
		original.recycle();
		try {
			String orientation = new ExifInterface(imageFilePath)
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			saveBitmap(scaled, imageFilePath);
			if (orientation != null) {
				ExifInterface exif = new ExifInterface(imageFilePath);
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				exif.saveAttributes();
			}
		} catch (IOException e) {
			Log.d(TAG, "could not scale down " + imageFilePath + ": " + e);
		}
	}

	/** Turns the picture in the file clockwise by the degrees and writes it back. */
	public static void rotateImageInDegrees(String imageFilePath, int degrees) {
		Bitmap original = BitmapFactory.decodeFile(imageFilePath,
				BitmapScaler.createBitmapFactoryOptions());
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
				original.getHeight(), matrix, true);
		try {
			saveBitmap(rotated, imageFilePath);
		} catch (IOException e) {
			Log.d(TAG, "could not rotate " + imageFilePath + ": " + e);
		}
	}

	private static void saveBitmap(Bitmap bitmap, String imageFilePath) throws IOException {
		FileOutputStream out = new FileOutputStream(imageFilePath);
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		out.close();
		bitmap.recycle();
	}

	/** Releases the drawables and callbacks of a view tree when its activity is destroyed. */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	/** The web address under which the picture uploaded under that name is served. */
	public static String getHttpUrl(String fileName) {
		return Const.PICTURE_URL + fileName;
	}

	/** A short address of the url from the shortener, or the url itself when it can't be had. */
	public static String shortenURL(String url) {
		try {
			URL request = new URL(Const.SHORTENER_URL + "create?url=" + URLEncoder.encode(url, "UTF-8"));
			BufferedReader reader = new BufferedReader(new InputStreamReader(request.openStream(), "UTF-8"));
			String shortUrl = reader.readLine();
			reader.close();
			Log.d(TAG, url + " shortened to " + shortUrl);
			return shortUrl;
		} catch (IOException e) {
			Log.d(TAG, "could not shorten " + url + ": " + e);
			return url;
		}
	}

	/** Stores the file on the FTP server under the name, in binary. */
	public static void uploadImageToFTPServer(String imageFilePath, String fileName) {
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect(Const.FTP_HOST, Const.FTP_PORT);
			if (ftp.login(Const.FTP_USER, Const.FTP_PASSWORD)) {
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				InputStream in = new FileInputStream(imageFilePath);
				Log.d(TAG, "uploaded " + fileName + ": " + ftp.storeFile(fileName, in));
				in.close();
				ftp.logout();
			} else {
				Log.d(TAG, "FTP login refused: " + ftp.getReplyString());
			}
			ftp.disconnect();
		} catch (IOException e) {
			Log.d(TAG, "could not upload " + imageFilePath + ": " + e);
		}
	}
}
