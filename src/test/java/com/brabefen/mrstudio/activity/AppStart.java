/*
 * Runs one app start as a manual check against the backend that AppDriver starts. It follows the
 * launcher's activities to MainActivity, lets the app run, prints that screen's class and visible
 * texts, and saves a PNG of its decor view. Nothing is asserted, so the run fails only on an
 * exception or when launchUntil never reaches MainActivity.
 */
package com.brabefen.mrstudio.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brabefen.backend.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): LauncherActivity under Robolectric against the backend stand-in, until the main
 * screen settles; prints the activity and its visible texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendStandIn backend = AppDriver.startBackend();
		try {
			MainActivity main = AppDriver.launchUntil(MainActivity.class);
			// Two hundred idles give the main looper about two seconds of its clock and at least
			// two seconds of real time, so backend replies arriving on other threads can change
			// the screen before it is captured.
			for (int i = 0; i < 200; i++) {
				AppDriver.idle();
			}
			View screen = main.getWindow().getDecorView();
			System.out.println("Activity shown: " + main.getClass().getName());
			System.out.println("Visible texts: " + AppDriver.visibleTexts(screen));
			// The bitmap takes the decor view's laid-out size, so a view that was never measured
			// would give zero sizes, and Bitmap.createBitmap rejects those.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			// Runs even when the launch or the capture throws, so screens are destroyed and the
			// proxy properties cleared before the next run.
			AppDriver.stopBackend(backend);
		}
	}
}
