/*
 * A drawable wrapper whose picture moves with an animation, while its alpha, colour filter and
 * opacity are simply those of the wrapped drawable. draw keeps the animation's matrix between a
 * canvas save and restore.
 */
package com.belmevel.velneza;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * Draws the wrapped drawable through the animation's transformation at the current animation
 * time. The animation starts on the first draw.
 */
public class AnimateDrawable extends Drawable {

	private final Drawable drawable;
	private final Animation animation;
	/**
	 * Reused on every draw and filled in place by getTransformation, so drawing allocates nothing
	 * per frame.
	 */
	private final Transformation transformation = new Transformation();

	public AnimateDrawable(Drawable drawable, Animation animation) {
		this.drawable = drawable;
		this.animation = animation;
	}

	@Override
	public void draw(Canvas canvas) {
		// The save count lets restoreToCount undo the animation's matrix, so it doesn't carry over
		// to whatever the canvas draws next.
		int saveCount = canvas.save();
		animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
		canvas.concat(transformation.getMatrix());
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		drawable.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}
}
