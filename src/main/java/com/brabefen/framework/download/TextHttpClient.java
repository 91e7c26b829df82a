/*
 * Sends one GET or POST with form-encoded parameters on a new plain thread, and delivers the reply
 * text or a failure message to the abstract onSuccess and onFailure through a Handler built in the
 * constructor. Each send first calls markStarted, so an instance serves a single request. The
 * worker then runs openConnection, setMethod, buildQuery and, for POST, writeBody; each posts a
 * failure and returns false on error, and the worker stops. readResponse posts the outcome, and
 * finish in the worker's finally sets cancelled, after which postResult sends nothing. Calling
 * finish earlier from outside suppresses callbacks the same way.
 */
package com.brabefen.framework.download;

import android.os.Handler;
import android.os.Message;

import com.brabefen.framework.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 简单异步www请求类
 * 
 * <p>
 * 此类可发送GET和POST请求，只是发送请求参数的方式不一样而已
 * <p>
 * <strong>前提：</strong>必须添加权限: <font
 * color="red">android.permission.INTERNET</font>
 */
public abstract class TextHttpClient
{
	/**
	 * POST方式
	 */
	public static final String METHOD_POST = "POST";

	/**
	 * Get方式
	 */
	public static final String METHOD_GET = "GET";

	/**
	 * 启动标志，此类不可被重用
	 */
	private boolean started = false;

	/**
	 * 结束标志，置位后不再回调结果
	 */
	private volatile boolean cancelled = false;

	/**
	 * http连接句柄
	 */
	private HttpURLConnection connection = null;

	/**
	 * 请求参数，如果存在即发送
	 */
	private String queryString = null;

	/**
	 * 消息标识：成功
	 */
	private final int MSG_SUCCESS = 1;

	/**
	 * 消息标识：失败
	 */
	private final int MSG_FAILURE = 0;

	/**
	 * 数据传输字符集
	 */
	private final String encoding = "UTF-8";

	/**
	 * 连接超时时间
	 */
	private int timeoutMillis = 10000;

	/**
	 * 响应消息处理句柄
	 */
	private ResponseHandler handler = null;

	/**
	 * 创建响应消息处理句柄
	 */
	public TextHttpClient()
	{
		// Handler() binds to the Looper of the constructing thread, so the client must be created
		// on a thread with a Looper, and callbacks run on that thread.
		this.handler = new ResponseHandler();
	}

	/**
	 * 请求任意方式
	 * 
	 * @param params
	 */
	public void request(String method, String url, HashMap<String, String> params)
	{
		// Method names are compared exactly, so a lower-case "post" falls to the failure branch.
		if (TextHttpClient.METHOD_POST.equals(method) == true)
		{
			this.sendPost(url, params);
		} else if (TextHttpClient.METHOD_GET.equals(method) == true)
		{
			this.sendGet(url, params);
		} else
		{
			// This failure is posted without markStarted, so the instance can still send a later
			// request.
			this.postResult(this.MSG_FAILURE, "method must be '" + TextHttpClient.METHOD_POST + "' or '" + TextHttpClient.METHOD_GET + "'");
		}
	}

	/**
	 * 发送GET请求
	 * 
	 * @param params
	 */
	public void sendGet(final String url, final HashMap<String, String> params)
	{
		// Throws before any thread starts when this instance has already been sent or finish was
		// called.
		this.markStarted();

		new Thread()
		{
			@Override
			public void run()
			{
				super.run();

				try
				{
					// For GET the query is built first because it becomes part of the URL, e.g.
					// url + "?a=1&b=2".
					if (TextHttpClient.this.buildQuery(params) == false)
					{
						return;
					}

					/**
					 * 打开连接的同时也把参数加上（如果有）
					 */
					if (TextHttpClient.this.queryString == null)
					{
						if (TextHttpClient.this.openConnection(url) == false)
						{
							return;
						}
					} else
					{
						if (TextHttpClient.this.openConnection(url + "?" + TextHttpClient.this.queryString) == false)
						{
							return;
						}
					}

					if (TextHttpClient.this.setMethod(TextHttpClient.METHOD_GET) == false)
					{
						return;
					}

					// A finish call from another thread before this check skips the read; after
					// it, the request still runs but postResult drops the result.
					if (TextHttpClient.this.cancelled == true)
					{
						return;
					}

					TextHttpClient.this.readResponse();
				} finally
				{
					// finish runs on every exit path, so any later postResult from this instance
					// is dropped.
					TextHttpClient.this.finish();
				}
			}
		}.start();
	}

	/**
	 * 发送POST请求
	 * 
	 * @param params
	 */
	public void sendPost(final String url, final HashMap<String, String> params)
	{
		this.markStarted();

		new Thread()
		{
			@Override
			public void run()
			{
				super.run();

				try
				{
					// For POST the connection is opened on the bare url and the parameters go in
					// the body.
					if (TextHttpClient.this.openConnection(url) == false)
					{
						return;
					}

					if (TextHttpClient.this.setMethod(TextHttpClient.METHOD_POST) == false)
					{
						return;
					}

					if (TextHttpClient.this.buildQuery(params) == false)
					{
						return;
					}

					// With no usable parameters no body is written, and the POST is sent without
					// one.
					if (TextHttpClient.this.queryString != null)
					{
						if (TextHttpClient.this.writeBody() == false)
						{
							return;
						}
					}

					if (TextHttpClient.this.cancelled == true)
					{
						return;
					}

					TextHttpClient.this.readResponse();
				} finally
				{
					TextHttpClient.this.finish();
				}
			}
		}.start();
	}

	/**
	 * 写入参数（如果存在）
	 */
	private boolean writeBody()
	{
		boolean completed = true;

		OutputStream outputStream = null;
		byte[] postBytes = null;

		try
		{
			postBytes = TextHttpClient.this.queryString.getBytes(encoding);
			// Content-Length is the byte count after UTF-8 encoding, which exceeds the character
			// count for non-ASCII text.
			TextHttpClient.this.connection.setRequestProperty("Content-Length", postBytes.length + "");
			// setDoOutput must be set before getOutputStream, and writing must finish before
			// readResponse asks for the response code.
			TextHttpClient.this.connection.setDoOutput(true);

			outputStream = TextHttpClient.this.connection.getOutputStream();
			outputStream.write(postBytes);
			outputStream.flush();
		} catch (Exception e)
		{
			completed = false;
			TextHttpClient.this.postResult(this.MSG_FAILURE, e.getMessage());
		} finally
		{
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
		}

		return completed;
	}

	/**
	 * 设置连接方式，但并不打开连接
	 */
	private boolean setMethod(String method)
	{
		boolean completed = false;

		try
		{
			// setRequestMethod throws ProtocolException for a method name it does not accept; that
			// is posted as a failure.
			TextHttpClient.this.connection.setRequestMethod(method);
			completed = true;
		} catch (Exception e)
		{
			TextHttpClient.this.postResult(this.MSG_FAILURE, e.getMessage());
		}

		return completed;
	}

	/**
	 * 获取服务端的回复
	 */
	private void readResponse()
	{
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		byte[] buffer = null;
		String resultString = null;
		int responseCode = 0;

		try
		{
			responseCode = this.connection.getResponseCode();
			// Only status 200 counts as success; any other code, such as 201 or 404, reaches
			// onFailure as the bare number text, e.g. "404".
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				inputStream = this.connection.getInputStream();
				outputStream = new ByteArrayOutputStream();
				buffer = new byte[1024];
				int length = -1;
				while ((length = inputStream.read(buffer)) != -1)
				{
					outputStream.write(buffer, 0, length);
				}

				outputStream.flush();
				resultString = new String(outputStream.toByteArray(), encoding);

				TextHttpClient.this.postResult(this.MSG_SUCCESS, resultString);
			} else
			{
				TextHttpClient.this.postResult(this.MSG_FAILURE, responseCode + "");
			}
		} catch (Exception e)
		{
			TextHttpClient.this.postResult(this.MSG_FAILURE, e.getMessage());
		} finally
		{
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
			// Runs even when getResponseCode throws; readResponse is reached only after
			// openConnection succeeded, so connection is set.
			this.connection.disconnect();
		}
	}

	/**
	 * 子线程通过Handler传递结果，cancelled置位时不再回调
	 */
	private void postResult(int what, String obj)
	{
		// cancelled is volatile, so a finish call on another thread is seen here; messages already
		// handed to the Handler are still delivered.
		if (this.cancelled == true)
		{
			return;
		}

		// what is MSG_SUCCESS (1) or MSG_FAILURE (0), matching the cases in ResponseHandler.
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}

	/**
	 * 初始化连接
	 * 
	 * @param url
	 * @return
	 */
	private boolean openConnection(String url)
	{
		boolean opened = false;

		try
		{
			TextHttpClient.this.connection = (HttpURLConnection) new URL(url).openConnection();
			TextHttpClient.this.connection.setUseCaches(false);
			TextHttpClient.this.connection.setConnectTimeout(TextHttpClient.this.timeoutMillis);
			TextHttpClient.this.connection.setReadTimeout(TextHttpClient.this.timeoutMillis);
			TextHttpClient.this.connection.setRequestProperty("Connection", "close");
			// This form Content-Type is sent with GET requests as well.
			TextHttpClient.this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + this.encoding);

			opened = true;
		} catch (Exception e)
		{
			TextHttpClient.this.postResult(this.MSG_FAILURE, e.getMessage());
		}

		return opened;
	}

	/**
	 * 拼装请求参数
	 * 
	 * @param params
	 * @return
	 */
	private boolean buildQuery(HashMap<String, String> params)
	{
		boolean built = true;

		String key = null;
		String value = null;

		// With no parameters, queryString stays null and the request goes out with no query or
		// body.
		if (params == null || params.size() == 0)
		{
			return built;
		}

		try
		{
			TextHttpClient.this.queryString = "";

			Iterator<String> iterator = params.keySet().iterator();
			while (iterator.hasNext())
			{
				key = iterator.next();
				value = params.get(key);

				// Null values are skipped, but an empty string yields "key="; keys are not
				// encoded.
				if (value == null)
				{
					continue;
				}
				// The "&" separator is added only before an entry that follows another, so
				// "a=1&b=2" has no trailing separator.
				if (TextHttpClient.this.queryString.length() > 0)
				{
					TextHttpClient.this.queryString += ("&" + key + "=" + URLEncoder.encode(value, encoding));
				} else
				{
					TextHttpClient.this.queryString += (key + "=" + URLEncoder.encode(value, encoding));
				}
			}
			// When every value was null the string is still empty; it is reset to null so the
			// senders treat it as having no parameters.
			if (TextHttpClient.this.queryString.trim().equals("") == true)
			{
				TextHttpClient.this.queryString = null;
			}
		} catch (UnsupportedEncodingException e)
		{
			built = false;
			TextHttpClient.this.postResult(this.MSG_FAILURE, e.getMessage());
		}

		return built;
	}

	/**
	 * 标记已开始，此类不可重用
	 */
	private void markStarted()
	{
		// Checked on the caller's thread: a second send, or any send after finish, throws.
		if (started == true)
		{
			Logger.error("TextHttpClient can not be reuse");
			throw new RuntimeException("TextHttpClient can not be reuse");
		}

		started = true;
	}

	/**
	 * 结束请求，之后不再回调结果
	 */
	public void finish()
	{
		// Also sets started, so an instance finished before it was sent can no longer be started.
		if (this.cancelled == false)
		{
			this.started = true;
			this.cancelled = true;
		}
	}

	/**
	 * 请求成功
	 * 
	 * @param body
	 */
	public abstract void onSuccess(String body);

	/**
	 * 请求失败
	 * 
	 * @param message
	 */
	public abstract void onFailure(String message);

	/**
	 * 异步消息回调处理
	 */
	private class ResponseHandler extends Handler
	{
		@Override
		public void handleMessage(Message message)
		{
			try
			{
				// Cases 0 and 1 match MSG_FAILURE and MSG_SUCCESS; any other code is ignored.
				switch (message.what)
				{
				case 0:
					TextHttpClient.this.onFailure((String) message.obj);
					break;
				case 1:
					TextHttpClient.this.onSuccess((String) message.obj);
					break;
				default:
					break;
				}
			} catch (Exception e)
			{
				// Exceptions thrown by the subclass callbacks are logged here rather than
				// propagating out of the Handler.
				Logger.error(e.getMessage());
			}
		}
	}
}
