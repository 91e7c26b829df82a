/*
 * Runs one HTTP exchange on an AsyncTask and reads the response as a string, a byte array, a file
 * or a bitmap. The request can be a GET with a query string, a POST with an url-encoded body, or a
 * multipart upload. Callers set the url, method, type and params, then call execute.
 * RequestTask.doInBackground picks the request form from method and the reader from type.
 * onPostExecute then checks the body for BossResult code 99003 before passing the result to the
 * matching on*Result hook, or to onError when the result is null. Progress is published as an
 * Integer array whose first element selects the download or upload form. All hooks are empty and
 * meant to be overridden.
 */
package com.brabefen.mrstudio.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brabefen.framework.util.BitmapUtil;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.BossResult;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class HttpTask {

	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = METHOD_GET + 1;
	public static final int METHOD_UPLOAD = METHOD_POST + 1;

	public static final int TYPE_STRING = 1;
	public static final int TYPE_BYTES = TYPE_STRING + 1;
	public static final int TYPE_FILE = TYPE_BYTES + 1;
	public static final int TYPE_BITMAP = TYPE_FILE + 1;

	public static final int MODE_UPLOAD = 1;
	public static final int MODE_DOWNLOAD = MODE_UPLOAD + 1;

	/**
	 * Private modes for execute(int). The no-argument execute always uses the thread-pool form.
	 */
	private static final int MODE_EXECUTE = 1;
	private static final int MODE_EXECUTE_ON_EXECUTOR = MODE_EXECUTE + 1;

	private final String lineEnd = "\r\n";
	private final String boundaryPrefix = "--";

	/**
	 * Created once in the constructor. An AsyncTask can run only once, so each HttpTask sends at
	 * most one request.
	 */
	private RequestTask task;
	/**
	 * Set by writeFilePart when a cancel is seen mid-file. doUpload checks it before starting the
	 * next file.
	 */
	private boolean aborted;

	private String url;
	private String errorMessage;
	private File saveDir;
	private String saveName;
	private Map<String, String> params;
	private Map<String, File> files;

	private int method = METHOD_GET;
	private int type = TYPE_STRING;
	private String charset = "UTF-8";
	/**
	 * Milliseconds, applied to both connect and read.
	 */
	private int timeout = 10000;
	/**
	 * Minimum milliseconds between progress callbacks while streaming. A final callback is always
	 * sent at the end.
	 */
	private int progressInterval = 300;
	/**
	 * Chunk size for readBytes, readToFile and writeFilePart. readString uses its own 1024-byte
	 * buffer.
	 */
	private int bufferSize = 1024;

	private CacheOptions cacheOptions;

	public HttpTask() {
		aborted = false;
		task = new RequestTask();
	}

	public void execute() {
		execute(MODE_EXECUTE_ON_EXECUTOR);
	}

	public void execute(int mode) {
		if (mode == MODE_EXECUTE) {
			task.execute();
		} else if (mode == MODE_EXECUTE_ON_EXECUTOR) {
			// The thread pool lets several tasks run at once instead of queueing on the serial
			// default executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			throw new RuntimeException("mode not exist");
		}

	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMethod(int method) {
		if (this.method == METHOD_GET || this.method == METHOD_POST
				|| this.method == METHOD_UPLOAD)
			this.method = method;
		else {
			throw new RuntimeException("method not exist");
		}
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setType(int type) {
		if (this.type == TYPE_STRING || this.type == TYPE_BYTES
				|| this.type == TYPE_FILE || this.type == TYPE_BITMAP)
			this.type = type;
		else {
			throw new RuntimeException("type not exist");
		}

	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setProgressInterval(int progressInterval) {
		this.progressInterval = progressInterval;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setCacheOptions(CacheOptions cacheOptions) {
		this.cacheOptions = cacheOptions;
	}

	public CacheOptions newCacheOptions() {
		return new CacheOptions();
	}

	public void setSaveFile(File saveDir, String saveName) {
		this.saveDir = saveDir;
		this.saveName = saveName;
	}

	/**
	 * Mutates the caller's map, so it must be modifiable. appCode is always added. The session
	 * token is captured now, not when the request is sent, and only when it is non-empty.
	 */
	public void setParams(Map<String, String> params) {
		params.put("appCode", "YOUR_APP_CODE");
		if (!TextUtils.isEmpty(UserSession.getInstance().getToken()))
			params.put("token", UserSession.getInstance().getToken());
		this.params = params;
	}

	public void setFiles(Map<String, File> files) {
		this.files = files;
	}

	public void cancel() {
		if (!isFinished()) {
			// cancel(true) interrupts the worker. The read and write loops also poll isCancelled
			// and stop early.
			task.cancel(true);
		}
	}

	public boolean isFinished() {
		// Reports true as soon as cancel has been requested, even if the background work is still
		// unwinding.
		return (task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * Controls the bitmap path. Null options decode at full size. cacheDir streams the body to
	 * cacheDir/fileName before decoding. imageDir re-encodes the decoded bitmap to
	 * imageDir/fileName using format and quality, which default to PNG at 100. The class is inner,
	 * so instances come from newCacheOptions on an HttpTask.
	 */
	public class CacheOptions {

		private BitmapFactory.Options options;

		private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		private int quality = 100;
		private File cacheDir;
		private File imageDir;
		private String fileName;

		public CacheOptions() {
		}

		public BitmapFactory.Options getOptions() {
			return options;
		}

		public void setOptions(BitmapFactory.Options options) {
			this.options = options;
		}

		public Bitmap.CompressFormat getFormat() {
			return format;
		}

		public void setFormat(Bitmap.CompressFormat format) {
			this.format = format;
		}

		public int getQuality() {
			return quality;
		}

		public void setQuality(int quality) {
			this.quality = quality;
		}

		public File getCacheDir() {
			return cacheDir;
		}

		public void setCacheDir(File cacheDir) {
			this.cacheDir = cacheDir;
		}

		public File getImageDir() {
			return imageDir;
		}

		public void setImageDir(File imageDir) {
			this.imageDir = imageDir;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

	}

	private class RequestTask extends AsyncTask<Void, Integer, Object> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before any network work starts.
			onStart();
		}

		@Override
		protected Object doInBackground(Void... params) {
			return dispatch(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			handleProgress(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result is the failure signal. The do* methods store the exception text in
			// errorMessage before returning null.
			if (result != null) {
				BossResult bossResult = null;
				// Every non-null result is cast to String for this check. For byte, file or bitmap
				// results the cast throws, the catch leaves bossResult null, and the result goes
				// straight to its hook.
				try {
					bossResult = new BossResult((String) result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bossResult != null && bossResult.getCode() == 99003) {
					onLoginExpired();
				} else {    // 未失效
					// Any type other than the first three is treated as a bitmap, matching
					// readResponse.
					if (type == TYPE_STRING) {
						onStringResult((String) result);
					} else if (type == TYPE_BYTES) {
						onBytesResult((byte[]) result);
					} else if (type == TYPE_FILE) {
						onFileResult((File) result);
					} else {
						onBitmapResult((Bitmap) result);
					}
				}
			} else {
				onError(errorMessage);
			}
		}

		/**
		 * Becomes true only once readToFile has created its output stream. This keeps onCancelled
		 * from deleting a file this task never wrote.
		 */
		private boolean fileOpened = false;

		@Override
		protected void onCancelled() {
			if (type == TYPE_FILE) {
				File file = new File(saveDir, saveName);
				if (fileOpened && file.exists()) {
					file.delete();
				}

			} else if (type == TYPE_BITMAP && cacheOptions != null) {
				File cacheDir = cacheOptions.getCacheDir();
				String fileName = cacheOptions.getFileName();
				File file = new File(cacheDir, fileName);
				if (fileOpened && file.exists()) {
					file.delete();
				}
			}
		}

		protected Object dispatch(Void... params) {
			Object result;
			if (method == METHOD_GET) {
				result = doGet();
			} else if (method == METHOD_POST) {
				result = doPost();
			} else {
				result = doUpload();
			}
			return result;
		}

		/**
		 * The layout is [mode, done, total] for downloads and [mode, done, total, fileIndex] for
		 * uploads, as built by the publishProgress calls below.
		 */
		protected void handleProgress(Integer... values) {
			int mode = values[0];
			int done = values[1];
			int total = values[2];
			if (mode == MODE_DOWNLOAD) {
				onProgress(done, total);
			} else {
				int index = values[3];
				onProgress(index, done, total);
			}
		}

		private Object doGet() {
			HttpURLConnection conn = null;
			try {
				String paramString = buildQueryString();
				if (paramString != null) {
					if (url.contains("?")) {
						url += "&" + paramString;
					} else {
						url += "?" + paramString;
					}

				}
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setUseCaches(false);
				// HttpURLConnection throws here for error statuses, which makes the task return
				// null with that exception's message.
				InputStream is = conn.getInputStream();
				// getContentLength returns -1 when the server sends no length, and that value
				// flows into the progress totals.
				Object result = readResponse(is, conn.getContentLength());
				is.close();
				return result;
			} catch (Exception e) {
				errorMessage = e.getMessage();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private Object doPost() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setUseCaches(false);
				// The params are sent as an url-encoded body. When none are non-empty, the POST is
				// sent with no body.
				String paramString = buildQueryString();
				if (paramString != null) {
					// A chunk length of 0 selects the default. The body is streamed instead of
					// being buffered to compute a length.
					conn.setChunkedStreamingMode(0);
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					os.write(paramString.getBytes(charset));
					os.flush();
					os.close();
				}

				InputStream is = conn.getInputStream();
				Object result = readResponse(is, conn.getContentLength());
				is.close();
				return result;
			} catch (Exception e) {
				errorMessage = e.getMessage();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		/**
		 * 执行文件上传
		 */
		private Object doUpload() {
			HttpURLConnection conn = null;
			try {
				// A fresh random boundary is made per request. It is used in the header and in
				// every part delimiter.
				String boundary = UUID.randomUUID().toString();
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setUseCaches(false);
				conn.setChunkedStreamingMode(0);
				conn.setDoOutput(true);

				String requestContentType = "multipart/form-data" + ";charset="
						+ charset + ";boundary=" + boundary;
				conn.setRequestProperty("Content-Type", requestContentType);
				OutputStream os = conn.getOutputStream();

				// Text params are written first, then one part per file in the files map's
				// iteration order. index counts from 0 and identifies the file in upload progress.
				String multipartParams = buildMultipartParams(boundary);
				if (multipartParams != null) {
					byte[] paramBuffers = multipartParams.getBytes(charset);
					os.write(paramBuffers);
				}
				int index = 0;
				if (files != null && files.size() > 0) {
					Iterator<String> iterator = files.keySet().iterator();
					while (iterator.hasNext()) {
						// writeFilePart returns normally when cancelled and only sets aborted, so
						// this check stops the loop before the next file.
						if (aborted) {
							return null;
						}
						String key = (String) iterator.next();
						File f = files.get(key);
						writeFilePart(index, key, f, boundary, os);
						++index;
					}
				}
				// The closing delimiter "--boundary--\r\n" is written only when at least one part
				// was written.
				if (multipartParams != null
						|| (files != null && files.size() > 0)) {
					String endString = boundaryPrefix + boundary
							+ boundaryPrefix + lineEnd;
					byte[] endBuffers = endString.getBytes(charset);
					os.write(endBuffers);
					os.flush();
					os.close();
				}

				InputStream is = conn.getInputStream();
				Object result = readResponse(is, conn.getContentLength());
				is.close();
				return result;
			} catch (Exception e) {
				errorMessage = e.getMessage();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		/**
		 * Writes one part: "--boundary", a Content-Disposition line with the field name and file
		 * name, an octet-stream Content-Type line, a blank line, the raw bytes, and a trailing
		 * CRLF.
		 */
		private void writeFilePart(int index, String key, File f,
								   String boundary, OutputStream os)
				throws UnsupportedEncodingException, IOException {
			FileInputStream fis = null;
			try {
				long temps = System.currentTimeMillis();
				long tempe;

				String beginString = boundaryPrefix + boundary + lineEnd;
				String fileDescribe = "Content-Disposition:" + "form-data;"
						+ "name=\"" + key + "\";" + "filename=\"" + f.getName()
						+ "\"" + lineEnd;
				String fileContentType = "Content-Type:"
						+ "application/octet-stream" + lineEnd;
				String headStrings = beginString + fileDescribe
						+ fileContentType + lineEnd;
				byte[] headBuffers = headStrings.getBytes(charset);
				os.write(headBuffers);

				// The progress total is the file length narrowed to int.
				int fileSize = (int) f.length();
				fis = new FileInputStream(f);
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				int done = 0;
				while ((length = fis.read(buffer)) != -1) {
					if (isCancelled()) {
						aborted = true;
						return;
					}
					done += length;
					tempe = System.currentTimeMillis();
					os.write(buffer, 0, length);
					// 回调,通知当前上传进度
					if (tempe - temps >= progressInterval) {
						// With the default 300 ms interval and chunks every 100 ms, roughly every
						// third chunk produces a callback.
						publishProgress(MODE_UPLOAD, done, fileSize, index);
						temps = tempe;
					}
				}
				// The closing callback always reports the final byte count, even if the last
				// throttled one was recent.
				publishProgress(MODE_UPLOAD, done, fileSize, index);
				byte[] lineEndBuffers = lineEnd.getBytes(charset);
				os.write(lineEndBuffers);
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		}

		private Object readResponse(InputStream is, int contentLength)
				throws IOException {
			Object object;
			if (type == TYPE_STRING) {
				object = readString(is);
			} else if (type == TYPE_BYTES) {
				object = readBytes(is, contentLength);
			} else if (type == TYPE_FILE) {
				object = readToFile(is, contentLength, saveDir, saveName);
			} else {
				object = readBitmap(is, contentLength);
			}
			return object;
		}

		/**
		 * The whole body is collected before decoding with charset, so a multibyte character split
		 * across two reads still decodes correctly. Returns null if cancelled partway.
		 */
		private String readString(InputStream is) throws IOException {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			String resultString = null;
			{
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = is.read(buffer)) != -1) {
					if (isCancelled()) {
						os.close();
						return resultString;
					}
					os.write(buffer, 0, length);
				}
				os.flush();
				byte[] data = os.toByteArray();
				resultString = new String(data, charset);
				os.close();
				return resultString;
			}
		}

		private byte[] readBytes(InputStream is, int contentLength)
				throws IOException {
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			long tempe;
			long temps = System.currentTimeMillis();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] data = null;
			int done = 0;
			while ((length = is.read(buffer)) != -1) {
				// A cancelled read returns null, which is the same signal as a failure.
				if (isCancelled()) {
					os.close();
					return data;
				}
				done += length;
				tempe = System.currentTimeMillis();
				os.write(buffer, 0, length);
				// 回调,通知当前下载进度
				if (tempe - temps >= progressInterval) {
					publishProgress(MODE_DOWNLOAD, done, contentLength);
					temps = tempe;
				}
			}
			// The final callback reports contentLength for both values, so it is -1/-1 when the
			// server sent no length even though intermediate callbacks reported the bytes done.
			publishProgress(MODE_DOWNLOAD, contentLength, contentLength);
			os.flush();
			data = os.toByteArray();
			os.close();
			return data;

		}

		/**
		 * 读取数据并保存到文件
		 *
		 * @param is
		 * @param contentLength
		 * @param dir           文件目录
		 * @param fileName      文件名
		 * @throws IOException
		 */
		private File readToFile(InputStream is, int contentLength, File dir,
								String fileName) throws IOException {
			// f is never assigned, so a cancelled read returns null. onCancelled then deletes the
			// partial file.
			File file = null;
			FileOutputStream os = null;
			File f = null;
			try {
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				int done = 0;
				long tempe;
				long temps = System.currentTimeMillis();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				file = new File(dir, fileName);
				// Overwrites any existing file of the same name.
				os = new FileOutputStream(file);
				// Set only after the stream opened, so onCancelled deletes only files this task
				// created or truncated.
				fileOpened = true;
				while ((length = is.read(buffer)) != -1) {
					if (isCancelled()) {
						return f;
					}
					done += length;
					tempe = System.currentTimeMillis();
					os.write(buffer, 0, length);
					// 回调,通知当前下载进度
					if (tempe - temps >= progressInterval) {
						publishProgress(MODE_DOWNLOAD, done, contentLength);
						temps = tempe;
					}
				}
				publishProgress(MODE_DOWNLOAD, contentLength,
						contentLength);
				os.flush();
				return file;
			} finally {
				if (os != null) {
					os.close();
				}
			}
		}

		private Bitmap readBitmap(InputStream is, int contentLength)
				throws IOException {

			Bitmap bitmap = null;
			// Without cache options the body is decoded in memory at full size.
			if (cacheOptions == null) {
				byte[] data = readBytes(is, contentLength);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			} else {
				android.graphics.BitmapFactory.Options options;
				Bitmap.CompressFormat format;
				int quality;
				File cacheDir;
				File imageDir;
				String fileName;
				BufferedOutputStream bos = null;
				File file;
				options = cacheOptions.getOptions();
				format = cacheOptions.getFormat();
				quality = cacheOptions.getQuality();
				cacheDir = cacheOptions.getCacheDir();
				imageDir = cacheOptions.getImageDir();
				fileName = cacheOptions.getFileName();
				try {
					if (cacheDir != null) {
						// Streaming to disk first lets BitmapUtil decode a scaled copy from the
						// file when options are given.
						file = readToFile(is, contentLength, cacheDir, fileName);
						if (file != null) {
							if (options != null) {
								bitmap = BitmapUtil.decodeScaledFile(file, options);
							} else {
								bitmap = BitmapFactory.decodeFile(file
										.getPath());
							}
						}

					} else {
						byte[] data = readBytes(is, contentLength);
						if (data != null) {
							if (options != null) {
								bitmap = BitmapUtil.decodeScaledBytes(data, options);
							} else {
								bitmap = BitmapFactory.decodeByteArray(data, 0,
										data.length);
							}
						}
					}
					// If decoding fails and returns null, nothing is saved. The null result then
					// reaches onError, usually with a null message.
					if (imageDir != null && bitmap != null) {
						if (!imageDir.exists()) {
							imageDir.mkdirs();
						}
						bos = new BufferedOutputStream(
								new FileOutputStream(new File(imageDir,
										fileName)));
						bitmap.compress(format, quality, bos);
						bos.flush();
					}
				} finally {
					if (bos != null) {
						bos.close();
					}
				}

			}
			return bitmap;

		}

		/**
		 * Joins the non-empty params as key=value with "&", in map iteration order. Values are
		 * url-encoded with charset and keys are not. For example, {hostId=42} gives "hostId=42".
		 * Returns null when params is null or every value is empty.
		 */
		private String buildQueryString()
				throws UnsupportedEncodingException {
			String queryString = null;
			if (params == null) {
				queryString = null;
			} else {
				StringBuilder sb = new StringBuilder();
				String key;
				String v;
				Iterator<String> iterator = params.keySet().iterator();

				while (iterator.hasNext()) {
					key = iterator.next();
					v = params.get(key);
					if (StringUtils.isEmpty(v)) {
						continue;
					} else {
						if (iterator.hasNext()) {
							sb.append(key + "=" + URLEncoder.encode(v, charset)
									+ "&");
						} else {
							sb.append(key + "=" + URLEncoder.encode(v, charset));
						}
					}
				}
				if (sb.length() == 0) {
					queryString = null;
				} else {
					queryString = sb.toString();
				}
			}

			return queryString;
		}

		/**
		 * Builds one form part per non-empty param. Each part has a Content-Disposition line, an
		 * url-encoded Content-Type line, a blank line, then the url-encoded value and CRLF.
		 * doUpload adds the closing delimiter. Returns null when nothing qualifies.
		 */
		private String buildMultipartParams(String boundary)
				throws UnsupportedEncodingException {
			String multipartParams;
			if (params == null) {
				multipartParams = null;
			} else {
				StringBuilder sb = new StringBuilder();
				String key;
				String v;
				Iterator<String> iterator = params.keySet().iterator();
				while (iterator.hasNext()) {
					key = iterator.next();
					v = params.get(key);
					if (StringUtils.isEmpty(v)) {
						continue;
					} else {
						sb.append(boundaryPrefix + boundary + lineEnd);
						sb.append("Content-Disposition:" + "form-data;" + "name=\""
								+ key + "\"" + lineEnd);
						sb.append("Content-Type:" + "application/x-www-form-urlencoded"
								+ ";" + "charset=" + charset + lineEnd + lineEnd);
						sb.append(URLEncoder.encode(v, charset) + lineEnd);
					}
				}

				if (sb.length() == 0) {
					multipartParams = null;
				} else {
					multipartParams = sb.toString();
				}

			}
			return multipartParams;
		}

	}

	protected void onStart() {
	}

	/**
	 * Called instead of any result hook when a string body carries BossResult code 99003.
	 */
	protected void onLoginExpired() {
	}

	// 不用上传时,回调
	protected void onProgress(int done, int total) {
	}

	// 需要上传文件时,回调
	protected void onProgress(int index, int done, int total) {
	}

	protected void onStringResult(String result) {
	}

	protected void onBytesResult(byte[] result) {
	}

	protected void onFileResult(File file) {
	}

	protected void onBitmapResult(Bitmap bitmap) {
	}

	/**
	 * Receives errorMessage, which is null when failure came from a null decode or a cancelled
	 * read rather than an exception.
	 */
	protected void onError(String message) {
	}

}
