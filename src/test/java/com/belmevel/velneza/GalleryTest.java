package com.belmevel.velneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The gallery of saved pictures, and the face-position overlay offered to callers. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private static Bitmap bitmapOf(View view, int id) {
		return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void theGalleryListsSavedPicturesAndOpensOne() throws Exception {
		Pictures.write(new File(Utils.getAppDirectory(), "20261217_090000_000.jpg"), 400, 300, -1);
		String second = Pictures.write(new File(Utils.getAppDirectory(), "20261217_090100_000.jpg"), 300, 400, -1);
		Activity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		ListView list = (ListView) gallery.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(1);
		assertEquals("20261217_090100_000.jpg", ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals(75, bitmapOf(row, R.id.image).getWidth());

		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(gallery).getNextStartedActivity();
		assertEquals(second, detail.getStringExtra(GalleryActivity.IMAGE_FILE_NAME));
		Activity shown = Robolectric.buildActivity(DistoredImageActivity.class, detail).setup().get();
		assertEquals(second.split("/")[4], ((TextView) shown.findViewById(R.id.text)).getText().toString());
		assertEquals(150, bitmapOf(shown.getWindow().getDecorView(), R.id.image).getWidth());
	}

	@Test
	public void anEmptyGalleryShowsAnEmptyList() {
		Activity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		assertEquals(0, ((ListView) gallery.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void facePositionDrawsItsOverlayScaledToTheDisplayWidth() {
		FacePosition overlay = new FacePosition(RuntimeEnvironment.getApplication());
		Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		overlay.draw(new Canvas(screen));
		// the 64x77 placeholder at the display's 320 pixels is 385 high
		assertTrue(Color.alpha(screen.getPixel(160, 380)) > 0);
		assertTrue(Color.alpha(screen.getPixel(315, 192)) > 0);
		assertEquals(Color.TRANSPARENT, screen.getPixel(160, 390));
	}
}
