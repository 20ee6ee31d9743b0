/*
 * Shows an instruction screen; when OK is tapped, it forwards the selected image path to
 * FacePointSelectorActivity under the key IMAGE_FILE_NAME and finishes.
 */
package com.belmevel.velneza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class InstructionFacePointSelectorActivity extends Activity
{
	private Activity currentActivity;
	private Button okButton;
	
	/*
	 * Key of the extra holding the path of the selected image, which this
	 * Activity passes on to the face point selector
	 */
	public static final String SELECTED_IMAGE_FILE_PATH = "the path of the selected image";
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_screen);
		currentActivity = this;
		
		// The path extra must be present; it is read once here and captured by the click listener.
		final String file_path = getIntent().getExtras().getSerializable(
				SELECTED_IMAGE_FILE_PATH).toString();
		
		okButton = (Button)findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Intent facePointerIntent = new Intent(
						currentActivity, FacePointSelectorActivity.class);
				facePointerIntent.putExtra("IMAGE_FILE_NAME",file_path);
				currentActivity.startActivity(facePointerIntent);
				// Finishing removes the instruction screen from the back stack, so back from the
				// selector skips it.
				finish();
			}
		});

	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id.instruction_screen_view));
	}
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
}
