/*
 * Builds a small image cache, measures it with CacheCalculator and then deletes it with
 * CacheCleaner, waiting on the main looper for each tool's finish callback. Both tools get the
 * same folder, and the test expects the same totals from each: two files, 400 bytes. The cleaner
 * runs only after the calculator has finished, so it always sees the full cache.
 */
package com.brabefen.framework.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brabefen.framework.Loop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	/** The app's image cache: a.jpg (100 bytes) and sub/b.jpg (300 bytes), plus an empty folder. */
	private static File imageCache() throws IOException {
		// The folder sits under the app's cache directory, so each Robolectric test gets its own
		// copy.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
		// A single mkdirs creates images, sub and sub/empty; it must come first because
		// Files.write does not create parent folders.
		new File(dir, "sub/empty").mkdirs();
		Files.write(new File(dir, "a.jpg").toPath(), new byte[100]);
		Files.write(new File(dir, "sub/b.jpg").toPath(), new byte[300]);
		return dir;
	}

	@Test
	public void measuresThenCleansTheCacheFolder() throws IOException {
		File dir = imageCache();
		List<String> seen = new ArrayList<>();
		// A one-element array lets the anonymous listener store the result, since it can only
		// capture effectively final locals.
		CacheCalculator.TotalCacheSize[] total = new CacheCalculator.TotalCacheSize[1];
		CacheCalculator calculator = new CacheCalculator();
		calculator.addFile(dir);
		// A path that does not exist is added as well; the totals below still count only the two
		// real files, 100 + 300 = 400 bytes.
		calculator.addFile(new File(dir, "missing.jpg"));
		calculator.setListener(new CacheCalculator.CacheSizeListener() {
			public void onStart() {
			}

			public void onProgress(CacheCalculator.SingleCacheSize progress) {
				// Each report is logged as "count:size" so the assertion on the second report can
				// compare one string.
				seen.add(progress.getCount() + ":" + progress.getSize());
			}

			public void onFinish(CacheCalculator.TotalCacheSize result) {
				total[0] = result;
			}

			public void onCancel(CacheCalculator.TotalCacheSize result) {
			}
		});
		calculator.start();
		// The size is reported on the main looper, so the looper is idled until onFinish has
		// stored the result.
		Loop.until(() -> total[0] != null);
		assertEquals(2, total[0].getCount());
		assertEquals(400, total[0].getSize());
		assertEquals(2, total[0].getFiles().size());
		assertEquals("2:400", seen.get(1));
		// The calculator counts as finished once onFinish has been delivered.
		assertEquals(true, calculator.isFinished());

		CacheCleaner.CleanResult[] cleaned = new CacheCleaner.CleanResult[1];
		CacheCleaner cleaner = new CacheCleaner();
		cleaner.addFile(dir);
		cleaner.setListener(new CacheCleaner.CleanListener() {
			public void onStart() {
			}

			public void onProgress(CacheCleaner.CleanProgress progress) {
			}

			public void onFinish(CacheCleaner.CleanResult result) {
				cleaned[0] = result;
			}

			public void onCancel(CacheCleaner.CleanResult result) {
			}
		});
		cleaner.start();
		Loop.until(() -> cleaned[0] != null);
		assertEquals(2, cleaned[0].getCount());
		assertEquals(400, cleaned[0].getSize());
		// The whole folder is gone afterwards, including the empty subfolder, which holds no bytes
		// and is not counted.
		assertFalse(dir.exists());
	}
}
