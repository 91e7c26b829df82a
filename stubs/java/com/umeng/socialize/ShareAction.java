// Stand-in for the Umeng social SDK's ShareAction (com.umeng.socialize), which no registry serves.
// Sharing is not rebuilt: nothing is sent anywhere. open() stands for the user picking the first platform
// of the display list on the share board; it answers on the main thread through the UMShareListener:
// onResult when there is something to share, onError when no media was given.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private SHARE_MEDIA[] displayList = { SHARE_MEDIA.WEIXIN };
	private UMWeb media;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		displayList = platforms;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		media = web;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		callback = listener;
		return this;
	}

	public void open() {
		final UMShareListener listener = callback;
		final SHARE_MEDIA platform = displayList[0];
		final UMWeb web = media;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (web == null) {
					listener.onError(platform, new IllegalStateException("nothing to share"));
				} else {
					listener.onResult(platform);
				}
			}
		});
	}

}
