/*
 * Runs one HTTP request for each call to execute, on an AsyncTask, and passes the outcome to
 * overridable callbacks. Callers set the URL, method, parameters, files and result type on the
 * instance first. The worker then builds a GET query, a urlencoded POST body or a multipart body,
 * and reads a 200 response as a string, byte array, file or bitmap, publishing progress at a
 * limited rate. The configuration fields are shared between the caller and the running task.
 * errorMessage carries the failure text from the worker thread to onPostExecute.
 */
package com.brabefen.mrstudio.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.framework.util.BitmapUtil;
import com.brabefen.framework.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class HttpRequest {
	private String url = null;
	private int method = METHOD_GET;
	private int resultType = RESULT_STRING;
	private String charset = "UTF-8";
	/**
	 * Applied separately as the connect timeout and as the read timeout of each connection.
	 */
	private int timeoutMillis = 8000;
	/**
	 * Sets the minimum gap between progress reports during uploads and downloads; a final report
	 * follows each transfer that completes.
	 */
	private int progressIntervalMillis = 300;
	/**
	 * Sets the chunk size for the byte, file, bitmap and upload loops; readString keeps its own
	 * 1024-byte buffer.
	 */
	private int bufferSize = 1024;

	private ResultOptions imageOptions = null;
	private File saveDir = null;
	private String saveName = null;

	private Map<String, String> params = null;
	private Map<String, File> files = null;
	/**
	 * Written on the worker thread and read in onPostExecute when the result is null. It holds
	 * either an exception message or, for a non-200 status, JSON such as
	 * {"code":404,"message":"Not Found"}.
	 */
	private String errorMessage = null;
	private boolean cancelled = false;

	private static final String BOUNDARY_PREFIX = "--";
	private static final String LINE_END = "\r\n";

	/**
	 * Sent as the first progress value so onProgressUpdate can tell upload reports, which carry a
	 * fourth value with the file index, from download reports.
	 */
	private static final int PROGRESS_UPLOAD = 1;
	private static final int PROGRESS_DOWNLOAD = 2;

	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;
	public static final int METHOD_MULTIPART = 3;

	public static final int RESULT_STRING = 1;
	public static final int RESULT_BYTES = 2;
	public static final int RESULT_FILE = 3;
	public static final int RESULT_BITMAP = 4;

	/**
	 * EXECUTE_DEFAULT uses AsyncTask.execute, which runs tasks one after another on the shared
	 * serial executor. EXECUTE_THREAD_POOL lets this request run alongside other tasks.
	 */
	public static final int EXECUTE_DEFAULT = 1;
	public static final int EXECUTE_THREAD_POOL = 2;

	/**
	 * Compared with the code parsed from the response string in onPostExecute; a match sends
	 * control to onAuthExpired instead of any result callback.
	 */
	public static final int SUCCESS_CODE = 99003;

	/**
	 * A new instance is made for each execute call. It reads the outer configuration fields while
	 * it runs, so changing them mid-request changes what both the worker and onPostExecute see.
	 */
	private class RequestTask extends AsyncTask<Void, Integer, Object> {
		@Override
		protected void onPreExecute() {
			onStart();
		}

		@Override
		protected Object doInBackground(Void... voids) {
			Object result = null;
			if (method == METHOD_GET) {
				result = doGet();
			} else if (method == METHOD_POST) {
				result = doPost();
			} else if (method == METHOD_MULTIPART) {
				result = doMultipart();
			} else {
				// Leaving result null makes onPostExecute report this message through onFailure.
				errorMessage = "no such method: " + method;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Values arrive in publishProgress order: type, current size, total size and, for
			// uploads only, the file index.
			int type = values[0];
			int currentSize = values[1];
			int totalSize = values[2];

			if (type == PROGRESS_DOWNLOAD) {
				onProgress(currentSize, totalSize);
			} else if (type == PROGRESS_UPLOAD) {
				int index = values[3];
				onFileProgress(index, currentSize, totalSize);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// 正常
			if (result != null) {
				// For non-string result types the cast throws inside the try, as does a string
				// BossResult cannot parse, so bossResult stays null and the result is dispatched
				// by type below.
				BossResult bossResult = null;
				try {
					bossResult = new BossResult((String) result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bossResult != null && bossResult.getCode() == SUCCESS_CODE) { //登录凭证过期
					onAuthExpired();
				} else {
					// resultType is read again at delivery time, so it must still match the type
					// the worker produced, or the cast below throws.
					if (resultType == RESULT_STRING) {
						onStringResult((String) result);
					} else if (resultType == RESULT_BYTES) {
						onBytesResult((byte[]) result);
					} else if (resultType == RESULT_FILE) {
						onFileResult((File) result);
					} else if (resultType == RESULT_BITMAP) {
						onBitmapResult((Bitmap) result);
					} else {
						onFailure("no such result type: " + resultType);
					}
				}
			}
			// 异常
			else {
				// A null result arrives here after a non-200 status, an exception, an unknown
				// method or result type, or a failed bitmap decode.
				onFailure(errorMessage);
			}
		}

		/**
		 * Set by saveToFile once it has created the output file, so onCancelled deletes only a
		 * file that this task opened.
		 */
		private boolean fileOpened = false;

		/**
		 * AsyncTask calls this instead of onPostExecute once cancel has been requested, so no
		 * result or failure callback fires for a cancelled request.
		 */
		@Override
		protected void onCancelled() {
			// This removes the partially written download, once this task has opened it. For bitmaps, only the originalDir copy
			// is deleted, not the compressedDir copy.
			if (resultType == RESULT_FILE) {
				File file = new File(saveDir, saveName);
				if (fileOpened && file.exists()) file.delete();
			} else if (resultType == RESULT_BITMAP) {
				if (imageOptions != null) {
					File orgDir = imageOptions.getOriginalDir();
					String fileName = imageOptions.getFileName();
					File file = new File(orgDir, fileName);
					if (fileOpened && file.exists()) file.delete();
				}
			}
		}

		// GET请获取网络结果
		private Object doGet() {
			Object result = null;

			// 发送请求
			HttpURLConnection conn = null;
			try {
				// 获取url参数
				String params = buildQueryString();
				String fullUrl = url;
				// The query is joined with "&" when the URL already has one, so a URL ending in
				// ?x=1 with params b=2 ends in ?x=1&b=2.
				if (params != null) {
					if (fullUrl.contains("?")) {
						fullUrl += ("&" + params);
					} else {
						fullUrl += ("?" + params);
					}
				}

				URL urlObj = new URL(fullUrl);
				// No request method is set, so HttpURLConnection uses its default of GET.
				conn = (HttpURLConnection) urlObj.openConnection();
				conn.setConnectTimeout(timeoutMillis);
				conn.setReadTimeout(timeoutMillis);
				conn.setUseCaches(false);

				// 接收结果
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream input = conn.getInputStream();
					// getContentLength returns -1 when the server sends no length, and that value
					// becomes the total in progress reports.
					int contentLen = conn.getContentLength();
					result = readResponse(input, contentLen);
					input.close();
				} else {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("code", code);
					jsonObj.put("message", conn.getResponseMessage());
					errorMessage = jsonObj.toString();
				}
			} catch (Exception e) {
				errorMessage = e.getMessage();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return result;
		}

		// POST请求获取网络结果
		private Object doPost() {
			Object result = null;

			// 建立连接
			HttpURLConnection conn = null;
			try {
				URL urlObj = new URL(url);
				conn = (HttpURLConnection) urlObj.openConnection();
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(timeoutMillis);
				conn.setReadTimeout(timeoutMillis);
				conn.setUseCaches(false);

				// 发送数据
				String params = buildQueryString();
				if (params != null) {
					// Chunk size 0 selects the default chunk length, so the body is streamed
					// without computing Content-Length. setDoOutput must come before
					// getOutputStream. Without any params, no body is written.
					conn.setChunkedStreamingMode(0);
					conn.setDoOutput(true);
					OutputStream output = conn.getOutputStream();
					output.write(params.getBytes(charset));
					output.flush();
					output.close();
				}

				// 接收结果
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream input = conn.getInputStream();
					int contentLen = conn.getContentLength();
					result = readResponse(input, contentLen);
					input.close();
				} else {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("code", code);
					jsonObj.put("message", conn.getResponseMessage());
					errorMessage = jsonObj.toString();
				}
			} catch (Exception e) {
				errorMessage = e.getMessage();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		// 分块发送请求获取网络结果
		private Object doMultipart() {
			Object result = null;

			// 建立连接
			HttpURLConnection conn = null;
			try {
				// A random UUID serves as the multipart boundary, which makes a clash with
				// parameter or file bytes unlikely.
				String boundary = UUID.randomUUID().toString();

				URL urlObj = new URL(url);
				conn = (HttpURLConnection) urlObj.openConnection();
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(timeoutMillis);
				conn.setReadTimeout(timeoutMillis);
				conn.setUseCaches(false);
				// Streaming is configured before getOutputStream, because file bytes go straight
				// to the connection instead of being buffered.
				conn.setChunkedStreamingMode(0);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data;" +
						"charset=" + charset + ";" + "boundary=" + boundary);

				OutputStream output = conn.getOutputStream();

				// 发送参数
				String mParams = buildMultipartParams(boundary);
				// Parameter parts are written before any file part.
				if (mParams != null) {
					output.write(mParams.getBytes(charset));
				}

				// 发送文件
				int index = 0;
				if (files != null && files.size() > 0) {
					Iterator<String> keys = files.keySet().iterator();
					while (keys.hasNext()) {
						// writeFilePart stops early when this task is cancelled mid-file.
						// Returning here skips the remaining files, and the finally block still
						// disconnects.
						if (isCancelled()) return null;
						String key = keys.next();
						File file = files.get(key);
						// index counts files in the map's iteration order and is passed to
						// onFileProgress so listeners can tell the files apart.
						writeFilePart(index, key, file, boundary, output);
						index += 1;
					}
				}

				// The closing "--boundary--" line is written only when at least one part was sent;
				// with neither params nor files, no body bytes are written.
				if (mParams != null || (files != null && files.size() > 0)) {
					StringBuilder endBuffer = new StringBuilder();
					endBuffer.append(BOUNDARY_PREFIX + boundary + BOUNDARY_PREFIX + LINE_END);
					output.write(endBuffer.toString().getBytes(charset));
					output.flush();
					output.close();
				}

				// 接收结果
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					int len = conn.getContentLength();
					result = readResponse(is, len);
					is.close();
				}
				// 异常
				else {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("code", code);
					jsonObj.put("message", conn.getResponseMessage());
					errorMessage = jsonObj.toString();
				}
			} catch (Exception e) {
				errorMessage = e.getMessage();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return result;
		}

		// 写入文件参数
		private void writeFilePart(int index, String key, File file,
								   String boundary, OutputStream output)
				throws Exception {
			InputStream input = null;
			try {
				// 参数表头
				StringBuilder headBuffer = new StringBuilder();
				// Each file part is a boundary line, a Content-Disposition line with the field and
				// file names, an octet-stream type, a blank line, the raw bytes and a trailing
				// CRLF.
				headBuffer.append(BOUNDARY_PREFIX + boundary + LINE_END);
				headBuffer.append("Content-Disposition:form-data;name=\"" + key + "\";filename=\""
						+ file.getName() + "\"" + LINE_END);
				headBuffer.append("Content-Type:application/octet-stream");
				headBuffer.append(LINE_END);
				headBuffer.append(LINE_END);
				output.write(headBuffer.toString().getBytes(charset));

				// 文件数据
				byte[] buffer = new byte[bufferSize];
				int readLen = -1;
				int progress = 0;
				int totalSize = (int) file.length();
				long startTime = System.currentTimeMillis();
				long endTime = System.currentTimeMillis();

				input = new FileInputStream(file);
				while ((readLen = input.read(buffer)) != -1) {
					// On cancellation this returns before writing the trailing CRLF, and
					// doMultipart checks isCancelled before the next file and stops.
					if (isCancelled()) {
						cancelled = true;
						return;
					} else {
						output.write(buffer, 0, readLen);
						progress += readLen;

						endTime = System.currentTimeMillis();
						// With the 300 ms default, an upload that takes 3 s yields about ten
						// interim reports plus the final one.
						if ((endTime - startTime) >= progressIntervalMillis) {
							publishProgress(PROGRESS_UPLOAD, progress, totalSize, index);
							startTime = endTime;
						}
					}
				}
				// The final report gives the listener the full byte count even when the last
				// interval was shorter than progressIntervalMillis.
				publishProgress(PROGRESS_UPLOAD, progress, totalSize, index);

				// 数据尾
				output.write(LINE_END.getBytes(charset));
			} finally {
				if (input != null) {
					input.close();
					input = null;
				}
			}
		}

		/**
		 * totalSize is used only for progress and may be -1.
		 */
		private Object readResponse(InputStream input, int totalSize) throws Exception {
			Object result = null;
			if (resultType == RESULT_STRING) {
				result = readString(input);
			} else if (resultType == RESULT_BYTES) {
				result = readBytes(input, totalSize);
			} else if (resultType == RESULT_FILE) {
				result = saveToFile(input, totalSize, saveDir, saveName);
			} else if (resultType == RESULT_BITMAP) {
				result = readBitmap(input, totalSize);
			} else {
				errorMessage = "no such result type: " + resultType;
			}
			return result;
		}

		// 读取字符串
		private String readString(InputStream is) throws Exception {
			String result = null;
			ByteArrayOutputStream bos = null;
			try {
				byte[] buffer = new byte[1024];
				int readLen = -1;

				bos = new ByteArrayOutputStream();
				// No progress is published here. The text is decoded once the whole body is in
				// memory, so multibyte characters split across reads still decode correctly.
				while ((readLen = is.read(buffer)) != -1) {
					if (isCancelled()) {
						return null;
					} else {
						bos.write(buffer, 0, readLen);
					}
				}
				bos.flush();
				byte[] bytes = bos.toByteArray();
				result = new String(bytes, charset);
			} finally {
				if (bos != null) {
					bos.close();
					bos = null;
				}
			}
			return result;
		}

		// 读取byte数组
		private byte[] readBytes(InputStream is, int totalSize) throws Exception {
			ByteArrayOutputStream bos = null;
			try {
				byte[] buffer = new byte[bufferSize];
				int readLen = -1;
				int progress = 0;
				long startTime = System.currentTimeMillis();
				long endTime = System.currentTimeMillis();
				bos = new ByteArrayOutputStream();
				while ((readLen = is.read(buffer)) != -1) {
					if (isCancelled()) {
						return null;
					} else {
						bos.write(buffer, 0, readLen);
						progress += readLen;
						endTime = System.currentTimeMillis();
						if ((endTime - startTime) >= progressIntervalMillis) {
							publishProgress(PROGRESS_DOWNLOAD, progress, totalSize);
							startTime = endTime;
						}
					}
				}
				// Reports totalSize as both current and total, so the last report reads as
				// complete; with an unknown length both values are -1.
				publishProgress(PROGRESS_DOWNLOAD, totalSize, totalSize);
				bos.flush();
				return bos.toByteArray();
			} finally {
				if (bos != null) {
					bos.close();
					bos = null;
				}
			}
		}

		// 读取到文件
		private File saveToFile(InputStream is, int totalSize, File dir, String name) throws Exception {
			FileOutputStream fos = null;
			try {
				byte[] buffer = new byte[bufferSize];
				int readLen = -1;
				int progress = 0;
				long startTime = System.currentTimeMillis();
				long endTime = System.currentTimeMillis();
				// The result of mkdirs is not checked, so a directory that cannot be created shows
				// up as an exception from FileOutputStream.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, name);
				// FileOutputStream truncates any existing file with the same name.
				fos = new FileOutputStream(file);
				fileOpened = true;
				while ((readLen = is.read(buffer)) != -1) {
					if (isCancelled()) {
						// The partial file is left in place here; onCancelled deletes it using
						// saveDir and saveName, or originalDir and fileName for bitmaps.
						return null;
					} else {
						fos.write(buffer, 0, readLen);
						progress += readLen;
						endTime = System.currentTimeMillis();
						if ((endTime - startTime) >= progressIntervalMillis) {
							publishProgress(PROGRESS_DOWNLOAD, progress, totalSize);
							startTime = endTime;
						}
					}
				}
				publishProgress(PROGRESS_DOWNLOAD, totalSize, totalSize);
				fos.flush();
				return file;
			} finally {
				if (fos != null) {
					fos.close();
					fos = null;
				}
			}
		}

		private Bitmap readBitmap(InputStream input, int totalSize) throws Exception {
			Bitmap result = null;
			byte[] data = null;
			BufferedOutputStream bos = null;
			try {
				// Without options, the whole body is kept in memory and decoded at full size.
				if (imageOptions == null) {
					data = readBytes(input, totalSize);
					if (data != null) {
						result = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} else {
					BitmapFactory.Options options = imageOptions.getDecodeOptions();
					Bitmap.CompressFormat fomat = imageOptions.getFormat();
					int quality = imageOptions.getQuality();
					File orgDir = imageOptions.getOriginalDir();
					File cpsDir = imageOptions.getCompressedDir();
					String fileName = imageOptions.getFileName();
					// With originalDir set, the raw download is saved there under fileName and
					// decoded from disk; otherwise it is decoded from bytes in memory. Null decode
					// options mean a plain decode, and non-null ones go to BitmapUtil.
					if (orgDir != null) {
						File file = saveToFile(input, totalSize, orgDir, fileName);
						if (file != null) {
							if (options == null) {
								result = BitmapFactory.decodeFile(file.getPath());
							} else {
								result = BitmapUtil.decodeScaledFile(file, options);
							}
						}
					} else {
						data = readBytes(input, totalSize);
						if (data != null) {
							if (options == null) {
								result = BitmapFactory.decodeByteArray(data, 0, data.length);
							} else {
								result = BitmapUtil.decodeScaledBytes(data, options);
							}
						}
					}
					// The decoded bitmap is re-encoded with the chosen format and quality into
					// compressedDir under the same fileName; the defaults give PNG at quality 100.
					if (cpsDir != null && result != null) {
						if (!cpsDir.exists()) cpsDir.mkdirs();
						bos = new BufferedOutputStream(new FileOutputStream(new File(cpsDir, fileName)));
						result.compress(fomat, quality, bos);
						bos.flush();
					}
				}
				// A null result here means a read was cancelled or decoding failed; the message
				// reaches onFailure through onPostExecute.
				if (result == null) {
					errorMessage = "bitmap scale error";
				}
			} finally {
				if (bos != null) {
					bos.close();
					bos = null;
				}
			}
			return result;
		}

		// 建立URL参数字符窜
		private String buildQueryString() throws Exception {
			// Keys are appended as they are, values are URL-encoded and empty values are skipped,
			// so {a="1", b="x y"} gives "a=1&b=x+y" in the map's iteration order. Null means no
			// params or no pairs, and callers use it to skip the query or body.
			String query = null;
			if (params == null) {
				return query;
			} else {
				StringBuilder buffer = new StringBuilder();
				Iterator<String> keys = params.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = params.get(key);
					if (!StringUtils.isEmpty(value)) {
						if (keys.hasNext()) {
							buffer.append(key + "=" + URLEncoder.encode(value, charset) + "&");
						} else {
							buffer.append(key + "=" + URLEncoder.encode(value, charset));
						}
					}
				}
				query = buffer.length() == 0 ? null : buffer.toString();
			}
			return query;
		}

		// 建立Multipart参数字符串
		private String buildMultipartParams(String boundary) throws Exception {
			String params = null;
			// HttpRequest.this is needed because the local variable params shadows the field.
			if (HttpRequest.this.params == null) {
				return params;
			} else {
				StringBuilder buffer = new StringBuilder();
				Iterator<String> keys = HttpRequest.this.params.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = HttpRequest.this.params.get(key);
					// Each non-empty value becomes its own part, URL-encoded to match the declared
					// content type.
					if (!StringUtils.isEmpty(value)) {
						buffer.append(BOUNDARY_PREFIX + boundary + LINE_END);
						buffer.append("Content-Disposition:form-data;name=\"" + key + "\"" + LINE_END);
						buffer.append("Content-Type:application/x-www-form-urlencoded;charset=" + charset + LINE_END);
						buffer.append(LINE_END);
						buffer.append(URLEncoder.encode(value, charset) + LINE_END);
					}
				}
				params = buffer.length() == 0 ? null : buffer.toString();
			}
			return params;
		}
	}

	// 开始执行请求(默认線程池执行)
	public void executeAsync() {
		execute(EXECUTE_THREAD_POOL);
	}

	// 开始执行请求
	public void execute(int mode) {
		// Cancelling first keeps at most one live task per instance; a second execute aborts the
		// running request, whose onCancelled runs instead of its callbacks.
		cancelTask();
		task = new RequestTask();
		if (mode == EXECUTE_DEFAULT) {
			task.execute();
		} else if (mode == EXECUTE_THREAD_POOL) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public void setTimeout(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	public void setProgressInterval(int progressIntervalMillis) {
		this.progressIntervalMillis = progressIntervalMillis;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setImageOptions(ResultOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	public ResultOptions newImageOptions() {
		return new ResultOptions();
	}

	public void setSaveTarget(File dir, String name) {
		this.saveDir = dir;
		this.saveName = name;
	}

	public void setParams(Map<String, String> params) {
		// Adds appCode, and token when the session has one, to the caller's own map, so that map
		// must be non-null and mutable, and it keeps these entries afterwards.
		params.put("appCode","com.brabefen.ahstudio");
		if(!TextUtils.isEmpty(UserSession.getInstance().getToken()))
			params.put("token",UserSession.getInstance().getToken());
		this.params = params;
	}

	public void setFiles(Map<String, File> files) {
		this.files = files;
	}

	/**
	 * Only a pending or running task is cancelled; cancel(true) also interrupts the worker thread.
	 */
	public void cancelTask() {
		if (!isFinished()) {
			task.cancel(true);
			task = null;
		}
	}

	public boolean isFinished() {
		// Also true when no request has been started yet.
		return task == null || task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED;
	}

	private RequestTask task = null;

	/**
	 * A non-static inner class, so instances come from newImageOptions on an HttpRequest.
	 * originalDir and fileName decide where the raw download is saved. Format and quality apply
	 * only when compressedDir is set.
	 */
	public class ResultOptions {
		private BitmapFactory.Options decodeOptions = null;
		private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		private int quality = 100;
		private File originalDir = null;
		private File compressedDir = null;
		private String fileName = null;

		public BitmapFactory.Options getDecodeOptions() {
			return decodeOptions;
		}

		public void setDecodeOptions(BitmapFactory.Options options) {
			this.decodeOptions = options;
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

		public File getOriginalDir() {
			return originalDir;
		}

		public void setOriginalDir(File originalDir) {
			this.originalDir = originalDir;
		}

		public File getCompressedDir() {
			return compressedDir;
		}

		public void setCompressedDir(File compressedDir) {
			this.compressedDir = compressedDir;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String name) {
			this.fileName = name;
		}
	}

	/**
	 * The hooks are empty; subclasses override the ones they need. onStart runs from onPreExecute,
	 * and the others run from onProgressUpdate or onPostExecute.
	 */
	protected void onStart(){};

	protected void onProgress(int currentSize, int totalSize) {}

	protected void onFileProgress(int index, int currentSize, int totalSize) {}

	protected void onStringResult(String result) {}

	protected void onBytesResult(byte[] bytes) {}

	protected void onFileResult(File file) {}

	protected void onBitmapResult(Bitmap bitmap) {}

	protected void onFailure(String error) {}

	protected void onAuthExpired() {};
}
