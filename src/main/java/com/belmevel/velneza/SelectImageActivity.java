/*
 * Lets the user pick and crop an image through another app, take a camera photo, or open a gallery
 * screen, then passes the resulting image file's path to the face point instruction screen.
 * onCreate wires three buttons to intents, and onActivityResult branches on the request code.
 * Picked images are scaled down, while camera shots are scaled down and then rotated according to
 * their EXIF orientation. Both paths then start InstructionFacePointSelectorActivity and finish
 * this one. Images travel as files named by Utils rather than as bitmaps in the result, so each
 * branch reads back the file its intent was told to write.
 */
package com.belmevel.velneza;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Select an image and crop it, using android cropping activity
 * 
 */

public class SelectImageActivity extends Activity {

	// These are the Activity request codes
	protected static final int PHOTO_PICKED = 0;
	private static final String TAG = "CropImageActivity";
	public static final String CAPTURED_IMAGE_FILE_PATH = "CAPTURED_IMAGE_FILE_PATH";
	/**
	 * Asks the cropper for a 2:3 width to height ratio; both values go out as the "aspectX" and
	 * "aspectY" extras.
	 */
	private int aspectX = 2;
	private int aspectY = 3;
	/**
	 * Kept false so the cropper writes to the "output" URI instead of putting a bitmap in the
	 * result extras.
	 */
	private boolean return_data = false;
	/**
	 * Sent inverted as "noFaceDetection", so true here requests face detection.
	 */
	private boolean faceDetection = true;
	private boolean circleCrop = false;

	private Button pickFromGalleryButton;
	private Button captureImageButton;
	private Button gallery;
	/**
	 * Must differ from PHOTO_PICKED (0), because onActivityResult tells the two results apart only
	 * by this code.
	 */
	private final int CAMERA_CAPTURE_REQUEST_CODE = 4356;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_image);

		pickFromGalleryButton = (Button) findViewById(R.id.photo_gallery_image_button);
		captureImageButton = (Button) findViewById(R.id.camera_image_button);
		gallery = (Button) findViewById(R.id.image_gallery_image_button);
	
		captureImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Points the camera at the captured-image file so the full-size picture is saved
				// there; onActivityResult reads the same Utils file back.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						getImageUri(Utils.getCapturedImageFile()
								.getAbsolutePath()));
				startActivityForResult(cameraIntent, CAMERA_CAPTURE_REQUEST_CODE);

			}
		});

		pickFromGalleryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("test_click", "button clicked");
				try {
					// The crop extras below only take effect if the app that handles
					// ACTION_GET_CONTENT honours them.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", aspectX);
					intent.putExtra("aspectY", aspectY);
					intent.putExtra("scale", false);
					intent.putExtra("return-data", return_data);
					intent.putExtra("output", Utils.getTempUri());
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("noFaceDetection", !faceDetection);

					if (circleCrop) {
						intent.putExtra("circleCrop", true);
					}

					startActivityForResult(intent, PHOTO_PICKED);
				} catch (ActivityNotFoundException e) {
					// Reached when no installed activity can handle the pick intent.
					Toast t = Toast.makeText(getApplicationContext(),
							"could not find the photo", Toast.LENGTH_LONG);
					t.show();
				}
			}
		});
		
		gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the gallery screen without waiting for a result and without finishing this
				// screen.
				final Intent galleryIntent = new Intent(getApplicationContext(), GalleryActivity.class);
				startActivity(galleryIntent);	
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_PICKED:
			if (resultCode == RESULT_OK) {
				if (data == null) {
					Log.w(TAG,
							"Null data, but RESULT_OK, from image picker!");
					Toast t = Toast.makeText(getApplicationContext(),
							"could not pick an image", Toast.LENGTH_SHORT);
					t.show();
					return;
				}

				Bundle extras = data.getExtras();

				// A result that lacks extras or an action is ignored, with no message, and this
				// screen stays open.
				if (extras != null && data.getAction() != null) {

					// Scale down image if it is larger than TWO_MEGA_PIXELS
					Utils.scaleDownImageIfLargerThan2MegaPixel(Utils
							.getTempFile().getAbsolutePath());

					final Intent showInstructionsIntent = new Intent(
							getApplicationContext(),
							InstructionFacePointSelectorActivity.class);
					showInstructionsIntent.putExtra(
							InstructionFacePointSelectorActivity.SELECTED_IMAGE_FILE_PATH, Utils
									.getTempFile().getAbsolutePath());
					startActivity(showInstructionsIntent);
					// Finishing keeps Back from returning to this chooser after an image has been
					// handed on.
					finish();
				}
			}
			break;

		case CAMERA_CAPTURE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				String capturedImageFilePath = Utils.getCapturedImageFile()
						.getAbsolutePath();
				Utils.scaleDownImageIfLargerThan2MegaPixel(capturedImageFilePath);
				// Stays null if the file cannot be opened, which gives the -1 orientation handled
				// below.
				ExifInterface originalImage = null;
				try {
					originalImage = new ExifInterface(capturedImageFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// without readable EXIF data the orientation is treated as unknown; a picture whose
				// EXIF names no orientation counts as undefined
				int jpegImageOrientation = originalImage != null
						? originalImage.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_UNDEFINED)
						: -1;
				
				// Only positive EXIF orientations get a rotation, and only the normal, 90, 180 and
				// 270 cases. Flipped or transposed values match no case and are left as they are.
				// The -1 used when the file is unreadable matches neither this branch nor the
				// else-if, so that image is passed on unrotated.
				if(jpegImageOrientation > 0){
					switch(jpegImageOrientation){
					case ExifInterface.ORIENTATION_NORMAL:
						// Passes 0 degrees, the same rotation call as the other cases but with no
						// turn.
						Utils.rotateImageInDegrees(capturedImageFilePath, 0);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						Utils.rotateImageInDegrees(capturedImageFilePath, 180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						Utils.rotateImageInDegrees(capturedImageFilePath, 90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						Utils.rotateImageInDegrees(capturedImageFilePath, 270);
						break;
					}
				} else if(jpegImageOrientation == ExifInterface.ORIENTATION_UNDEFINED) {
					// if jpeg type image does not specify any orientation, then if
					// width of the compressed bitmap is larger than its height rotate the image with 90.				
					BitmapFactory.Options optns = BitmapScaler.createBitmapFactoryOptions();
					// Only the dimensions are decoded, so no pixel memory is allocated. For
					// example, a 3264x2448 shot gives outWidth greater than outHeight and is
					// turned by 90 degrees.
					optns.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(capturedImageFilePath, optns);
					if(optns.outWidth > optns.outHeight){
						Utils.rotateImageInDegrees(capturedImageFilePath, 90);						
					}
				}
							
				Log.d(TAG, "jpeg orientation " + jpegImageOrientation);
				
				// Runs for every successful capture, whichever orientation branch was taken.
				final Intent showInstructionsIntent = new Intent(
						getApplicationContext(),
						InstructionFacePointSelectorActivity.class);
				showInstructionsIntent.putExtra(
						InstructionFacePointSelectorActivity.SELECTED_IMAGE_FILE_PATH, capturedImageFilePath);
				startActivity(showInstructionsIntent);
				finish();
			}
			break;

		}
	}

	private Uri getImageUri(String imageFilePath) {
		return Uri.fromFile(new File(imageFilePath));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the drawables under the root layout view when the activity is destroyed.
		Utils.unbindDrawables(findViewById(R.id.select_image_view));
	}

}
