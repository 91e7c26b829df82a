package com.brabefen.umeng.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.brabefen.umeng.social.activity.DemoActivity;
import com.brabefen.umeng.social.config.UmengApplication;
import com.brabefen.umeng.social.constants.PayConfig;
import com.brabefen.umeng.social.sdk.AuthHelper;
import com.brabefen.umeng.social.sdk.ShareHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	private final List<String> events = new ArrayList<String>();
	private final List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	@Test
	public void shareReportsTheResultToItsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareHelper helper = new ShareHelper(activity, "http://localhost/page");
		helper.setTitle("title");
		helper.setContent("content");
		helper.setImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		helper.setShareListener(new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				events.add("start " + platform);
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				events.add("result " + platform);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				events.add("error " + platform);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				events.add("cancel " + platform);
			}
		});

		helper.share();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[start WEIXIN, result WEIXIN]", events.toString());
	}

	@Test
	public void authAuthorizesReadsTheUserAndRevokes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AuthHelper helper = new AuthHelper(activity);
		UMAuthListener listener = new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> values) {
				events.add(platform + " " + action);
				data.add(values);
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				events.add("error");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				events.add("cancel");
			}
		};
		assertFalse(helper.isAuthorized(SHARE_MEDIA.QQ));

		helper.authorize(SHARE_MEDIA.QQ, listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(helper.isAuthorized(SHARE_MEDIA.QQ));
		assertFalse(helper.isAuthorized(SHARE_MEDIA.WEIXIN));

		helper.getUserInfo(SHARE_MEDIA.QQ, listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(data.get(0).get("openid"), data.get(1).get("openid"));
		assertTrue(data.get(1).containsKey("screen_name"));

		helper.deleteAuth(SHARE_MEDIA.QQ, listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(helper.isAuthorized(SHARE_MEDIA.QQ));
		assertEquals("[QQ 0, QQ 2, QQ 1]", events.toString());
	}

	@Test
	@Config(application = UmengApplication.class)
	public void demoStartsUnderUmengApplicationAndAuthorizesWeixin() {
		DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("{app_id}", PayConfig.appId);
		assertTrue(UMShareAPI.get(activity).isAuthorize(activity, SHARE_MEDIA.WEIXIN));
	}

}
