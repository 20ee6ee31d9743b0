/*
 * Custom view that paints a face-position overlay image, scaled to the display width, at its
 * top-left corner. Each draw builds a fresh scaled bitmap through BitmapScaler, draws it and
 * recycles it at the end, so no bitmap is kept between frames.
 */
package com.belmevel.velneza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;

public class FacePosition extends View {

	private Context callingActivityContext;

	public FacePosition(Context context) {
		super(context);
		callingActivityContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);

		WindowManager w = (WindowManager) callingActivityContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		// The target width is the display's full width, whatever size this view itself has.
		int newWidth = d.getWidth();

		BitmapScaler scaler = null;
		try {
			scaler = new BitmapScaler(getResources(),
					R.drawable.face_position_overlay_640x768, newWidth);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap overlay = scaler.getScaled();
		canvas.drawBitmap(overlay, 0, 0, paint);

		super.onDraw(canvas);
		overlay.recycle();
	}

}
