/*
 * Lists image paths from Utils.getImageFilePathFromSDCard through a LazyAdapter. A tap opens
 * DistoredImageActivity with the tapped path under the IMAGE_FILE_NAME key.
 */
package com.belmevel.velneza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class GalleryActivity extends Activity {

	public static final String IMAGE_FILE_NAME = "name of the file";

	LazyAdapter adapter;
	ListView list;

	public View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
		}

	};

	/**
	 * Runs as a field initializer when the activity object is constructed, before onCreate.
	 */
	String[] mStrings = Utils.getImageFilePathFromSDCard();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		list = (ListView) findViewById(R.id.list);
		adapter = new LazyAdapter(this, mStrings);

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent imageIntent = new Intent(getApplicationContext(),
						DistoredImageActivity.class);

				// The adapter was built from this same array, so a row's position indexes its
				// path.
				imageIntent.putExtra(IMAGE_FILE_NAME, mStrings[position]);

				startActivity(imageIntent);
			}

		});
	}

	public LazyAdapter getLazyAdapter() {
		return adapter;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
