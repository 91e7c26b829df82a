/*
 * Checks the static helpers of the util package under Robolectric: dates, hashes, phone and ID
 * validators, JSON readers with defaults, bitmap scaling, file helpers, keyboard hiding and the
 * logger. Each test stands alone. Images are created as real PNG bytes with ImageIO, so the bitmap
 * helpers decode actual data. The last test collects the inputs for which the helpers are expected
 * to return null.
 */
package com.brabefen.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsesAndFormatsDates() {
		// The date carries no milliseconds, so parsing the compact form gives back an equal Date.
		Date date = DateParser.parseDateTime("2024-03-05 06:07:08");
		// The compact form is yyyyMMddHHmmss with no separators.
		assertEquals("20240305060708", DateParser.formatCompact(date));
		assertEquals(date, DateParser.parseCompactDateTime("20240305060708"));
		assertEquals("2024-03-05 06:07:08", DateParser.formatDateTime(date));
		// The millisecond form prints in the same zone the text was parsed in, so the round trip
		// keeps 06:07:08.
		assertEquals("2024-03-05 06:07:08", DateParser.formatMillis(date.getTime()));
		// The ISO input needs the 'T' between date and time; the bad-input test shows a space
		// there gives null.
		assertEquals("2024-03-05 06:07:08", DateParser.formatIsoToDateTime("2024-03-05T06:07:08"));
		assertEquals("2024-03-05", DateParser.formatDate(DateParser.parseCompactDate("20240305")));
	}

	@Test
	public void hashes() {
		// md5 gives upper-case hex; md5WithMode picks the case through the mode constant.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", HashUtil.md5("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.md5WithMode("abc", HashUtil.MODE_LOWER_CASE));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", HashUtil.md5WithMode("abc", HashUtil.MODE_UPPER_CASE));
		// The expected Base64 text ends with a newline.
		assertEquals("aGVsbG8gd29ybGQ=\n", HashUtil.encodeBase64("hello world"));
	}

	@Test
	public void checksPhonesMailsAndIds() {
		assertTrue(PhoneValidator.isMobile("13812345678"));
		// A 12-digit number starting with 0 counts as mobile, while a number starting with 12 or
		// having only 10 digits does not.
		assertTrue(PhoneValidator.isMobile("017012345678"));
		assertFalse(PhoneValidator.isMobile("12812345678"));
		assertFalse(PhoneValidator.isMobile("1381234567"));
		assertTrue(PhoneValidator.isTelephone("010-62345678"));
		// Full-width parentheses around the area code are accepted.
		assertTrue(PhoneValidator.isTelephone("（010）62345678"));
		assertFalse(PhoneValidator.isTelephone("62345"));
		assertTrue(PhoneValidator.isEmail("li.lei+tv@mail.example.com"));
		assertFalse(PhoneValidator.isEmail("li.lei@example"));
		// IDs are accepted with 18 characters ending in X or a digit, or with 15 digits; 16
		// characters or a final '|' are rejected.
		assertTrue(PhoneValidator.isIdCard("11010519491231002X"));
		assertTrue(PhoneValidator.isIdCard("110105194912310021"));
		assertTrue(PhoneValidator.isIdCard("110105491231002"));
		assertFalse(PhoneValidator.isIdCard("11010519491231002|"));
		assertFalse(PhoneValidator.isIdCard("1101051949123100"));
	}

	@Test
	public void readsJson() throws Exception {
		JSONObject json = new JSONObject("{\"name\":\"li lei\",\"blank\":\"  \",\"none\":null,\"age\":\"18\","
				+ "\"vip\":true,\"rate\":\"1.5\",\"coins\":12345678901,\"tags\":[1,2]}");
		// A value of only spaces and a JSON null both fall back to the default.
		assertEquals("li lei", JsonUtils.optStringOr(json, "name", "guest"));
		assertEquals("guest", JsonUtils.optStringOr(json, "blank", "guest"));
		assertEquals("guest", JsonUtils.optStringOr(json, "none", "guest"));
		// A numeric string is converted to an int, and a missing key gives the default.
		assertEquals(18, JsonUtils.optIntOr(json, "age", 0));
		assertEquals(-1, JsonUtils.optIntOr(json, "missing", -1));
		assertTrue(JsonUtils.optBooleanOr(json, "vip", false));
		assertEquals(1.5f, JsonUtils.optFloatOr(json, "rate", 0f), 0f);
		// The value does not fit in an int, so the long reader must keep all of its digits.
		assertEquals(12345678901L, JsonUtils.optLongOr(json, "coins", 0));
	}

	private static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black RGB image is enough, since only its size matters.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * The target box travels in outWidth and outHeight. The helpers write inSampleSize back into
	 * the same object, so the test can read it afterwards.
	 */
	private static BitmapFactory.Options box(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return options;
	}

	@Test
	public void scalesBitmapsIntoABox() throws IOException {
		BitmapFactory.Options options = box(100, 100);
		// 400×200 into a 100×100 box: a sample size of 4 gives exactly 100×50, keeping the 2:1
		// aspect ratio.
		Bitmap bitmap = BitmapUtil.decodeScaledBytes(png(400, 200), options);
		assertEquals(100, bitmap.getWidth());
		assertEquals(50, bitmap.getHeight());
		assertEquals(4, options.inSampleSize);

		File file = tmp.newFile("tall.png");
		Files.write(file.toPath(), png(300, 900));
		// 300×900 into 120×120: the height limits the scale, so the height becomes 120 and the
		// width 300 × 120 / 900 = 40.
		bitmap = BitmapUtil.decodeScaledFile(file, box(120, 120));
		assertEquals(40, bitmap.getWidth());
		assertEquals(120, bitmap.getHeight());

		// a smaller image is decoded whole and enlarged to the box
		options = box(100, 100);
		bitmap = BitmapUtil.decodeScaledBytes(png(50, 25), options);
		assertEquals(100, bitmap.getWidth());
		assertEquals(50, bitmap.getHeight());
		// The sample size stays 1 because the image is already smaller than the box.
		assertEquals(1, options.inSampleSize);
	}

	@Test
	public void handlesFiles() {
		Context context = RuntimeEnvironment.getApplication();
		// Only the part after the last dot is returned, so "gz" rather than "tar.gz"; the file
		// name is the part after the last slash.
		assertEquals("gz", FileUtil.getFileExtension("http://cdn.example/a/b.tar.gz"));
		assertEquals("b.png", FileUtil.getFileName("http://cdn.example/a/b.png"));
		// Under Robolectric the helper is expected to pick the external cache directory.
		assertEquals(context.getExternalCacheDir(), FileUtil.getCacheDirectory(context));

		Bitmap rounded = FileUtil.toRoundedCorners(Bitmap.createBitmap(60, 40, Bitmap.Config.RGB_565), 8, 8);
		assertEquals(60, rounded.getWidth());
		assertEquals(40, rounded.getHeight());
		// RGB_565 has no alpha channel, so the result must be ARGB_8888 for its corners to be
		// transparent, while the size stays the same.
		assertEquals(Bitmap.Config.ARGB_8888, rounded.getConfig());
	}

	@Test
	public void hidesTheKeyboard() {
		// setup() takes the Activity through to resumed, so it has a window for the keyboard
		// helper.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText edit = new EditText(activity);
		activity.setContentView(edit);
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, 0);
		// The keyboard is shown first, so the next assertion proves that the hide really changed
		// something.
		assertTrue(shadowOf(imm).isSoftInputVisible());

		KeyboardUtil.hideKeyboard(activity.getWindow());
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void logsWithTheCallerAsTag() {
		Logger.info("ready");
		Logger.error("broken");
		// The tag is the full name of the calling class; each message carries the calling method,
		// its line and the text.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UtilTest.class.getName());
		assertEquals(Log.INFO, logs.get(0).type);
		assertTrue(logs.get(0).msg, logs.get(0).msg.matches("\\[method:logsWithTheCallerAsTag, line:\\d+, message:ready\\]"));
		assertEquals(Log.ERROR, logs.get(1).type);
		assertTrue(logs.get(1).msg, logs.get(1).msg.endsWith("message:broken]"));
	}

	@Test
	public void badInputGivesNull() {
		assertNull(DateParser.parseDateTime("yesterday"));
		// The ISO parser rejects a space in place of 'T'; md5 of null and an unknown mode number
		// both give null instead of throwing.
		assertNull(DateParser.formatIsoToDateTime("2024-03-05 06:07:08"));
		assertNull(HashUtil.md5(null));
		assertNull(HashUtil.md5WithMode("abc", 7));
	}
}
