/*
 * Fetches a URL with GET on AsyncTask's thread pool and buffers the whole reply as text in the
 * configured charset. fetch records the outcome in succeeded. After onPostExecute, deliverResult
 * reads that flag and passes the reply to onSuccess, or the exception message to onFailure, on the
 * UI thread.
 */
package com.brabefen.framework.download;

import android.os.AsyncTask;

import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求文本链接任务类
 * 
 * <p>
 * <strong>前提：</strong>必须添加权限
 * <font color="red">android.permission.INTERNET</font>
 * <p>
 * 默认连接超时时间为10000ms
 */
@SuppressWarnings({ "deprecation", "rawtypes" })
public class TextGetTask extends AsyncTask
{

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
	 * 连接超时时间
	 */
	private int timeoutMillis = 10000;

	/**
	 * 请求网络、读取流并组装成字符串
	 */
	protected String fetch(Void... params)
	{
		URL url = null;

		HttpURLConnection connection = null;
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;

		String responseString = null;

		try
		{
			url = new URL(this.url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Connection", "close");

			// getInputStream sends the request; for an error status HttpURLConnection throws, so
			// such replies end in onFailure with the exception message rather than the error body.
			inputStream = connection.getInputStream();
			outputStream = new ByteArrayOutputStream();

			int length = -1;
			byte[] buffer = new byte[1024];// 每次读1024字节
			// Cancellation is checked on each 1024-byte read; returning null means AsyncTask calls
			// onCancelled instead of onPostExecute, so no result callback runs.
			while ((length = inputStream.read(buffer)) != -1)
			{
				/**
				 * 任务被取消，则直接中断读取
				 */
				if (isCancelled() == true)
				{
					return null;
				}

				outputStream.write(buffer, 0, length);
			}

			outputStream.flush();
			// Decoding happens once over the full byte array, so a multi-byte character split
			// across two reads still decodes correctly.
			responseString = new String(outputStream.toByteArray(), charset);

			this.succeeded = true;
		} catch (Exception e)
		{
			this.succeeded = false;
			// The message passed to onFailure may be null for exceptions that carry none.
			responseString = e.getMessage();
		} finally
		{
			// Each resource is closed in its own try, so a failing close does not skip disconnect.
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
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		return responseString;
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
	 * 后台执行程序主体任务
	 */
	@Override
	protected Object doInBackground(Object[] params)
	{
		// executeOnExecutor in start passes a Void[] as the varargs array, so this cast holds.
		return this.fetch((Void[]) params);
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
	 * 立即开始
	 */
	public void start()
	{
		// setUrl ignores null or empty strings, so a task whose only setUrl call had an empty
		// argument also throws here, on the caller's thread, before anything is scheduled.
		if (this.url == null)
		{
			throw new RuntimeException("TextGetTask request url is not empty");
		}

		/**
		 * 同时开始多个线程，使用线程池并行执行
		 */
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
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
}
