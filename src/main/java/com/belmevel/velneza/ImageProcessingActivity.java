/*
 * Distorts the left eye, right eye, mouth and chin of an image, in that order, on a background
 * thread while a falling-drawables animation plays, then saves the result and opens the share
 * screen. onCreate reads the image path, frame size, angle and feature coordinates from the Intent
 * extras and starts the worker. Each effect maps a frame point to image coordinates, sets an
 * ellipse on the VelneZaView, waits 1.5 s and then applies it. onDestroy interrupts the worker,
 * which cuts the remaining waits short and skips the share screen.
 */
package com.belmevel.velneza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.velneza.VelneZaView;

public class ImageProcessingActivity extends Activity
{
	
	/**
	 * Static so the nested static RainEffectView can read the screen size; it is filled in
	 * onCreate before that view is constructed.
	 */
	static DisplayMetrics dm;
	private VelneZaView distortedImage;
	
	public static final String TAG = "ImageProcessingActivity";
	private String imageFilePath;
	/**
	 * Size of the frame the feature coordinates were given in; equivalentPointInImage divides by
	 * both, so neither may be 0.
	 */
	private int frameHeight;
	private int frameWidth;
	private float angle;
	
	private RainEffectView rainEffectView;
	/**
	 * Kept so onDestroy can interrupt it and test whether it is still alive.
	 */
	private Thread worker;
	
	/**
	 * Ellipse radii as fractions of the image width; the vertical radii are also scaled by width,
	 * not by height.
	 */
	private final float eyeHorizontalBulgeConstant = 0.30f;
	private final float eyeVerticalBulgeConstant = 0.20f;
	
	private final float mouthHorizontalBulgeConstant = 0.50f;
	private final float mouthVerticalBulgeConstant = 0.20f;
	
	private final float chinHorizontalBulgeConstant = 0.50f;
	private final float chinVerticalBulgeConstant = 0.20f;
	
	/**
	 * Eye centers move up by this fraction of frameWidth, in frame units.
	 */
	private final float verticalOffsetForEyes = 0.01f;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	System.gc();
        super.onCreate(savedInstanceState);
		setContentView(R.layout.image_processing_view);
    	dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);

    	imageFilePath = (String)getIntent().getExtras().get("IMAGE_FILE_NAME");
		
    	distortedImage = (VelneZaView) findViewById(R.id.distorted_image);
    	frameHeight = getIntent().getExtras().getInt("FRAME_HEIGHT");
    	frameWidth = getIntent().getExtras().getInt("FRAME_WIDTH");
    	// ANGLE arrives as whole degrees in an int, is turned into radians and a quarter turn is
    	// added; for example, 0 becomes about 1.5708.
    	angle = (float) Math.toRadians(getIntent().getExtras().getInt("ANGLE"));
    	angle += (float) (Math.PI)/2;
    	
    	ViewGroup informationGroup = (ViewGroup)findViewById(R.id.image_processing_frame_layout); 
    	rainEffectView = new RainEffectView(this);
    	// Index 2 places the view among the layout's existing children in drawing order; the
    	// layout must already hold at least two children, or addView throws.
    	informationGroup.addView(rainEffectView, 2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
    	
    	worker = new Thread(new Runnable() 
    	{
			@Override
			public void run() 
			{
				// Loading comes first because every effect sizes its ellipse from the image width
				// and height.
				distortedImage.setImage(imageFilePath);
		    	applyLeftEyeEffect();
		    	applyRightEyeEffect();
		    	applyMouthEffect();
		    	applyChinEffect();

		    	Log.d(TAG, Utils.getDistortedImageFileName());
		    	distortedImage.saveImage(Utils.getDistortedImageFileName());
		    	// A worker that onDestroy interrupted stops here, without the share screen.
		    	if (!Thread.currentThread().isInterrupted())
		    		startNextActivity();
			}

			// Passes the saved file's name to the share screen, then finishes this activity so
			// that back does not return to it.
			private void startNextActivity() 
			{
				Intent shareDistortedImageIntent = new Intent(ImageProcessingActivity.this,ShareDistortedImageActivity.class);
				shareDistortedImageIntent.putExtra("IMAGE_FILE_NAME", Utils.getDistortedImageFileName());
				startActivity(shareDistortedImageIntent);
				finish();
			}
    		
    	});
    	worker.start();
    }
	
    @Override
	public void onPause() 
    {
		super.onPause();
		distortedImage.onPause();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		distortedImage.onResume();
	}
	
	/**
	 * The eye y is shifted up before mapping: with frameWidth 480 the shift is 4.8, so y 200
	 * becomes 195 after the int cast. Both extras must be present as Integers, because unboxing a
	 * missing one throws.
	 */
	private void applyRightEyeEffect()
	{
		Integer x = (Integer)getIntent().getExtras().get("RIGHT_EYE_X");
		Integer y = (Integer)getIntent().getExtras().get("RIGHT_EYE_Y");
		Log.d(TAG,"Right Eye: CenterX" + x + ":CenterY" + y);
		y = (int) (y - frameWidth*verticalOffsetForEyes);
		Point rightEyePoint = equivalentPointInImage(x,y);

		Log.d(TAG,"Right Eye: Image CenterX" + rightEyePoint.x + ":CenterY" + rightEyePoint.y);
		// Strength 0.5 with radii of 0.30 and 0.20 of the image width, for example 180 by 120 on a
		// 600-pixel-wide image.
		distortedImage.setEllipseWithDistortion(0.5f, rightEyePoint, distortedImage.getImageWidth()*eyeHorizontalBulgeConstant, distortedImage.getImageWidth()*eyeVerticalBulgeConstant,angle);
		delay();
    	distortedImage.applyEffect();
	}

	/**
	 * Same steps as applyRightEyeEffect, using the LEFT_EYE extras; the worker runs this one
	 * first.
	 */
	private void applyLeftEyeEffect()
	{
		Integer x = (Integer)getIntent().getExtras().get("LEFT_EYE_X");
		Integer y = (Integer)getIntent().getExtras().get("LEFT_EYE_Y");
		Log.d(TAG,"Left Eye: CenterX" + x + ":CenterY" + y);
		y = (int) (y - frameWidth*verticalOffsetForEyes);
		Point leftEyePoint = equivalentPointInImage(x,y);
		Log.d(TAG,"Left Eye: Image CenterX" + leftEyePoint.x + ":CenterY" + leftEyePoint.y);
		distortedImage.setEllipseWithDistortion(0.5f, leftEyePoint,distortedImage.getImageWidth()*eyeHorizontalBulgeConstant, distortedImage.getImageWidth()*eyeVerticalBulgeConstant,angle);
		delay();
    	distortedImage.applyEffect();
	}
	
	private void applyMouthEffect()
	{
		Integer x = (Integer)getIntent().getExtras().get("MOUTH_X");
		Integer y = (Integer)getIntent().getExtras().get("MOUTH_Y");
		Log.d(TAG,"Mouth : CenterX" + x + ":CenterY" + y);
		Point mouthPoint = equivalentPointInImage(x,y);
		Log.d(TAG,"Mouth : Image CenterX" + mouthPoint.x + ":CenterY" + mouthPoint.y);
		// A weaker strength, 0.35, over a wider ellipse of 0.50 by 0.20 of the image width.
		distortedImage.setEllipseWithDistortion(0.35f, mouthPoint,distortedImage.getImageWidth()*mouthHorizontalBulgeConstant, distortedImage.getImageWidth()*mouthVerticalBulgeConstant,angle);
		delay();
    	distortedImage.applyEffect();
	}
	
	private void applyChinEffect()
	{
		Integer x = (Integer)getIntent().getExtras().get("CHIN_X");
		Integer y = (Integer)getIntent().getExtras().get("CHIN_Y");
		Log.d(TAG,"chin: CenterX" + x + ":CenterY" + y);
		Point chinPoint = equivalentPointInImage(x,y);
		Log.d(TAG,"chin : Image CenterX" + chinPoint.x + ":CenterY" + chinPoint.y);
		// The center moves down by 5% of the image height, 40 pixels on an 800-pixel image, and
		// the strength, -0.10, is opposite in sign to the other three effects.
		distortedImage.setEllipseWithDistortion(-0.10f, new Point(chinPoint.x,(int)(chinPoint.y + (distortedImage.getImageHeight()*0.05))),distortedImage.getImageWidth()*chinHorizontalBulgeConstant, distortedImage.getImageWidth()*chinVerticalBulgeConstant,angle);
		delay();
    	distortedImage.applyEffect();
	}
	
	/**
	 * Scales a frame point to the image with integer math, multiplying before dividing: an image
	 * 640 wide, a frame 320 wide and x 100 give 200, with any remainder truncated.
	 */
	private Point equivalentPointInImage(final int pointX, final int pointY)
	{
		int x = distortedImage.getImageWidth()*pointX/frameWidth;
		int y = distortedImage.getImageHeight()*pointY/frameHeight;
		return new Point(x,y);
	}

	/**
	 * Restoring the interrupt flag makes every later sleep throw at once, so after an interrupt
	 * the remaining effects run without pauses and run() sees the flag.
	 */
	private void delay()
	{
    	try 
    	{
			Thread.sleep(1500);
		} 
    	catch (InterruptedException e) 
		{
			Thread.currentThread().interrupt();
		}
		
	}
	
    @Override
    	protected void onDestroy() 
    {
    	super.onDestroy();
    	// The interrupted worker stops waiting for frames; the field is cleared only when the worker
    	// has already ended, so it never reads null.
    	worker.interrupt();
    	if (!worker.isAlive())
    		distortedImage = null;
    	Utils.unbindDrawables(findViewById(R.id.image_processing_activiy_view));
    	System.gc();

    }

	
	/**
	 * Draws 30 animated copies of two drawables, each falling down the screen at a random x on its
	 * own repeating TranslateAnimation.
	 */
	private static class RainEffectView extends View 
	{
		private final int NO_OF_DRAWABLES = 30;
		private AnimateDrawable []animatedDrawables = new AnimateDrawable[NO_OF_DRAWABLES];
		private Animation[] animationObjects = new Animation[NO_OF_DRAWABLES];
		
	    public RainEffectView(Context context) 
	    {
	        super(context);
	        setFocusable(true);
	        setFocusableInTouchMode(true);
            // Only these two Drawable instances exist; all 30 AnimateDrawables share them, even
            // indices taking zero and odd ones taking one.
            Drawable d1 = context.getResources().getDrawable(R.drawable.zero);
            Drawable d2 = context.getResources().getDrawable(R.drawable.one);
            d1.setBounds(0, 0, d1.getIntrinsicWidth(),d1.getIntrinsicHeight());
            d2.setBounds(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());
            for(int i=0;i<NO_OF_DRAWABLES;i++)
            {
            	int xCoordinate = generateRandomXCoordinate();
            	final int delay = generateRandomStartTime();
            	// Moves from y -20 to the screen height at a fixed x, taking 2 s per fall and
            	// repeating forever.
            	animationObjects[i] = new TranslateAnimation(xCoordinate,xCoordinate,-20,dm.heightPixels);
            	animationObjects[i].setDuration(2000);
            	animationObjects[i].setRepeatCount(Animation.INFINITE);
            	animationObjects[i].setZAdjustment(Animation.ZORDER_BOTTOM);
            	animationObjects[i].initialize(10, 10, 10, 10);
            	animationObjects[i].setFillAfter(false);
            	animationObjects[i].setFillBefore(false);
            	animationObjects[i].setFillEnabled(false);
            	// Each offset is the index times its own random 100–200 ms value: index 10 with
            	// 150 gives 1500 ms. Later drops tend to start later, but not strictly in order.
            	animationObjects[i].setStartOffset(i*delay);
            	
            }
            
            for(int i=0;i<NO_OF_DRAWABLES;i++)
            {
            	if(i%2 == 0)
            		animatedDrawables[i] = new AnimateDrawable(d1,animationObjects[i]);
            	else
                   	animatedDrawables[i] = new AnimateDrawable(d2,animationObjects[i]);
            }
	    }
	    
	    /**
	     * Returns 0 to widthPixels inclusive: for a width of 480, Math.random()*481 truncates to
	     * 0..480. The start time below uses the same truncation for 100..200.
	     */
	    public int generateRandomXCoordinate()
	    {
	    	int minVal = 0;
	    	int maxVal = dm.widthPixels;
	    	return (int)(Math.random()*(maxVal-minVal+1))+minVal;
	    }
	    
	    public int generateRandomStartTime()
	    {
	    	int minVal = 100;
	    	int maxVal = 200;
	        return (int)(Math.random() * (maxVal - minVal + 1) + minVal);
	    }
	    
	    @Override
	    protected void onDraw(Canvas canvas) 
	    {
	        for(int i=0;i<NO_OF_DRAWABLES;i++)
	        {
	        	animatedDrawables[i].draw(canvas);
	        }
	        // Invalidating from onDraw schedules the next frame, so the drops keep moving for as
	        // long as the view is shown.
	        invalidate();
	    }
	}

}
