/*
 * Shows an image that it fetches from a URL, or decodes from a local file, off the UI thread.
 * setImageUrl starts a FileDownloadTask. On success it passes the file and bytes to a
 * BitmapLoadTask, which decodes them in the background, optionally shrinking the image to
 * maxBitmapSize, and sets the bitmap on the UI thread. The downloadTask and loadTask fields hold
 * whichever task is in flight; each task clears its field when it finishes, and cancelTasks clears
 * both. The default and fail resources are shown while loading and on failure, and the optional
 * listeners are told of each stage.
 */
package com.brabefen.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.brabefen.framework.download.FileDownloadTask;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.framework.util.ImageUtils;
import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.StringUtils;

import java.io.File;

public class UrlImageView extends RadiusImageView {
	private float density2;

	/**
	 * Both image resources use -1 to mean not set; while a resource is -1, the matching
	 * setImageResource call is skipped.
	 */
	private int defaultResId = -1;
	private int failResId = -1;
	private String imageUrl = null;
	private FileDownloadTask downloadTask = null;
	private BitmapLoadTask loadTask = null;
	private OnDownloadListener downloadListener = null;
	private OnDecodeListener decodeListener = null;
	private File cacheFile = null;
	private String cacheKey = null;
	/**
	 * Stored in pixels. A value of 0 or below means images are decoded at full size.
	 */
	private int maxBitmapSize = 0;
	private boolean serial = false;

	public UrlImageView(Context context) {
		super(context);
		init();
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		density2 = ScreenUtil.getDensity(getContext());
	}

	public void setImageUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			imageUrl = null;
			cancelTasks();
			if (defaultResId != -1) {
				setImageResource(defaultResId);
			}
		} else {
			imageUrl = url;
			// A download already running for the same URL is kept, but once a download has
			// finished the field is null, so the same URL is fetched again.
			if (downloadTask != null) {
				if (!downloadTask.getUrl().equals(imageUrl)) {
					cancelTasks();
					startDownload();
				}
			} else {
				startDownload();
			}
			// The default image is shown in both branches, replacing whatever was displayed, even
			// when the running download is kept.
			if (defaultResId != -1) {
				setImageResource(defaultResId);
			}
		}
	}
	
	public void setSerial(boolean serial) {
		this.serial = serial;		
	}
	
	public void loadLocalImage(File localFile, String url) {
		if (StringUtils.isEmpty(url)) {
			imageUrl = null;
		} else {
			imageUrl = url;
		}

		// A missing file only shows the default image; no task is started and the running tasks
		// are left alone.
		if (localFile.exists() == false) {
			if (defaultResId != -1) {
				setImageResource(defaultResId);
			}
		} else {
			if (loadTask == null) {
				loadTask = new BitmapLoadTask();
				loadTask.setSource(localFile, null);
				loadTask.execute();
			} else if (loadTask.file == null || !loadTask.getFilePath().equals(localFile.getPath())) {
				loadTask.cancel(true);
				loadTask = new BitmapLoadTask();
				loadTask.setSource(localFile, null);
				loadTask.execute();
			}
		}
	}

	public void setDefaultResId(int resId) {
		defaultResId = resId;
	}

	public void setFailResId(int resId) {
		failResId = resId;
	}

	private void startDownload() {
		downloadTask = new FileDownloadTask() {

			@Override
			protected void onSuccess(byte[] response, File file) {
				// The field is cleared first so a later setImageUrl sees no running download and
				// can start a new one.
				downloadTask = null;
				if (UrlImageView.this != null) {
					loadTask = new BitmapLoadTask();
					// Both the file and the bytes are passed, and the decoder uses the file
					// whenever it is non-null.
					loadTask.setSource(file, response);
					loadTask.execute();
					if (downloadListener != null) {
						downloadListener.onDownloadSuccess(response, file,
								imageUrl);
					}
				}
			}

			@Override
			protected void onFailure(String message) {
				Logger.error(message);
				downloadTask = null;
				if (UrlImageView.this != null) {
					if (failResId != -1) {
						setImageResource(failResId);
					}
					if (downloadListener != null) {
						downloadListener.onDownloadFail(message, imageUrl);
					}
				}
			}

			@Override
			protected void onStart() {
				if (downloadListener != null) {
					downloadListener.onDownloadStart();
				}
			}

			@Override
			protected void onProgress(int percent, int totalSize) {
				if (downloadListener != null) {
					downloadListener.onProgress(percent, totalSize);
				}
			}

		};
		downloadTask.setUrl(imageUrl);
		if (cacheFile != null) {
			// The cache target is applied only when setCacheFile has given a file; cacheKey is
			// passed through unchanged.
			downloadTask.setTarget(cacheFile, cacheKey);
		}
		// The serial flag only chooses the argument passed to start, so it must be set before
		// setImageUrl to affect that download.
		if (serial) {
			downloadTask.start(0);
		} else {
			downloadTask.start(1);
		}
	}
	
	public void cancelTasks() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		downloadListener = listener;
	}

	public void setOnDecodeListener(OnDecodeListener listener) {
		decodeListener = listener;
	}

	public void setCacheFile(File file, String cacheKey) {
		cacheFile = file;
		this.cacheKey = cacheKey;
	}

	public void setMaxBitmapSize(int size) {
		// The size is given in dp and stored in pixels. For example, 200 at density 2 stores 400,
		// so nothing decoded is larger than 400 px on its longer side.
		maxBitmapSize = (int) (size * density2);
	}

	public interface OnDownloadListener {
		public void onDownloadSuccess(byte[] bytes, File file, String url);

		public void onDownloadFail(String message, String url);

		public void onDownloadStart();

		public void onProgress(int percent, int totalSize);
	}

	public interface OnDecodeListener {
		public void onSuccess(Bitmap bitmap, File file, String url);

		public void onFailure(File file, String url);

		public void onStart();
	}

	/**
	 * Decodes on a background thread and delivers the result on the UI thread. A cancelled
	 * AsyncTask skips onPostExecute, so a task replaced or cancelled through cancelTasks never
	 * sets its bitmap.
	 */
	private class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private File file;
		private byte[] data;

		public BitmapLoadTask() {
			file = null;
			data = null;
		}

		protected Bitmap doInBackground(Void... params) {
			return decodeImage(params);
		}

		protected void onPostExecute(Bitmap bitmap) {
			deliverResult(bitmap);
		}

		protected Bitmap decodeImage(Void[] params) {
			Bitmap bitmap = null;
			// The file takes priority, and the bytes are used only when no file was given.
			if (file != null) { // from file
				bitmap = decodeFromFile();
			} else { // from bytes
				bitmap = decodeFromBytes();
			}
			return bitmap;
		}

		protected void deliverResult(Bitmap bitmap) {
			// The field is cleared before the result is applied so a later loadLocalImage for the
			// same path starts a fresh decode.
			loadTask = null;
			if (bitmap != null) {
				if (UrlImageView.this != null) {
					setImageBitmap(bitmap);
					if (decodeListener != null) {
						decodeListener.onSuccess(bitmap, file, imageUrl);
					}
				}
			} else {

				if (UrlImageView.this != null) {
					if (failResId != -1) {
						setImageResource(failResId);
					}
					if (decodeListener != null) {
						decodeListener.onFailure(file, imageUrl);
					}
				}
			}
		}

		public void setSource(File file, byte[] data) {
			this.file = file;
			this.data = data;
		}

		public String getFilePath() {
			return file.getPath();
		}

		public Bitmap decodeFromBytes() {
			Bitmap bitmap = null;
			// With no limit the image is decoded once at full size; otherwise it is read once for
			// its bounds only and decoded again if needed.
			if (maxBitmapSize <= 0) { // no max limit
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int srcWidth = options.outWidth;
				int srcHeight = options.outHeight;
				if (srcWidth <= maxBitmapSize && srcHeight <= maxBitmapSize) { // no
																				// need
																				// scale
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} else {
					int sampleSize = -1;
					int desWidth = -1;
					int desHeight = -1;
					// The longer side sets the scale, and a square image takes the height branch.
					// The coarse sample size from ImageUtils.roundWithMode cuts decoding memory
					// before the exact resize.
					if (srcWidth > srcHeight) {
						float factor = srcWidth * 1.0f / maxBitmapSize;
						sampleSize = ImageUtils.roundWithMode(factor,
								4);
						desWidth = maxBitmapSize;
						// For example, with maxBitmapSize 400 and a 1600x1200 source, the factor
						// is 4.0, desWidth is 400 and desHeight is 400*1200/1600 = 300, which
						// keeps the aspect ratio.
						desHeight = (int) (1.0f * maxBitmapSize * srcHeight / srcWidth);
					} else {
						float factor = srcHeight * 1.0f / maxBitmapSize;
						sampleSize = ImageUtils.roundWithMode(factor,
								4);
						desHeight = maxBitmapSize;
						desWidth = (int) (1.0f * maxBitmapSize * srcWidth / srcHeight);
					}

					options.inSampleSize = sampleSize;
					options.inJustDecodeBounds = false;
					Bitmap temp = BitmapFactory.decodeByteArray(data, 0,
							data.length, options);
					if (temp != null) { // decode success
						bitmap = Bitmap.createScaledBitmap(temp, desWidth,
								desHeight, true);
						// createScaledBitmap can return the same instance when no resize is
						// needed, so the temporary bitmap is recycled only when a new one was
						// made.
						if (!temp.equals(bitmap)) { // recycle resource
							temp.recycle();
						}
					} else { // decode fail
						bitmap = null;
					}
				}
			}

			return bitmap;
		}

		/**
		 * Same steps as decodeFromBytes, but reads the file path for the bounds pass, the sampled
		 * pass and the unscaled pass.
		 */
		public Bitmap decodeFromFile() {
			Bitmap bitmap = null;
			if (maxBitmapSize <= 0) { // no max limit
				bitmap = BitmapFactory.decodeFile(file.getPath());
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), options);
				int srcWidth = options.outWidth;
				int srcHeight = options.outHeight;
				if (srcWidth <= maxBitmapSize && srcHeight <= maxBitmapSize) { // no
																				// need
																				// scale
					bitmap = BitmapFactory.decodeFile(file.getPath());
				} else {
					int sampleSize = -1;
					int desWidth = -1;
					int desHeight = -1;
					if (srcWidth > srcHeight) {
						float factor = srcWidth * 1.0f / maxBitmapSize;
						sampleSize = ImageUtils.roundWithMode(factor,
								4);
						desWidth = maxBitmapSize;
						desHeight = (int) (1.0f * maxBitmapSize * srcHeight / srcWidth);
					} else {
						float factor = srcHeight * 1.0f / maxBitmapSize;
						sampleSize = ImageUtils.roundWithMode(factor,
								4);
						desHeight = maxBitmapSize;
						desWidth = (int) (1.0f * maxBitmapSize * srcWidth / srcHeight);
					}

					options.inSampleSize = sampleSize;
					options.inJustDecodeBounds = false;
					Bitmap temp = BitmapFactory.decodeFile(file.getPath(),
							options);
					if (temp != null) { // decode success
						bitmap = Bitmap.createScaledBitmap(temp, desWidth,
								desHeight, true);
						if (!temp.equals(bitmap)) { // recycle resource
							temp.recycle();
						}
					} else { // decode fail
						bitmap = null;
					}
				}
			}

			return bitmap;
		}
	}

}
