/*
 * Draggable overlay holding four markers (left eye, right eye, mouth and chin), each a bitmap with
 * a center point. onTouchEvent moves the marker under the touch to the touch point, recomputes the
 * eye-line angle in whole degrees and invalidates. onDraw then draws every marker rotated by that
 * angle around its own center, plus a magnifier while a finger is down on a marker. The getters
 * expose the current centers and angle, and releaseBitmaps frees the bitmaps.
 */
package com.belmevel.velneza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class FaceView extends View {

	private Bitmap leftEyeBitmap;
	private Point leftEyeCenter;

	private Bitmap rightEyeBitmap;
	private Point rightEyeCenter;

	private Bitmap mouthBitmap;
	private Point mouthCenter;

	private Bitmap chinBitmap;
	private Point chinCenter;

	private Bitmap selectedBitmap;
	private Point touchPoint;
	private Bitmap magImage;

	private View viewTobeMagnified;
	private boolean magnifierEnabled = false;
	private float angle = 0;
	private Context callingActivityContext;

	public FaceView(Context context, ImageView backgroundImageView) {
		super(context);
		setFocusable(true);

		callingActivityContext = context;
		magImage = Bitmap.createBitmap(100, 75, Bitmap.Config.ARGB_8888);

		leftEyeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.eye_selector_inner);
		leftEyeCenter = new Point(100, 100);

		rightEyeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.eye_selector_inner);
		rightEyeCenter = new Point(300, 100);
		mouthBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.mouth_selector_inner);
		mouthCenter = new Point(200, 200);

		chinBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.chin_selector_inner);
		chinCenter = new Point(200, 300);
	}

	public FaceView(Context context, ImageView backgroundImage,
			FacePointSelectorActivity facePointSelectorActivity) {
		super(context);
		setFocusable(true);

		callingActivityContext = context;

		WindowManager w = (WindowManager) callingActivityContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();

		int displayWidth = d.getWidth();
		int displayHeight = d.getHeight();

		// Offsets are tenths of the display size. On 480x800, ratioX is 48 and ratioY 80, so the
		// center is (240,400), the eyes (144,240) and (336,240), the mouth (240,400) and the chin
		// (240,480).
		int ratioX = displayWidth / 10;
		int ratioY = displayHeight / 10;

		Point center = new Point((displayWidth / 2), (displayHeight / 2));

		magImage = Bitmap.createBitmap(100, 75, Bitmap.Config.ARGB_8888);

		leftEyeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.eye_selector_inner);
		leftEyeCenter = new Point(center.x - 2 * ratioX, center.y - 2 * ratioY);

		rightEyeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.eye_selector_inner);
		rightEyeCenter = new Point(center.x + 2 * ratioX, center.y - 2 * ratioY);

		mouthBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.mouth_selector_inner);
		mouthCenter = new Point(center.x, center.y);

		chinBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.chin_selector_inner);
		chinCenter = new Point(center.x, center.y + (1 * ratioY));

		touchPoint = new Point(0, 0);

		viewTobeMagnified = backgroundImage;
	}

	public Point getLeftEyeCenter() {
		return leftEyeCenter;
	}

	public Point getRightEyeCenter() {
		return rightEyeCenter;
	}

	public Point getChinCenter() {
		return chinCenter;
	}

	public Point getMouthCenter() {
		return mouthCenter;
	}

	public float getAngle() {
		return angle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Matrix m = new Matrix();

		// Rotate about the bitmap's own center first, then translate so that center lands on the
		// part's point; translating first would move the pivot off the marker.
		m.setRotate(angle, leftEyeBitmap.getWidth() / 2,
				leftEyeBitmap.getHeight() / 2);
		m.postTranslate(leftEyeCenter.x - leftEyeBitmap.getWidth() / 2,
				leftEyeCenter.y - leftEyeBitmap.getHeight() / 2);
		canvas.drawBitmap(leftEyeBitmap, m, null);
		m.reset();

		m.setRotate(angle, rightEyeBitmap.getWidth() / 2,
				rightEyeBitmap.getHeight() / 2);
		m.postTranslate(rightEyeCenter.x - rightEyeBitmap.getWidth() / 2,
				rightEyeCenter.y - rightEyeBitmap.getHeight() / 2);
		canvas.drawBitmap(rightEyeBitmap, m, null);
		m.reset();

		m.setRotate(angle, mouthBitmap.getWidth() / 2,
				mouthBitmap.getHeight() / 2);
		m.postTranslate(mouthCenter.x - mouthBitmap.getWidth() / 2,
				mouthCenter.y - mouthBitmap.getHeight() / 2);
		canvas.drawBitmap(mouthBitmap, m, null);
		m.reset();

		m.setRotate(angle, chinBitmap.getWidth() / 2,
				chinBitmap.getHeight() / 2);
		m.postTranslate(chinCenter.x - chinBitmap.getWidth() / 2,
				chinCenter.y - chinBitmap.getHeight() / 2);
		canvas.drawBitmap(chinBitmap, m, null);

		// selectedBitmap is null when the last touch hit no marker, so the magnifier shows only
		// while a marker is being dragged.
		if (magnifierEnabled && selectedBitmap != null) {
			drawMagnifier(canvas);
		}
	}

	private void drawMagnifier(Canvas canvas) {

		Canvas imageCanvas = new Canvas(magImage);
		// Shifts the 100x75 buffer so the touch point lands at its center (50,37); a touch at
		// (200,300) gives a shift of (-150,-263).
		Point canvasLocation = new Point(-touchPoint.x
				+ (imageCanvas.getWidth() / 2), -touchPoint.y
				+ (imageCanvas.getHeight() / 2));
		int distanceFromTouch = 100;
		// After the 2x scale, the 200x150 image spans x from touch-100 to touch+100 and y from
		// touch-175 to touch-25, so it sits centered above the finger.
		Point canvasPostRenderingLoc = new Point(touchPoint.x
				- magImage.getWidth(), touchPoint.y - magImage.getHeight()
				- distanceFromTouch);

		Path clipPath = new Path();
		clipPath.addRoundRect(new RectF(0, 0, 100, 75), 30, 30,
				Path.Direction.CW);

		imageCanvas.clipPath(clipPath);
		imageCanvas.translate(canvasLocation.x, canvasLocation.y);
		viewTobeMagnified.draw(imageCanvas);

		Matrix m = new Matrix();

		float scale = 2;

		m.postScale(scale, scale);

		m.postTranslate(canvasPostRenderingLoc.x, canvasPostRenderingLoc.y);

		canvas.drawBitmap(magImage, m, null);

		Matrix m1 = new Matrix();

		m1.postScale(1, 1);

		// Moving up 100 puts the marker's center at (touch.x, touch.y-100), the middle of the
		// magnified image.
		m1.postTranslate(touchPoint.x - selectedBitmap.getWidth() / 2,
				touchPoint.y - selectedBitmap.getHeight() / 2 - 100);

		canvas.drawBitmap(selectedBitmap, m1, null);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A new Point is made for each event because the hit part's center becomes this very
		// object; mutating one shared Point would drag that part along with later touches.
		touchPoint = new Point((int) event.getX(), (int) event.getY());
		this.selectedBitmap = null;

		// Parts are tried in this order and only the first hit moves, so where markers overlap the
		// earlier one wins; because the part jumps to the finger, later move events keep hitting
		// it.
		if (isWithinBounds(leftEyeBitmap, leftEyeCenter, touchPoint)) {
			leftEyeCenter = touchPoint;
			selectedBitmap = leftEyeBitmap;

		} else if (isWithinBounds(rightEyeBitmap, rightEyeCenter, touchPoint)) {
			rightEyeCenter = touchPoint;
			selectedBitmap = rightEyeBitmap;

		} else if (isWithinBounds(mouthBitmap, mouthCenter, touchPoint)) {
			mouthCenter = touchPoint;
			selectedBitmap = mouthBitmap;

		} else if (isWithinBounds(chinBitmap, chinCenter, touchPoint)) {
			chinCenter = touchPoint;
			selectedBitmap = chinBitmap;
		}

		// atan2 gives radians, which are converted to degrees and rounded. Left (100,100) and
		// right (200,150) give 0.4636 rad, or 26.57 degrees, stored as 27.
		angle = angleBetweenEyes(leftEyeCenter, rightEyeCenter);
		angle = (float) (180 / Math.PI * angle);
		angle = Math.round(angle);
		Log.d("angle", "angle is" + angle);
		invalidate();

		// DOWN turns the magnifier on and UP turns it off; MOVE leaves it as is. The draw that
		// invalidate scheduled runs later and reads the flag.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.magnifierEnabled = false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.magnifierEnabled = true;
		}

		return true;
	}

	/**
	 * onDraw dereferences all four marker bitmaps, so this must run only once the view will not
	 * draw again.
	 */
	public void releaseBitmaps() {
		magImage.recycle();
		magImage = null;

		leftEyeBitmap.recycle();
		leftEyeBitmap = null;

		rightEyeBitmap.recycle();
		rightEyeBitmap = null;

		mouthBitmap.recycle();
		mouthBitmap = null;

		chinBitmap.recycle();
		chinBitmap = null;
	}

	private float angleBetweenEyes(Point leftEye, Point rightEye) {
		float angle = 0;

		// Vertically aligned eyes (equal x) give 0 rather than 90 degrees. Otherwise the result
		// lies in (-π, π], near ±π when the right eye sits left of the left eye.
		if (Math.abs(rightEye.x - leftEye.x) > 0) {
			angle = (float) Math.atan2((rightEye.y - leftEye.y),
					(rightEye.x - leftEye.x));
		}

		return angle;
	}

	public boolean isWithinBounds(Bitmap image, Point part, Point touchPoint) {
		// The comparisons are strict, against half the bitmap size rounded down, so a touch
		// exactly on the box edge does not count.
		if (touchPoint.x > part.x - image.getWidth() / 2
				&& touchPoint.x < part.x + image.getWidth() / 2
				&& touchPoint.y > part.y - image.getHeight() / 2
				&& touchPoint.y < part.y + image.getHeight() / 2) {
			return true;
		}

		return false;
	}
}
