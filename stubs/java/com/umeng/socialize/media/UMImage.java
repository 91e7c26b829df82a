// Stand-in for the Umeng social SDK's UMImage (com.umeng.socialize.media), which no registry serves:
// an image to share, given by URL, drawable resource or bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	private Object source;

	public UMImage(Context context, String url) {
		source = url;
	}

	public UMImage(Context context, int resId) {
		source = resId;
	}

	public UMImage(Context context, Bitmap bitmap) {
		source = bitmap;
	}

}
