/*
 * Loads an image by URL through three tiers: a memory LRU cache shared by all instances, a file in
 * a per-size cache directory, and an HttpTask download that saves that file. setImageUrl derives
 * the cache key and calls loadImage. Disk hits decode on an AsyncTask, and disk or network results
 * go into the memory cache and to OnFinishedListener. The size type chooses the shared cache, the
 * directory and the request size.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.ilive.FileLogger;
import com.brabefen.tinyframework.widget.RadiusImageView;

import java.io.File;

/**
 * 
 * <p>
 * 直播图片视图，使用固定大小的LruCache
 */
public class LiveImageView extends RadiusImageView {

	/** 尺寸类型：小 */
	public static final int TYPE_SMALL = 1;
	/** 尺寸类型：大 */
	public static final int TYPE_BIG = 2;

	/** 小尺寸图片的LruCache */
	private static BitmapLruCache smallCache = null;
	/** 大尺寸图片的LruCache */
	private static BitmapLruCache bigCache = null;

	/** 尺寸类型 */
	private int sizeType = TYPE_SMALL;
	/** 屏幕密度 */
	private float density;
	/** 图片缓存文件夹目录 */
	private File cacheDir;
	/** 图片所存缓存的关键字 */
	private String cacheKey;
	/** LoadTask对象 */
	private LoadTask loadTask;
	/** 图片URL */
	private String imageUrl;
	/** 请求任务 */
	private HttpTask loadRequest;
	/** 默认图资源 */
	private int defaultResId = -1;
	/** 请求图片的宽高 */
	private int reqWidth, reqHeight;
	/** image view onFinished listener */
	private OnFinishedListener finishedListener;
	/** current result bitmap */
	private Bitmap bitmap;

	public LiveImageView(Context context) {
		super(context);
		init();
	}

	public LiveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		cacheDir = new File(getContext().getCacheDir().getPath() + "/images/small");
		setScaleType(ImageView.ScaleType.FIT_XY);
		density = ScreenUtil.getDensity(getContext());
		reqWidth = (ScreenUtil.getScreenSize(getContext()).x / 4);
		// Default small request: a quarter of the screen width at 16:9, e.g. 270 x 151 on a 1080
		// px screen.
		reqHeight = (reqWidth * 9 / 16);
	}

	public void setDefaultImageResId(int resId) {
		defaultResId = resId;
	}

	public void setImageUrl(String url) {
		// An empty URL shows the default image and forgets the URL. A new URL cancels the old load
		// first. The same URL loads again only if no HTTP request is pending.
		if (StringUtils.isEmpty(url)) {
			resetImage();
			imageUrl = null;
		} else if (!url.equals(imageUrl)) {
			resetImage();
			imageUrl = url;
			cacheKey = imageUrl.replace("/", "#").replace(":", "#");
			loadImage();
		} else {
			if (loadRequest == null) loadImage();
		}
	}

	public void setVip(boolean vip) {
		super.setBadge(vip, 1);
	}

	/**
	 * Picks by this instance's sizeType. Each cache holds up to 100 MiB, measured in bitmap
	 * bytes.
	 */
	private BitmapLruCache getLruCache() {
		BitmapLruCache cache = null;
		if (sizeType == TYPE_SMALL) {
			if (smallCache == null) smallCache = new BitmapLruCache(100 * 1024 * 1024);
			cache = smallCache;
		} else {
			if (bigCache == null) bigCache = new BitmapLruCache(100 * 1024 * 1024);
			cache = bigCache;
		}
		return cache;
	}

	/**
	 * Empties both shared caches for all instances; files on disk stay.
	 */
	public static void initPaint() {
		if (smallCache != null) smallCache.evictAll();
		if (bigCache != null) bigCache.evictAll();
	}

	public void setRequestSize(int reqWidth, int reqHeight) {
		// Takes dp: 100 x 56 at density 3 gives 300 x 168 px. setSizeType overwrites these values,
		// so call it first.
		this.reqWidth = (int) (reqWidth * density);
		this.reqHeight = (int) (reqHeight * density);
	}

	private void loadImage() {
		// Memory hit: the bitmap is shown and reported at once, with no task started.
		Bitmap bitmap = (Bitmap) getLruCache().get(cacheKey);
		if (bitmap != null) {
			this.bitmap = bitmap;
			setImageBitmap(bitmap);
			if (finishedListener != null) finishedListener.onLoaded(bitmap);
		} else {
			File imageFile = new File(cacheDir, cacheKey);
			FileLogger.debug("imageFile=====" + imageFile.getAbsolutePath());
			if (imageFile.exists()) {
				loadTask = new LoadTask();
				loadTask.execute(imageFile);
			} else {
				// On error the view keeps its current image and the listener is not called.
				loadRequest = new HttpTask() {
					@Override
					protected void onBitmapResult(Bitmap bitmap) {
						loadRequest = null;
						LiveImageView.this.bitmap = bitmap;
						LiveImageView.this.setImageBitmap(bitmap);
						LiveImageView.this.getLruCache().put(cacheKey, bitmap);

						if (finishedListener != null) finishedListener.onLoaded(bitmap);
					}

					@Override
					protected void onError(String errorMsg) {
						loadRequest = null;
						LiveImageView.this.bitmap = null;
					}
				};
				loadRequest.setUrl(imageUrl);
				loadRequest.setType(4);
				HttpTask.CacheOptions options = loadRequest.newCacheOptions();
				options.setImageDir(cacheDir);
				options.setFileName(cacheKey);
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.outWidth = reqWidth;
				op.outHeight = reqHeight;
				options.setOptions(op);
				loadRequest.setCacheOptions(options);
				loadRequest.execute(1);
			}
		}

	}

	/**
	 * resetImage does not clear this, so after a URL change it returns the earlier bitmap until
	 * the new load finishes or fails.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	private void resetImage() {
		if (defaultResId != -1) setImageResource(defaultResId);
		// A cancelled AsyncTask skips onPostExecute, so an old decode cannot overwrite the new
		// image.
		sizeChanged();
		cacheKey = null;
	}

	public void sizeChanged() {
		if (loadRequest != null) {
			loadRequest.cancel();
			loadRequest = null;
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Switches the memory cache, cacheDir and request size for this instance only. Big uses half the screen width,
	 * e.g. 540 x 303 on a 1080 px screen.
	 */
	public void setSizeType(int sizeType) {
		// The current image is not reloaded; the new settings apply from the next load.
		this.sizeType = sizeType;
		if (sizeType == TYPE_SMALL) {
			cacheDir = new File(getContext().getCacheDir().getPath() + "/images/small");
			reqWidth = ScreenUtil.getScreenSize(getContext()).x / 4;
			reqHeight = (reqWidth * 9 / 16);
		} else {
			cacheDir = new File(getContext().getCacheDir().getPath() + "/images/big");
			reqWidth = ScreenUtil.getScreenSize(getContext()).x / 2;
			reqHeight = (reqWidth * 9 / 16);
		}
	}

	private static class BitmapLruCache extends LruCache {
		public BitmapLruCache(int maxSize) { super(maxSize); }

		@Override
		protected int sizeOf(Object key, Object value) {
			return sizeOfBitmap((String) key, (Bitmap) value);
		}

		protected int sizeOfBitmap(String key, Bitmap bitmap) {
			// For ARGB_8888 this is width x height x 4, e.g. 270 x 151 x 4 = 163,080 bytes.
			return bitmap.getByteCount();
		}

	}

	private class LoadTask extends AsyncTask<File, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(File... files) {
			// Runs off the UI thread; onPostExecute hands the result back on the UI thread.
			return decodeFile(files);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			deliverBitmap(result);
		}

		protected Bitmap decodeFile(File... files) {
			FileLogger.debug(files[0].getPath());
			return BitmapFactory.decodeFile(files[0].getPath());
		}

		protected void deliverBitmap(Bitmap bitmap) {
			// A null decode still clears bitmap and reaches the listener.
			loadTask = null;
			LiveImageView.this.bitmap = bitmap;
			setImageBitmap(bitmap);
			// 缓存文件无法解码时不放入缓存
			if (bitmap != null) getLruCache().put(cacheKey, bitmap);

			if (finishedListener != null) finishedListener.onLoaded(bitmap);
		}
	}

	public void setOnFinishedListener(OnFinishedListener finishedListener) {
		this.finishedListener = finishedListener;
	}

	public interface OnFinishedListener {
		void onLoaded(Bitmap bitmap);
	}

}
