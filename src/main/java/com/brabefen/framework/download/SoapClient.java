/*
 * Calls a SOAP operation over HTTP POST on a new background thread. It delivers either the text of
 * the response's first return element or an error string to abstract callbacks, on the thread
 * whose Looper the instance's Handler was built with. sendRequest may run only once per instance:
 * it builds the envelope with buildEnvelope, posts it, parses the reply with a DOM parser and
 * hands the outcome to postResult. postResult queues a Message for ResultHandler. The finished
 * flag, set by finish when the worker ends or earlier by a caller, stops later results from being
 * queued.
 */
package com.brabefen.framework.download;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.brabefen.framework.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class SoapClient {
	/**
	 * Message.what codes; they are compile-time constants so they can serve as case labels in
	 * ResultHandler.
	 */
	private final int successWhat = 1;
	private final int errorWhat = 0;
	private boolean started = false;
	/**
	 * volatile because the worker thread and external callers of finish both read and write it.
	 */
	private volatile boolean finished = false;
	private ResultHandler handler = null;

	@SuppressLint("HandlerLeak")
	private class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message paramMessage) {
			try {
				switch (paramMessage.what) {
				case successWhat:
					// An exception thrown by a callback is logged and swallowed here instead of
					// reaching the Looper.
					SoapClient.this.onSuccess((String) paramMessage.obj);
					break;
				case errorWhat:
					SoapClient.this.onError((String) paramMessage.obj);
					break;
				default:
					break;
				}
			} catch (Exception localException) {
				Logger.error(localException.getMessage());
			}
		}
	}

	public SoapClient() {
		// Handler() binds to the Looper of the constructing thread, so the callbacks run there;
		// constructing on a thread without a Looper throws.
		handler = new ResultHandler();
	}

	/*
	 * 向url发送SOAP请求，namespace为命名空间，funcName为调用的方法名，
	 * params为方法参数；结果从响应中的return元素读取
	 */
	public void sendRequest(final String namespace, final String funcName,
			final String url, final HashMap<String, String> params) {
		// Throws on a second call, so each instance sends one request.
		ensureNotReused();
		new Thread() {

			@Override
			public void run() {
				URL urlSource = null;
				HttpURLConnection conn = null;
				OutputStream outs = null;
				InputStream ins = null;
				ByteArrayOutputStream responseBOS = null;
				DocumentBuilder builder = null;
				String postResultStr;
				String envelope;
				byte[] sendData;
				try {
					urlSource = new URL(url);
					conn = (HttpURLConnection) urlSource.openConnection();
					conn.setUseCaches(false);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "close");
					conn.setRequestProperty("Content-Type",
							"application/soap+xml" + ";charset=" + "utf-8");
					// If the envelope cannot be built it is null and the request goes out with no
					// body.
					envelope = buildEnvelope(namespace, funcName, params);
					if (null != envelope) {
						sendData = envelope.getBytes("utf-8");
						// Content-Length is the byte count of the UTF-8 encoding, not the
						// character count; one Chinese character in the envelope adds three bytes.
						conn.setRequestProperty("Content-Length", ""
								+ sendData.length);
						conn.setDoOutput(true);
						outs = conn.getOutputStream();
						outs.write(sendData);
						outs.flush();
					} else
						outs = null;

					// Only status 200 is parsed; any other code reaches onError as a string such
					// as "[http code : 500]".
					int resultCode = conn.getResponseCode();
					if (resultCode == 200) {
						ins = conn.getInputStream();
						Document doc2 = null;
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						// 不解析外部实体
						try {
							// Rejecting DOCTYPE declarations keeps external entities from being
							// resolved. A parser that lacks the feature throws here, which is
							// ignored, leaving only the setExpandEntityReferences setting.
							factory.setFeature(
									"http://apache.org/xml/features/disallow-doctype-decl",
									true);
						} catch (ParserConfigurationException ignored) {
							// 解析器不支持该特性
						}
						factory.setExpandEntityReferences(false);
						builder = factory.newDocumentBuilder();
						doc2 = builder.parse(ins);
						// Takes the text of the first element named return anywhere in the
						// document; if there is none, item(0) is null and the resulting
						// NullPointerException is reported through onError.
						postResultStr = doc2.getElementsByTagName("return")
								.item(0).getTextContent();
						postResult(successWhat, postResultStr);
					} else
						postResult(errorWhat, "[http code : " + resultCode
								+ "]");
				} catch (Exception e) {
					postResult(errorWhat, e.getMessage());
				} finally {
					// Runs after postResult, so the worker's own message has already been queued;
					// it then marks the instance finished.
					finish();
					if (outs != null) {
						try {
							outs.close();
						} catch (Exception ex) {
							Logger.error(ex.getMessage());
						}
					}
					if (ins != null) {
						try {
							ins.close();
						} catch (Exception ex) {
							Logger.error(ex.getMessage());
						}
					}
					if (responseBOS != null) {
						try {
							responseBOS.close();
						} catch (Exception ex) {
							Logger.error(ex.getMessage());
						}
					}
					if (conn != null)
						conn.disconnect();
				}
			}

		}.start();

	}

	private void postResult(int what, String obj) {
		// Once finish has run, results are dropped, so a caller can call finish before the worker
		// replies to suppress its callbacks.
		if (!finished) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	private void ensureNotReused() {
		if (started) {
			Logger.error("TextSoapClient can not be reuse");
			throw new RuntimeException("TextSoapClient can not be reuse");
		} else
			started = true;
	}

	public abstract void onSuccess(String response);

	public abstract void onError(String errorInfo);

	/**
	 * Also sets started, so after finish a call to sendRequest throws even if no request was ever
	 * made.
	 */
	public void finish() {
		if (!finished) {
			finished = true;
			started = true;
		}
	}

	/**
	 * Builds an envelope whose body holds one element n:funcName under the given namespace, with
	 * one child per param. For example, namespace urn:x, funcName getUser and params {id: 7} give
	 * <v:Envelope ...><v:Body><n:getUser><id>7</id></n:getUser></v:Body></v:Envelope>. Any error
	 * is logged and null is returned.
	 */
	private String buildEnvelope(String namespace, String funcName,
			HashMap<String, String> params) {
		String resultStr = null;
		StringWriter sWriter = null;
		String value;
		try {
			Document doc = null;
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			doc = builder.newDocument();

			// <v:Envelope xmlns:v="http://schemas.xmlsoap.org/soap/envelope/"
			// >
			Element rootEnvelope = doc.createElement("v:Envelope");
			rootEnvelope.setAttribute("xmlns:v",
					"http://schemas.xmlsoap.org/soap/envelope/");
			rootEnvelope.setAttribute("xmlns:n", namespace);
			doc.appendChild(rootEnvelope);

			Element body = doc.createElement("v:Body");
			rootEnvelope.appendChild(body);

			Element soapService = doc.createElement("n:" + funcName);
			body.appendChild(soapService);

			if (params != null && params.size() > 0) {

				for (String key : params.keySet()) {
					value = params.get(key);
					// A null value still produces an element, just an empty one.
					if (value == null)
						value = "";
					Element el = doc.createElement(key);
					el.appendChild(doc.createTextNode(value));
					soapService.appendChild(el);
				}

			}

			// 输出为字符串
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			// Output is indented and keeps the XML declaration; sendRequest then sends the
			// serialized string as UTF-8.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
			DOMSource xmlSource = new DOMSource(doc);

			sWriter = new StringWriter();
			transformer.transform(xmlSource, new StreamResult(sWriter));
			sWriter.flush();
			resultStr = sWriter.toString();
		} catch (Exception ex) {
			Logger.error(ex.getMessage());
		} finally {
			if (sWriter != null) {
				try {
					sWriter.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return resultStr;

	}
}
