/*
 * Shows one image full screen: the "imgurl" intent extra and the view go to the shared Universal
 * Image Loader, which fetches and displays it asynchronously.
 */
package com.belrerix.KYDTechnician.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.belrerix.KYDTechnician.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SetImgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_img);

		ImageView img_set = (ImageView) findViewById(R.id.img_set);

		String url = getIntent().getStringExtra("imgurl");

		// ImageLoader's singleton must already be initialised with a configuration, or
		// displayImage throws.
		ImageLoader.getInstance().displayImage(url, img_set);
	}
}
