/*
 * Uploads one file, optionally preceded by text form fields, as a multipart/form-data POST from an
 * AsyncTask background thread, and returns the server's reply text. Callers set the url, file,
 * fields, charset and timeout through the setters, then call start or startParallel.
 * doInBackground runs upload, which streams the body and publishes throttled progress pairs.
 * onPostExecute then passes the reply or error message to onSuccess or onFailure, depending on the
 * succeeded flag that upload set. Subclasses override onStart, onProgress, onSuccess and
 * onFailure, which run on the UI thread.
 */
package com.brabefen.framework.download;

import android.os.AsyncTask;

import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * 异步multipart表单上传任务类
 * 
 * <p>
 * form表单和file文件可同时包含，但file只能1个，text可以多个
 */
@SuppressWarnings({ "deprecation", "rawtypes" })
public class MultipartUploadTask extends AsyncTask
{
	// Values accepted by start(int); with any other value start does nothing.
	public static final int MODE_SERIAL = 0;

	public static final int MODE_THREAD_POOL = 1;

	/**
	 * 进度时间间隔, 单位毫秒（ms）
	 */
	private static int progressIntervalMillis = 300;

	/**
	 * 模拟一个表单数据，name，value
	 */
	private HashMap<String, String> formFields = null;

	/**
	 * 请求的URL
	 */
	private String url = null;

	/**
	 * 请求结果描述，true代表成功，false代表失败
	 */
	private boolean succeeded = false;

	/**
	 * 数据传输字符集
	 */
	private String charset = "utf-8";

	/**
	 * 超时时间
	 */
	private int timeoutMillis = 10000;

	/**
	 * 换行分隔符
	 */
	private final String lineEnd = "\r\n";

	/**
	 * 分界线开头字符
	 */
	private final String boundaryPrefix = "--";

	/**
	 * 准备上传的单个文件
	 */
	private File file = null;

	/**
	 * 文件对应的form表单字段名
	 */
	private String fileFieldName = null;

	/**
	 * 请求网络、读取流并组装成字符串
	 */
	protected String upload(Void... params)
	{

		// A fresh UUID per request is the part separator: it goes in the Content-Type header,
		// before each part as "--" + boundary, and in the closing "--" + boundary + "--".
		String boundary = UUID.randomUUID().toString();

		// Every stream and the connection start as null, so the finally block closes only those
		// actually opened before a failure or cancellation.
		HttpURLConnection connection = null;
		OutputStream outputStream = null;
		FileInputStream fileInputStream = null;
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream2 = null;

		String responseString = null;

		try
		{
			URL url = new URL(this.url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			connection.setDoOutput(true);

			/**
			 * 使用分块传输，无需预先指定Content-Length
			 */
			connection.setChunkedStreamingMode(0);
			// timeoutMillis bounds both the connect phase and each blocking read of the reply.
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "close");
			// The charset named here is also the one used below to encode the part headers and
			// field values and to decode the reply text.
			connection.setRequestProperty("Content-Type", "multipart/form-data;charset=" + charset + ";boundary=" + boundary);

			/**
			 * 写入表单
			 */
			byte[] formFieldBytes = null;
			// Form parts come first in the body; when buildFormBody returns null (no usable fields
			// or an encoding error), only the file part is sent.
			String formItems = buildFormBody(boundary);// null == formItems即可跳过
			if (formItems != null)
			{
				formFieldBytes = formItems.getBytes(charset);
			}

			/**
			 * 写入文件
			 */
			String filePre = boundaryPrefix + boundary + lineEnd;

			// setFile must have been given a non-null file before start, since file is
			// dereferenced here; a null ends in the catch block and is reported as a failure.
			filePre += "Content-Disposition:form-data;name=\"" + fileFieldName + "\";filename=\"" + file.getName() + "\"" + lineEnd;

			filePre += "Content-Type:application/octet-stream" + lineEnd + lineEnd;

			byte[] filePreBytes = filePre.getBytes(charset);
			// Total size used as the second value of every progress report.
			long fileLength = file.length();

			/**
			 * 写入结束符
			 */
			String endSuffix = lineEnd + boundaryPrefix + boundary + boundaryPrefix + lineEnd;
			// For a boundary b the closing bytes are CRLF, "--b--", CRLF; the leading CRLF ends
			// the raw file bytes.
			byte[] endBytes = endSuffix.getBytes(charset);

			/**
			 * 数据端开始输出
			 */
			outputStream = connection.getOutputStream();

			/**
			 * 输入表单
			 */
			if (formFieldBytes != null)
			{
				outputStream.write(formFieldBytes);
			}

			/**
			 * 输入文件流的开头，文件名和文件类型
			 */
			outputStream.write(filePreBytes);

			/**
			 * 按进度时间间隔写入进度
			 */
			long timeMillisBackup = System.currentTimeMillis();
			long currentLength = 0;
			long currentTimeMillis = 0;

			/**
			 * 输入文件内容
			 */
			fileInputStream = new FileInputStream(file);
			int length = -1;
			byte[] buffer = new byte[1024];// 每次读1024字节
			// The file is copied in 1024-byte reads, and cancellation is checked before each
			// write, so a cancel stops the upload within one buffer.
			while ((length = fileInputStream.read(buffer)) != -1)
			{
				/**
				 * 任务被取消，则直接中断上传文件
				 */
				if (isCancelled() == true)
				{
					// Returning null leaves succeeded false; because the task is cancelled,
					// AsyncTask calls onCancelled instead of onPostExecute, so neither onSuccess
					// nor onFailure runs.
					return null;
				}

				outputStream.write(buffer, 0, length);

				currentLength += length;
				currentTimeMillis = System.currentTimeMillis();
				// Reports are throttled by the static interval shared by all instances: at 300 ms,
				// a file sent over 3 s yields about ten reports rather than one per 1024-byte
				// chunk.
				if (currentTimeMillis - timeMillisBackup >= MultipartUploadTask.progressIntervalMillis)
				{
					// Resetting the reference time here measures the next interval from this
					// report.
					timeMillisBackup = currentTimeMillis;

					/**
					 * 每隔n毫秒刷新进度
					 */
					this.publishProgress(new Long[] { currentLength, fileLength });
				}
			}

			/**
			 * 发送进度结束的标识
			 */
			this.publishProgress(new Long[] { fileLength, fileLength });

			/**
			 * 输入文件内容的结束
			 */
			outputStream.write(endBytes);

			outputStream.flush();

			/**
			 * 获取服务端的回复
			 */
			inputStream = connection.getInputStream();
			// The reply is buffered whole in memory and decoded with the same charset as the
			// request.
			outputStream2 = new ByteArrayOutputStream();

			int length2 = -1;
			byte[] buffer2 = new byte[1024];// 每次读1024字节
			while ((length2 = inputStream.read(buffer2)) != -1)
			{
				/**
				 * 任务被取消，则直接中断读取回复
				 */
				if (isCancelled() == true)
				{
					// Same cancellation rule as the upload loop: onCancelled runs instead of the
					// result callbacks.
					return null;
				}

				outputStream2.write(buffer2, 0, length2);
			}

			outputStream2.flush();
			responseString = new String(outputStream2.toByteArray(), charset);

			// Set only after the full reply is read; deliverResult reads it on the UI thread,
			// where AsyncTask makes the background write visible.
			this.succeeded = true;
		} catch (Exception e)
		{
			this.succeeded = false;
			// On any exception, including an HTTP error status raised by getInputStream, the
			// exception message becomes the body passed to onFailure, and that message may itself
			// be null.
			responseString = e.getMessage();
		} finally
		{
			// Each resource is closed in its own try, so one failing close does not skip the rest;
			// close errors are only logged.
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				} catch (Exception e)
				{
					Logger.error(e.getMessage());
				}
			}
			if (fileInputStream != null)
			{
				try
				{
					fileInputStream.close();
				} catch (Exception e)
				{
					Logger.error(e.getMessage());
				}
			}
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				} catch (Exception e)
				{
					Logger.error(e.getMessage());
				}
			}
			if (outputStream2 != null)
			{
				try
				{
					outputStream2.close();
				} catch (Exception e)
				{
					Logger.error(e.getMessage());
				}
			}
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		return responseString;
	}

	/**
	 * 汇报进度
	 * 
	 * @param params
	 */
	protected void reportProgress(Long... params)
	{
		// params is the two-element array built in upload: index 0 holds bytes written so far,
		// index 1 the file length.
		this.onProgress(params[0], params[1]);
	}

	/**
	 * 传递结果
	 * 
	 * @param body
	 */
	protected void deliverResult(String body)
	{
		if (this.succeeded == true)
		{
			this.onSuccess(body);
		} else
		{
			this.onFailure(body);
		}
	}

	/**
	 * 任务开始立即执行
	 */
	@Override
	protected void onPreExecute()
	{
		this.onStart();
	}

	/**
	 * 后台执行程序主体任务
	 */
	@Override
	protected Object doInBackground(Object[] params)
	{
		// execute and executeOnExecutor pass a Void[] as the varargs array, so this cast holds.
		return this.upload((Void[]) params);
	}

	/**
	 * 后端已经完成，传递返回值
	 */
	@Override
	protected void onPostExecute(Object result)
	{
		this.deliverResult((String) result);
	}

	/**
	 * 上传进度，每隔一定时间执行，由Android系统自动回调
	 */
	@Override
	protected void onProgressUpdate(Object[] values)
	{
		// upload passes a Long[] to publishProgress; Java hands that array through unchanged as
		// the Object[] varargs, so it arrives here and casts back to Long[].
		this.reportProgress((Long[]) values);
	}

	/**
	 * 子线程开始之前被回调
	 */
	protected void onStart()
	{

	}

	/**
	 * 处理进度
	 * 
	 * @param currentLength
	 * @param totalLength
	 */
	protected void onProgress(long currentLength, long totalLength)
	{

	}

	/**
	 * 后台任务请求成功
	 */
	protected void onSuccess(String body)
	{

	}

	/**
	 * 后台任务请求失败
	 */
	protected void onFailure(String message)
	{

	}

	/**
	 * 同时开始多个线程，使用线程池并行执行
	 */
	public void startParallel()
	{
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * 按指定模式立即开始
	 */
	public void start(int mode)
	{
		// An AsyncTask runs at most once, so calling start or startParallel a second time on the
		// same instance throws IllegalStateException from AsyncTask.
		if (mode == MultipartUploadTask.MODE_SERIAL)
		{
			/**
			 * 串行方式，一个一个的执行，如果前面的卡住了，后面的会一直等待。
			 * ==AsyncTask.SERIAL_EXECUTOR
			 */
			this.execute(new Void[0]);
		} else if (mode == MultipartUploadTask.MODE_THREAD_POOL)
		{
			/**
			 * 同时开始多个线程，使用线程池并行执行
			 */
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}

	}

	/**
	 * 设置网络连接超时时间，单位为毫秒（ms）
	 * 
	 * @param timeoutMillis
	 */
	public void setTimeout(int timeoutMillis)
	{
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * 设置URL
	 */
	public void setUrl(String url)
	{
		// Null or empty URLs are ignored and the previous value is kept; if none was ever set,
		// upload fails building the URL and reports it through onFailure.
		if (StringUtils.isEmpty(url) == false)
		{
			this.url = url;
		}
	}

	/**
	 * 设置发送时的字符集格式，默认utf-8。
	 * 
	 * @param charset
	 */
	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	/**
	 * 设置表单数据
	 */
	public void setFormFields(HashMap<String, String> formFields)
	{
		// A null or empty map is ignored, leaving any earlier fields in place.
		if (formFields == null || formFields.size() == 0)
		{
			return;
		}
		this.formFields = formFields;
	}

	/**
	 * 创建表单实体部分字符串
	 */
	private String buildFormBody(String boundary)
	{
		// Returns null when there are no fields, when every value is empty, or when encoding
		// fails; upload then sends only the file part.
		String formItems = null;

		try
		{
			if (formFields == null)
			{
				return null;
			}

			formItems = "";
			String key = null;
			String value;

			Iterator<String> iterator = formFields.keySet().iterator();
			while (iterator.hasNext())
			{
				key = iterator.next();
				value = formFields.get(key);
				// Fields with a null or empty value produce no part.
				if (StringUtils.isEmpty(value) == true)
				{
					continue;
				}
				// Example: field name=tom with boundary b gives --b CRLF, the Content-Disposition
				// line naming "name", the Content-Type line, a blank line, then tom CRLF.
				formItems += boundaryPrefix + boundary + lineEnd;

				formItems += "Content-Disposition:form-data;name=\"" + key + "\"" + lineEnd;

				formItems += "Content-Type:application/x-www-form-urlencoded;charset=" + charset + lineEnd + lineEnd;

				// The value is URL-encoded with the charset, so a space becomes '+'; the key goes
				// into the header as it is.
				formItems += URLEncoder.encode(value, charset) + lineEnd;
			}

			// Still empty here means every value was skipped.
			if (StringUtils.isEmpty(formItems) == true)
			{
				return null;
			}

		} catch (Exception e)
		{
			// An unsupported charset lands here, and the form parts are dropped while the file
			// part is still sent.
			Logger.error(e.getMessage());
			formItems = null;
		}

		return formItems;
	}

	/**
	 * 设置进度时间间隔，单位毫秒（ms）
	 */
	public static void setProgressInterval(int progressInterval)
	{
		// Static, so a change affects every task, including ones already running, from their next
		// time comparison.
		MultipartUploadTask.progressIntervalMillis = progressInterval;
	}

	/**
	 * 设置上传的文件及其表单字段名
	 */
	public void setFile(File file, String field)
	{
		// The file must be non-null and readable when the task starts; field is the form field
		// name put in the part header.
		this.file = file;
		this.fileFieldName = field;
	}

}
