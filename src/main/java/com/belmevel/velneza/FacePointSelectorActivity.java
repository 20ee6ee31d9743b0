/*
 * Lets the user place eye, mouth and chin markers over a photo, then hands their positions to
 * ImageProcessingActivity. The photo path comes in under the IMAGE_FILE_NAME extra and is shown in
 * the background view. A FaceView filling the overlay layout holds and draws the draggable
 * markers. Pressing the activate button puts the markers, the tilt angle and the background view's
 * size into a new intent, starts the next screen and finishes this one.
 */
package com.belmevel.velneza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.File;

public class FacePointSelectorActivity extends Activity {

	private Button buttonActivate;
	private AspectRatioImageView backgroundImage;
	ViewGroup.LayoutParams facePartLayoutParams;
	FaceView myFaceView;
	String imageFilePath;

	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.face_point_selector);

		imageFilePath = (String) getIntent().getExtras().get("IMAGE_FILE_NAME");
		backgroundImage = (AspectRatioImageView) findViewById(R.id.facePointSelector);
		backgroundImage.setImageURI(Uri.fromFile(new File(imageFilePath)));

		RelativeLayout dragableArea = (RelativeLayout) findViewById(R.id.dragable_overlay);
		myFaceView = new FaceView(this, backgroundImage, this);
		dragableArea.addView(myFaceView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		buttonActivate = (Button) findViewById(R.id.activate_button);
		buttonActivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recycling happens before the intent is built; callnextActivity reads only the
				// Point fields and the angle, never the recycled bitmaps.
				myFaceView.releaseBitmaps();
				callnextActivity();
				finish();
			}
		});

	}

	/**
	 * Points are in the FaceView's pixel coordinates, and the background view's height and width
	 * travel with them so the receiver has the frame they were measured in.
	 */
	public void callnextActivity() {
		Intent distortImageIntent = new Intent(this,
				ImageProcessingActivity.class);
		distortImageIntent.putExtra("RIGHT_EYE_X", myFaceView
				.getRightEyeCenter().x);
		distortImageIntent.putExtra("RIGHT_EYE_Y", myFaceView
				.getRightEyeCenter().y);
		distortImageIntent.putExtra("LEFT_EYE_X", myFaceView.getLeftEyeCenter().x);
		distortImageIntent.putExtra("LEFT_EYE_Y", myFaceView.getLeftEyeCenter().y);
		distortImageIntent.putExtra("MOUTH_X", myFaceView.getMouthCenter().x);
		distortImageIntent.putExtra("MOUTH_Y", myFaceView.getMouthCenter().y);
		distortImageIntent.putExtra("CHIN_X", myFaceView.getChinCenter().x);
		distortImageIntent.putExtra("CHIN_Y", myFaceView.getChinCenter().y);
		distortImageIntent.putExtra("FRAME_HEIGHT", backgroundImage.getHeight());
		distortImageIntent.putExtra("FRAME_WIDTH", backgroundImage.getWidth());
		// Whole degrees, measured from the left eye to the right eye, sent as an int.
		distortImageIntent.putExtra("ANGLE", (int) myFaceView.getAngle());
		distortImageIntent.putExtra("IMAGE_FILE_NAME", imageFilePath);

		startActivity(distortImageIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id.face_point_selector_view));
		System.gc();
	}

}
