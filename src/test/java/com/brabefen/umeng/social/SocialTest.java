/*
 * Checks, under Robolectric with UmengApplication as the app, that starting DemoActivity twice
 * leaves WeChat authorized after the first start and not after the second, so the authorization
 * state carries from one activity to the next.
 */
package com.brabefen.umeng.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabefen.umeng.social.activity.DemoActivity;
import com.brabefen.umeng.social.config.UmengApplication;
import com.brabefen.umeng.social.sdk.AuthHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Test
	@Config(application = UmengApplication.class)
	public void demoAuthorizesWeixinOnItsFirstStartAndRevokesOnTheNext() {
		DemoActivity first = Robolectric.buildActivity(DemoActivity.class).setup().get();
		// Runs the tasks queued on the main looper so that work posted during startup finishes
		// before the authorization is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new AuthHelper(first).isAuthorized(SHARE_MEDIA.WEIXIN));

		DemoActivity second = Robolectric.buildActivity(DemoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new AuthHelper(second).isAuthorized(SHARE_MEDIA.WEIXIN));
	}

}
