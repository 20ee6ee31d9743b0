/*
 * Backs a list with an array of file paths. Each position is its own id, and its item is the path.
 * getView reuses a recycled row when it is given one, and fills the row's text and image from that
 * path.
 */
package com.belmevel.velneza;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Rows of the gallery in the order of the paths: the file's name and a thumbnail, decoded at
 * reduced size only when the row is shown.
 */
public class LazyAdapter extends BaseAdapter {

	/**
	 * The thumbnail's target shorter side in pixels. The sample size is how many times the
	 * picture's shorter side holds this.
	 */
	private static final int THUMBNAIL_SIZE = 75;
	private final String[] data;
	private final LayoutInflater inflater;

	public LazyAdapter(Activity activity, String[] data) {
		this.data = data;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.list_item, parent, false);
		}
		((TextView) row.findViewById(R.id.text)).setText(new File(data[position]).getName());

		BitmapFactory.Options options = BitmapScaler.createBitmapFactoryOptions();
		// The first pass fills only outWidth and outHeight, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(data[position], options);
		options.inJustDecodeBounds = false;
		// Example: a 1200x1600 file gives 1200/75 = 16, decoding to 75x100. A file shorter than 75
		// on one side gives 0, which is raised to 1 for full size.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
		((ImageView) row.findViewById(R.id.image)).setImageBitmap(
				BitmapFactory.decodeFile(data[position], options));
		return row;
	}
}
