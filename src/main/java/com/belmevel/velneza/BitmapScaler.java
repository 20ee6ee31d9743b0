/*
 * All the work happens once, in the constructor, and only the scaled bitmap is kept for getScaled.
 */
package com.belmevel.velneza;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velneza.Util;

import java.io.IOException;

/**
 * Decodes a drawable and scales it to a given width, aspect kept.
 */
public class BitmapScaler {

	private Bitmap scaled;

	public static BitmapFactory.Options createBitmapFactoryOptions() {
		return Util.createDefaultBitmapOptions();
	}

	public BitmapScaler(Resources resources, int resId, int newWidth) throws IOException {
		Bitmap original = BitmapFactory.decodeResource(resources, resId, createBitmapFactoryOptions());
		if (original == null) {
			throw new IOException("could not decode resource " + resId);
		}
		// Integer arithmetic truncates: a 400x300 resource scaled to width 200 gives 300*200/400 =
		// 150.
		int newHeight = original.getHeight() * newWidth / original.getWidth();
		scaled = Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
		// createScaledBitmap can hand back the source itself when the size is unchanged, so the
		// original is recycled only when it is a separate object.
		if (scaled != original) {
			original.recycle();
		}
	}

	public Bitmap getScaled() {
		return scaled;
	}
}
