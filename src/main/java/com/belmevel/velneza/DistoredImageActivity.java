/*
 * Shows one image picked in the gallery. The path arrives as an intent extra, one path segment is
 * shown as the title, and the file is decoded at reduced size into the image view. On destroy, the
 * layout's drawables go to Utils.unbindDrawables and a collection is requested.
 */
package com.belmevel.velneza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class DistoredImageActivity extends Activity {

	private TextView filename;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distored_image);

		filename = (TextView) findViewById(R.id.text);

		image = (ImageView) findViewById(R.id.image);
		// GalleryActivity puts the path under this key when starting this screen.
		String imageFilePath = (String) getIntent().getExtras().get(
				GalleryActivity.IMAGE_FILE_NAME);

		// Index 4 is the fifth '/'-separated segment, and the leading slash makes the first
		// segment empty; for /mnt/sdcard/DCIM/x.jpg that segment is x.jpg.
		filename.setText(imageFilePath.split("/")[4]);
		BitmapFactory.Options bfo = BitmapScaler.createBitmapFactoryOptions();
		// A sample size of 2 halves each dimension, so a 2048x1536 file decodes as 1024x768.
		bfo.inSampleSize = 2;
		bfo.outWidth = 150;
		bfo.outHeight = 150;
		Bitmap photo = BitmapFactory.decodeFile(imageFilePath, bfo);
		image.setImageBitmap(photo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id.gallery_detail_view));
		System.gc();
	}

}
