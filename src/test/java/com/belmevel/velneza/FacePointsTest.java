package com.belmevel.velneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Placing the face points over the photo. */
@RunWith(RobolectricTestRunner.class)
public class FacePointsTest {

	private String photo;
	private Activity selector;
	private FaceView face;

	@Before
	public void openSelector() throws Exception {
		photo = Pictures.write(new File(Environment.getExternalStorageDirectory(), "face.jpg"), 600, 800, -1);
		selector = Robolectric.buildActivity(FacePointSelectorActivity.class,
				new Intent().putExtra("IMAGE_FILE_NAME", photo)).setup().get();
		face = (FaceView) ((ViewGroup) selector.findViewById(R.id.dragable_overlay)).getChildAt(0);
	}

	private void touch(int action, int x, int y) {
		face.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Drags from the point by the offset in small steps, as a finger does. */
	static void drag(FaceView face, Point from, int dx, int dy) {
		int steps = Math.max(Math.abs(dx), Math.abs(dy)) / 8;
		face.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
		for (int i = 1; i <= steps; i++) {
			face.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
					from.x + dx * i / steps, from.y + dy * i / steps, 0));
		}
		face.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, from.x + dx, from.y + dy, 0));
	}

	@Test
	public void draggedMarkersTiltWithTheEyeLineAndGoToTheDistortion() {
		View image = selector.findViewById(R.id.facePointSelector);
		assertEquals(320, image.getWidth());
		assertEquals(426, image.getHeight());

		Point left = new Point(face.getLeftEyeCenter());
		Point right = new Point(face.getRightEyeCenter());
		drag(face, right, 0, right.x - left.x);
		assertEquals(new Point(right.x, right.y + right.x - left.x), face.getRightEyeCenter());
		assertEquals(45f, face.getAngle(), 0f);

		selector.findViewById(R.id.activate_button).performClick();
		Intent distort = shadowOf(selector).getNextStartedActivity();
		assertEquals(ImageProcessingActivity.class.getName(), distort.getComponent().getClassName());
		assertEquals(45, distort.getExtras().get("ANGLE"));
		assertEquals(face.getRightEyeCenter().y, distort.getIntExtra("RIGHT_EYE_Y", 0));
		assertEquals(left.x, distort.getIntExtra("LEFT_EYE_X", 0));
		assertEquals(face.getChinCenter().y, distort.getIntExtra("CHIN_Y", 0));
		assertEquals(320, distort.getIntExtra("FRAME_WIDTH", 0));
		assertEquals(426, distort.getIntExtra("FRAME_HEIGHT", 0));
		assertEquals(photo, distort.getStringExtra("IMAGE_FILE_NAME"));
		assertTrue(selector.isFinishing());
	}

	@Test
	public void aTouchOnAMarkersEdgeMissesAndAVerticalEyeLineCountsAsLevel() {
		Point left = new Point(face.getLeftEyeCenter());
		// the eye marker is 40 pixels wide, and its bounds are strict
		int halfWidth = 20;
		touch(MotionEvent.ACTION_DOWN, left.x + halfWidth, left.y);
		assertEquals(left, face.getLeftEyeCenter());
		touch(MotionEvent.ACTION_DOWN, left.x + halfWidth - 1, left.y);
		assertEquals(new Point(left.x + halfWidth - 1, left.y), face.getLeftEyeCenter());

		Point right = face.getRightEyeCenter();
		drag(face, new Point(right), face.getLeftEyeCenter().x - right.x, 60);
		assertEquals(face.getLeftEyeCenter().x, face.getRightEyeCenter().x);
		assertEquals(0f, face.getAngle(), 0f);
	}

	@Test
	public void theMagnifierShowsTheHeldMarkerAboveTheFinger() {
		Point mouth = face.getMouthCenter();
		touch(MotionEvent.ACTION_DOWN, mouth.x, mouth.y);
		Bitmap screen = Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888);
		face.draw(new Canvas(screen));
		// the photo, doubled, behind the held mouth marker
		int held = screen.getPixel(mouth.x, mouth.y - 100);
		assertTrue(Integer.toHexString(held), Color.red(held) > 2 * Color.green(held) && Color.red(held) > Color.blue(held));
		int beside = screen.getPixel(mouth.x + 60, mouth.y - 100);
		assertTrue(Color.blue(beside) > 200 && Color.red(beside) < 60);

		touch(MotionEvent.ACTION_UP, mouth.x, mouth.y);
		screen.eraseColor(Color.TRANSPARENT);
		face.draw(new Canvas(screen));
		assertEquals(Color.TRANSPARENT, screen.getPixel(mouth.x, mouth.y - 100));
	}

	@Test
	public void theMagnifiedEyeViewFillsItsSquareAtTheTouchInRed() {
		MagnifiedEyeImageView magnifier = new MagnifiedEyeImageView(selector, new ImageView(selector));
		magnifier.drawMagnifiedEye(new Point(100, 100));
		Bitmap screen = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		magnifier.draw(new Canvas(screen));
		// the clip, from 50 left of the touch to 25 right of it, is drawn doubled
		assertEquals(Color.RED, screen.getPixel(150, 200));
		assertEquals(Color.TRANSPARENT, screen.getPixel(260, 200));
	}
}
