/*
 * Shows an image as a dialog-style screen that closes when the image is tapped.
 */
package com.belrerix.KYDTechnician.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belrerix.KYDTechnician.R;

public class DialogpayActivity extends Activity {

	private ImageView dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialogpay);
		dialog = (ImageView) findViewById(R.id.dialogpay);
		// Closing returns nothing to the caller; the screen just finishes.
		dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
