/*
 * Checks that a toast wrapper shows plain text and string resources with the duration it was
 * given, and sends later messages through the same Toast object instead of making a new one.
 */
package com.brabefen.tinyframework.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Toast;

import com.brabefen.tinyframework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastWrapperTest {

	@Test
	public void showsMessagesThroughOneToast() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ToastWrapper wrapper = new ToastWrapper(activity);
		wrapper.setDuration(Toast.LENGTH_LONG);

		wrapper.showMessage("saved");
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		Toast first = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_LONG, first.getDuration());

		wrapper.showResId(R.string.app_name);
		assertEquals(activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		// Identity, not equality: the resource message must reuse the Toast created for the first
		// message.
		assertTrue(first == ShadowToast.getLatestToast());
	}
}
