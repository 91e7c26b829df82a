/*
 * Loads a network image into a rounded image view at the view's own size. setImageUrl resets the
 * view and starts a load once the view has a width and height, waiting on a pre-draw listener
 * until then. loadImage builds a key from the size and URL, then tries a shared memory cache, then
 * a file of that name in the app cache's images folder decoded on a background task, then
 * ScaledImageLoader fetching into that folder. Each success fills the memory cache; reset restores
 * the default image and cancels pending work.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.ViewTreeObserver;

import com.brabefen.mrstudio.api.ScaledImageLoader;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.tinyframework.widget.RadiusImageView;

import java.io.File;

/**
 * 联网图片
 *
 */
public class UrlImageView extends RadiusImageView{
	/**
	 * Shared by every instance and sized through sizeOf, so the 100MB bound counts bitmap bytes,
	 * not entries.
	 */
	private static BitmapLruCache bitmapCache = new BitmapLruCache(100 * 1024 * 1024);//最大100MB
	
	private File cacheDir;//图片缓存目录
	private String imageUrl;//图片URL
	private String cacheKey;//缓存键名
	private ViewTreeObserver.OnPreDrawListener preDrawListener;//绘制监听
	private Bitmap bitmap;//位图
	private DecodeTask decodeTask;//解码任务
	private ScaledImageLoader loader;//图片加载器
	private float density;
	/**
	 * -1 means no default resource, and reset then clears the image instead.
	 */
	private int defaultResId = -1;
	public UrlImageView(Context context) {
		super(context);
		init();
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		density = ScreenUtil.getDensity(this.getContext());
		cacheDir = new File(this.getContext().getCacheDir().getPath() + "/images");
		loader = new ScaledImageLoader() {
			@Override
			protected void onBitmapLoaded(Bitmap bitmap) {
				UrlImageView.this.bitmap = bitmap;
				UrlImageView.this.setImageBitmap(bitmap);
				//保存到缓存
				bitmapCache.put(cacheKey, bitmap);
			}
			
			@Override
			protected void onLoadFailed(String desc){
				UrlImageView.this.reset();
			}
		};
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Waits for a pre-draw where the view has a nonzero size, since the cache key and
				// the scaled load depend on it; returning true lets the frame draw.
				if(UrlImageView.this.getWidth() > 0 && UrlImageView.this.getHeight() > 0){
					UrlImageView.this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
					loadImage();
				}
				return true;
			}
		};
	}
	
	public void setDefaultResId(int resId) {
		this.defaultResId = resId;
	}
	
	/**
	 * 设置图片URL
	 */
	public void setImageUrl(String url){
		if(StringUtils.isEmpty(url)){
			reset();//恢复默认状态
			return;
		}
		// The same URL is ignored, so binding it again does not restart a load that is running or
		// finished.
		if(url.equals(imageUrl)){
			return;
		}
		reset();//先全部重置，避免加载中先显示一部分
		imageUrl = url;
		//已有尺寸则直接加载
		if(this.getWidth() > 0 && this.getHeight() > 0){
			loadImage();
		} else {//尚未绘制完成，先加入监听
			this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		}
		
	}
	
	/**
	 * 设置是否有标志
	 */
	public void setVip(boolean enable)  {
		super.setBadge(enable, 2);
	}
	
	/**
	 * 取得图片URL
	 */
	public String getImageUrl(){
		return imageUrl;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	@Override
	public void setRadius(float rx, float ry){
		super.setRadius(density * rx, density * ry);
	}
	
	public static void clearCache(){
		bitmapCache.evictAll();
	}
	
	//开始加载链接图片
	private void loadImage(){
		// Slashes and colons become #, so the key can serve as a file name; the size prefix keeps
		// view sizes apart, so a 100x100 view's key starts with "100x100#".
		cacheKey = imageUrl.replace("/", "#").replace(":", "#");
		int width = UrlImageView.this.getWidth();
		int height = UrlImageView.this.getHeight();
		cacheKey = width + "x" + height + "#" + cacheKey;
		//尝试获取Bitmap
		Bitmap bitmap = bitmapCache.get(cacheKey);
		if(bitmap != null){
			this.bitmap = bitmap;
			setImageBitmap(bitmap);
		}else{
			File cacheFile = new File(cacheDir, cacheKey);
			if(cacheFile.exists()){
				decodeTask = new DecodeTask();
				decodeTask.execute(cacheFile);
			}else{
				loader.loadScaledImage(imageUrl, cacheDir, cacheKey, width, height);
			}
		}
	}
	
	private void reset(){
		if(defaultResId != -1){
			setImageResource(defaultResId);
		}else{
			setImageBitmap(null);
		}
		imageUrl = null;
		cacheKey = null;
		bitmap = null;
		this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		sizeChanged();//取消加载
	}
	
	/**
	 * Cancels both the network load and any running decode task; the URL and the image shown are
	 * left as they are.
	 */
	public void sizeChanged(){
		loader.cancelLoad();
		if(decodeTask != null){
			decodeTask.cancel();
		}
	}
	
	private class DecodeTask extends AsyncTask<File, Integer, Bitmap>{

		@Override
		protected Bitmap doInBackground(File... cacheFiles) {
			return decodeFile(cacheFiles);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			onDecoded(bitmap);
		}
		
		protected Bitmap decodeFile(File... cacheFiles) {
			return BitmapFactory.decodeFile(cacheFiles[0].getPath());
		}
		
		protected void onDecoded(Bitmap bitmap){
			if(bitmap == null){//解码失败
				reset();//解码失败，并非加载失败，因此需要重置URL等信息，避免再次触发加载
			}else{
				// Cleared on success, so a later sizeChanged finds no task to cancel.
				decodeTask = null;
				setImageBitmap(bitmap);
				UrlImageView.this.bitmap = bitmap;
				//保存到缓存
				bitmapCache.put(cacheKey, bitmap);
			} 
		}
		
		private void cancel(){
			// Cancels the running task held by the outer field, allowing interruption, and clears
			// the field.
			decodeTask.cancel(true);
			decodeTask = null;
		}
	}
	
	private static class BitmapLruCache extends LruCache<String, Bitmap> {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return this.sizeOfBitmap(key, value);
		}
		
		public BitmapLruCache(int maxSize) {
			super(maxSize);
		}
		
		/**
		 * getByteCount gives the bitmap's pixel memory in bytes, the same unit as the cache's
		 * maximum size.
		 */
		protected int sizeOfBitmap(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	}
}
