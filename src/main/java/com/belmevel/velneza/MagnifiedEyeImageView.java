/*
 * Draws the background ImageView, then fills a clipped rectangle around the touch point with red
 * on a canvas scaled two times. drawMagnifiedEye must set the point before the first draw, and
 * only the two-argument constructor sets the background view.
 */
package com.belmevel.velneza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MagnifiedEyeImageView extends View
{
	private ImageView backgroundImageView;
	private Point touchPoint;
	public MagnifiedEyeImageView(Context context, ImageView backgroundImageView) 
	{
		super(context);
		this.backgroundImageView = backgroundImageView;
	}
	
	public MagnifiedEyeImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public void drawMagnifiedEye(Point touchPoint)
	{
		this.touchPoint = touchPoint;
		invalidate();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		backgroundImageView.draw(canvas);
		canvas.scale(2.0f, 2.0f);
		// Bounds are in scaled units: a touch at (100,100) clips 50..125 by 75..150, which covers
		// 100..250 by 150..300 on screen.
		RectF clippingRect = new RectF(touchPoint.x - 50, touchPoint.y - 25, touchPoint.x + 25, touchPoint.y + 50);
		canvas.clipRect(clippingRect);
		canvas.drawColor(Color.RED);
	}
}
