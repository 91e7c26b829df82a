/*
 * Checks a background file counter and file cleaner on a small cache folder. The counter reports
 * how many files there are and their total bytes; the cleaner deletes the folder and reports what
 * it removed; recounting the deleted folder reports nothing. Each result arrives through an
 * onResult override that stores it in a field, and the test waits on that field with Loop.until.
 */
package com.brabefen.tinyframework.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.brabefen.framework.Loop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileToolTest {

	private FileCounter.CountResult counted;
	private FileCleaner.CleanResult cleaned;

	/**
	 * Builds a counter over dir whose result lands in counted; the caller must still call start.
	 */
	private FileCounter counter(File dir) {
		FileCounter counter = new FileCounter() {
			@Override
			protected void onResult(CountResult result) {
				counted = result;
			}
		};
		counter.addFile(dir);
		return counter;
	}

	@Test
	public void countsThenCleansAFolder() throws IOException {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
		// The empty sub/empty directory adds no files, so the expected totals are 2 files and 100
		// + 300 = 400 bytes.
		new File(dir, "sub/empty").mkdirs();
		Files.write(new File(dir, "a.jpg").toPath(), new byte[100]);
		Files.write(new File(dir, "sub/b.jpg").toPath(), new byte[300]);

		counter(dir).start();
		Loop.until(() -> counted != null);
		assertEquals(2, counted.getCount());
		assertEquals(400, counted.getSize());

		FileCleaner cleaner = new FileCleaner() {
			@Override
			protected void onResult(CleanResult result) {
				cleaned = result;
			}
		};
		cleaner.addFile(dir);
		cleaner.start();
		Loop.until(() -> cleaned != null);
		assertEquals(2, cleaned.getCount());
		assertEquals(400, cleaned.getSize());
		assertFalse(dir.exists());

		// counting the cleaned folder finds nothing
		counted = null;
		// Resetting counted just before this start makes the wait below see only the new result,
		// not the earlier one.
		counter(dir).start();
		Loop.until(() -> counted != null);
		assertEquals(0, counted.getCount());
		// A folder that no longer exists gives a null file list, not an empty one.
		assertNull(counted.getFiles());
	}
}
