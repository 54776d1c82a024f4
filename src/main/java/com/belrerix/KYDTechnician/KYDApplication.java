/*
 * Application entry that sets up the shared image loader with default settings once, when the
 * process starts, before any screen displays images.
 */
package com.belrerix.KYDTechnician;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class KYDApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载器 (displayImage 之前必须初始化)
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
