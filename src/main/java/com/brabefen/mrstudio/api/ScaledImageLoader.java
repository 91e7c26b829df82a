/*
 * Downloads an image through one reused HttpRequest and decodes it with the requested width and
 * height placed in BitmapFactory.Options. The bitmap or error is reported through overridable
 * hooks; an onAuthExpired response logs the user out.
 */
package com.brabefen.mrstudio.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brabefen.mrstudio.application.BaseApplication;

import java.io.File;

public class ScaledImageLoader {
	private HttpRequest httpClient;

	public ScaledImageLoader() {
		httpClient = new HttpRequest() {
			@Override
			protected void onBitmapResult(Bitmap bitmap) {
				onBitmapLoaded(bitmap);
			}

			@Override
			protected void onFailure(String error) {
				onLoadFailed(error);
			}

			@Override
			protected void onAuthExpired() {
				BaseApplication.getInstance().logout();
			}
		};
		httpClient.setResultType(HttpRequest.RESULT_BITMAP);
	}

	// 下载图片并按指定尺寸解码，结果保存到 dir/name
	public void loadScaledImage(String url, File dir, String name, int reqWidth, int reqHeight) {
		cancelLoad();

		httpClient.setUrl(url);
		HttpRequest.ResultOptions options = httpClient.newImageOptions();
		// Only compressedDir is set, so the body is decoded from memory, and only the re-encoded
		// copy, PNG at quality 100 by default, is written to dir/name.
		options.setCompressedDir(dir);
		options.setFileName(name);
		BitmapFactory.Options decOpts = new BitmapFactory.Options();
		decOpts.outWidth = reqWidth;
		decOpts.outHeight = reqHeight;
		options.setDecodeOptions(decOpts);
		httpClient.setImageOptions(options);

		httpClient.execute(HttpRequest.EXECUTE_DEFAULT);
	}

	public void cancelLoad() {
		httpClient.cancelTask();
	}

	protected void onBitmapLoaded(Bitmap bitmap) {}

	protected void onLoadFailed(String error) {}
}
