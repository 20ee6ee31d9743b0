package com.belmevel.velneza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Home, taking or picking a photo, and the instructions screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	private Activity select;

	/**
	 * The media provider's part: an app targeting SDK 10 has the platform scan the camera's output
	 * file, and this one answers with the file itself.
	 */
	public static class MediaProvider extends ContentProvider {

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void openSelectScreen() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
	}

	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		return intent;
	}

	@Test
	public void goOpensTheSelectScreen() {
		Activity home = Robolectric.buildActivity(FusionFaceActivity.class).setup().get();
		home.findViewById(R.id.go_button).performClick();
		next(home, SelectImageActivity.class);
	}

	/** Plays the camera app, which writes the photo where it is asked to; the path that goes on. */
	private String takePhoto(int width, int height, int exifOrientation) throws Exception {
		select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
		select.findViewById(R.id.camera_image_button).performClick();
		Intent camera = shadowOf(select).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Pictures.write(new File(output.getPath()), width, height, exifOrientation);
		shadowOf(select).receiveResult(camera, Activity.RESULT_OK, new Intent());
		String path = next(select, InstructionFacePointSelectorActivity.class)
				.getStringExtra(InstructionFacePointSelectorActivity.SELECTED_IMAGE_FILE_PATH);
		assertEquals(output.getPath(), path);
		return path;
	}

	@Test
	public void aLargeCameraPhotoIsScaledDownAndTurnedByItsExifOrientation() throws Exception {
		String path = takePhoto(2400, 1800, ExifInterface.ORIENTATION_ROTATE_90);
		// 2400x1800 scaled to at most two megapixels is 1632x1224, then turned a quarter clockwise
		assertArrayEquals(new int[] {1224, 1632}, Pictures.size(path));
		assertTrue(Pictures.isRed(path, 0.9f, 0.1f));
	}

	@Test
	public void cameraPhotosTurnOnlyForRotationsOrALandscapeWithoutOrientation() throws Exception {
		String path = takePhoto(400, 300, -1);
		assertArrayEquals(new int[] {300, 400}, Pictures.size(path));
		assertTrue(Pictures.isRed(path, 0.9f, 0.1f));

		path = takePhoto(300, 400, -1);
		assertArrayEquals(new int[] {300, 400}, Pictures.size(path));
		assertTrue(Pictures.isRed(path, 0.1f, 0.1f));

		path = takePhoto(400, 300, ExifInterface.ORIENTATION_ROTATE_180);
		assertArrayEquals(new int[] {400, 300}, Pictures.size(path));
		assertTrue(Pictures.isRed(path, 0.9f, 0.9f));

		path = takePhoto(400, 300, ExifInterface.ORIENTATION_ROTATE_270);
		assertArrayEquals(new int[] {300, 400}, Pictures.size(path));
		assertTrue(Pictures.isRed(path, 0.1f, 0.9f));

		path = takePhoto(400, 300, ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
		assertArrayEquals(new int[] {400, 300}, Pictures.size(path));
		assertTrue(Pictures.isRed(path, 0.1f, 0.1f));
	}

	@Test
	public void aPickedPhotoIsScaledDownAndReachesTheInstructions() throws Exception {
		select.findViewById(R.id.photo_gallery_image_button).performClick();
		Intent picker = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// the picker's part: it crops into the output it is given and answers with extras
		Uri output = picker.getParcelableExtra("output");
		Pictures.write(new File(output.getPath()), 2400, 1800, -1);
		shadowOf(select).receiveResult(picker, Activity.RESULT_OK,
				new Intent(output.toString()).putExtra("rect", "0,0,2400,1800"));

		Intent instructions = next(select, InstructionFacePointSelectorActivity.class);
		assertEquals(Utils.getTempFile().getAbsolutePath(),
				instructions.getStringExtra(InstructionFacePointSelectorActivity.SELECTED_IMAGE_FILE_PATH));
		assertArrayEquals(new int[] {1632, 1224}, Pictures.size(output.getPath()));
	}

	@Test
	public void aPickerResultWithoutDataShowsAToast() {
		select.findViewById(R.id.photo_gallery_image_button).performClick();
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("could not pick an image", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void okOnTheInstructionsOpensTheFacePointSelector() {
		Activity instructions = Robolectric.buildActivity(InstructionFacePointSelectorActivity.class,
				new Intent().putExtra(InstructionFacePointSelectorActivity.SELECTED_IMAGE_FILE_PATH, "/photo.jpg"))
				.setup().get();
		instructions.findViewById(R.id.ok_button).performClick();
		assertEquals("/photo.jpg", next(instructions, FacePointSelectorActivity.class)
				.getStringExtra("IMAGE_FILE_NAME"));
	}
}
