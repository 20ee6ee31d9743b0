/*
 * Home screen whose go button opens SelectImageActivity and finishes itself, so Back from the next
 * screen does not return here. On destroy, its root view's drawables go to Utils.unbindDrawables.
 */
package com.belmevel.velneza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class FusionFaceActivity extends Activity {

	private Button goButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_screen);

		goButton = (Button) findViewById(R.id.go_button);
		goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),
						SelectImageActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id.home_screen_root_view));
	}
}
