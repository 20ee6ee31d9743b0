package com.belmevel.velneza;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Takes the width it is given and the height that keeps its picture's aspect ratio, so its size is
 * the size the picture is shown at.
 */
public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
