package com.belrerix.KYDTechnician;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric, the app's host here, launches the manifest's launcher
 * activity with the backend stand-in running, lets the app run (-Dstart.seconds, 5 by default),
 * prints the screen it reached and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		// start.seconds is in seconds and defaults to 5, so the app runs for 5000 ms.
		app.run(Long.getLong("start.seconds", 5) * 1000);
		Activity top = app.top();
		View decor = top.getWindow().getDecorView();
		System.out.println("Screen reached: " + top.getClass().getName());
		System.out.println("It shows: " + AppDriver.texts(decor));
		// The decor view must be laid out by now. Bitmap.createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Native graphics mode on the class is what makes this draw real pixels.
		decor.draw(new Canvas(bitmap));
		// The backend.dir property chooses the folder. It defaults to target.
		File png = new File(System.getProperty("backend.dir", "target"), "screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
