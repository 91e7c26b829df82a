/*
 * Sends a URL-encoded form as an HTTP POST on an AsyncTask and hands the response body, decoded in
 * the chosen charset, to overridable callbacks. Callers set url, params, charset and timeout, then
 * start the task with execute, executeParallel or executeWithMode. postForm runs in the background
 * and records the outcome in success. onPostExecute then passes its string to dispatchResult,
 * which picks onSuccess or onFailure. On failure the string passed on is the exception message
 * rather than a response body.
 */
package com.brabefen.framework.download;

import android.os.AsyncTask;

import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/*
 * 功能：form表单提交类，提交form表单数据，服务器端将返回值字符串返回
 */

@SuppressWarnings("rawtypes")
public class FormPostTask extends AsyncTask {

	/**
	 * Values accepted by executeWithMode: 0 runs on AsyncTask's default serial executor, 1 on its
	 * thread pool.
	 */
	public final static int MODE_SERIAL = 0;
	public final static int MODE_PARALLEL = 1;

	private HashMap<String, String> params = null;
	private String url = null;
	/**
	 * Written on the background thread by postForm and read on the main thread by dispatchResult;
	 * it decides whether the returned string is treated as a body or as an error message.
	 */
	private boolean success = false;
	private String charset = "utf-8";
	private int timeoutMillis = 10 * 1000;

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] paramArrayOfParams) {
		// The task is always started with an empty Void array, so the cast holds; postForm does
		// not read its arguments.
		return postForm((Void[]) paramArrayOfParams);
	}

	@Override
	protected void onPostExecute(Object paramObject) {
		dispatchResult((String) paramObject);
	}

	protected String postForm(Void... paramArrayOfParams) {
		InputStream ins = null;
		OutputStream outs = null;
		String result = null;
		ByteArrayOutputStream responseBOS = null;
		HttpURLConnection conn = null;
		URL urlSource = null;
		String encodeParams = null;
		try {
			urlSource = new URL(this.url);

			conn = (HttpURLConnection) urlSource.openConnection();// 创建与该URL的连接
			conn.setUseCaches(false);// 不使用缓存
			conn.setConnectTimeout(this.timeoutMillis); // 连接超时时间
			conn.setReadTimeout(this.timeoutMillis); // 读取超时时间
			conn.setRequestMethod("POST");// 设置请求方式为POST

			conn.setChunkedStreamingMode(0);// 启用块传输，块大小设为0以使用默认值
			conn.setRequestProperty("Connection", "close");// 请求完成后关闭连接
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded" + ";charset="
							+ this.charset);// default charset:utf-8

			// When encodeParams yields null, no body is written and setDoOutput is left unset.
			encodeParams = encodeParams();
			if (null != encodeParams) {
				conn.setDoOutput(true);
				// - 向URL发送数据
				byte[] sendData = encodeParams.getBytes(this.charset);
				outs = conn.getOutputStream();
				outs.write(sendData);
				outs.flush();
			} else {
				outs = null;
			}

			// - 读取响应数据
			ins = conn.getInputStream();// 得到服务器的响应信息
			// 把响应信息转为字符串
			responseBOS = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len = 0;
			// Reads in 1024-byte chunks until end of stream. Cancellation is checked after each
			// chunk arrives, so a cancelled task stops after at most one more read and yields
			// null, and AsyncTask then skips onPostExecute.
			while ((len = ins.read(buff)) != -1) {//想中止请求，就在这里处理
				if (isCancelled()) {//任务已取消时返回null
					return null;
				}

				responseBOS.write(buff, 0, len);
			}
			responseBOS.flush();
			result = new String(responseBOS.toByteArray(), this.charset);
			this.success = true;

		} catch (Exception e) {
			this.success = false;
			// Any failure, such as a malformed URL, a timeout or an unsupported charset, leaves
			// success false and makes the exception message the result passed to onFailure.
			result = e.getMessage();
		} finally {
			if (outs != null) {
				try {
					outs.close();
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
			if (responseBOS != null) {
				try {
					responseBOS.close();
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 根据请求结果分派处理
	 * 
	 * @param paramString
	 *            请求返回字符串
	 */
	protected void dispatchResult(String paramString) {
		if (this.success) {
			onSuccess(paramString);
		} else {
			onFailure(paramString);

		}
	}

	/**
	 * Empty hooks for subclasses; both run on the main thread after the request ends.
	 */
	protected void onSuccess(String paramString) {

	}

	protected void onFailure(String paramString) {

	}

	/**
	 * 并发执行请求
	 */
	public void executeParallel() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Any mode other than 0 or 1 starts nothing.
	 */
	public void executeWithMode(int paramInt) {
		if (paramInt == 0)
			execute(new Void[0]);
		else if (paramInt == 1)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	public void setTimeout(int paramInt) {
		this.timeoutMillis = paramInt;
	}

	public void setUrl(String paramString) {
		// A url that StringUtils.isEmpty rejects is ignored, keeping the previous value.
		if (!StringUtils.isEmpty(paramString)) {
			this.url = paramString;
		}
	}

	public void setCharset(String paramString) {
		this.charset = paramString;
	}

	public void setParams(HashMap<String, String> paramHashMapOfStringString) {
		// A null or empty map is ignored, so params stays as it was.
		if ((paramHashMapOfStringString != null)
				&& (paramHashMapOfStringString.size() != 0))
			this.params = paramHashMapOfStringString;
	}

	/**
	 * Builds key=value pairs joined by &, URL-encoding only the values in the task charset and
	 * using keys as given; for example {name: "a b"} gives name=a+b. Pairs whose value
	 * StringUtils.isEmpty reports as empty are skipped, and order follows HashMap iteration. A
	 * null map, an empty result or an encoding error returns null.
	 */
	private String encodeParams() {
		String result = null;
		try {
			if (this.params == null)
				return null;

			result = "";
			Iterator it = this.params.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = (String) this.params.get(key);
				if (!StringUtils.isEmpty(value)) {
					if (it.hasNext())
						result += key + "="
								+ URLEncoder.encode(value, this.charset) + "&";
					else {
						result += key + "="
								+ URLEncoder.encode(value, this.charset);
					}
				}

			}

			if (StringUtils.isEmpty(result))
				result = null;
		} catch (Exception localException) {
			Logger.error(localException.getMessage());
			result = null;
		}

		return result;
	}
}
