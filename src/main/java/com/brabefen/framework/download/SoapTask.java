/*
 * Sends one SOAP call over HTTP on a background thread and hands the reply back on the main
 * thread. The setters fill in the url, namespace, function name and optional parameters; start()
 * checks the three required fields and runs the task. request() POSTs the envelope from
 * buildEnvelope() and reads the whole reply as text. onResponse() then either parses that text
 * into a Document for onDocument() or passes an error message to onError(); the success flag
 * decides which.
 */
package com.brabefen.framework.download;

import android.os.AsyncTask;

import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SoapTask extends AsyncTask<Void, Void, String> {

    /**
     * Parameters from setParams; each key becomes a child element of the function element, and
     * each value becomes that element's text.
     */
    private HashMap<String, String> headers = null;
    private String url = null;
    private String namespace = null;
    private String funcName = null;
    private String soapAction = null;

    /**
     * Written by request() on the worker thread and read by onResponse() on the main thread; false
     * means the string passed along is an exception message, not a reply.
     */
    private boolean success = false;
    /**
     * Used for the Content-Type charset, for encoding the request bytes, for decoding the reply
     * and for the XML declaration, so all four always agree.
     */
    private String encoding = "utf-8";
    /**
     * Milliseconds, applied both to connecting and to each read.
     */
    private int timeout = 10000;

    @Override
    protected String doInBackground(Void... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onResponse(result);
    }

    /**
     * Returns the reply body, an exception message on any failure, or null when cancelled
     * mid-read. After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so that null
     * never reaches onResponse.
     */
    protected String request(Void... params) {
        HttpURLConnection connection = null;
        OutputStream reqOS = null;
        InputStream resIS = null;
        ByteArrayOutputStream baos = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "close");

            if (soapAction != null) {
                connection.setRequestProperty("SOAPAction", soapAction);
            }
            connection.setRequestProperty("Content-Type", "application/soap+xml;charset=" + encoding);

            String content = buildEnvelope();
            // buildEnvelope() returns null when building fails; the POST then goes out with no
            // body.
            if (content != null) {
                byte[] data = content.getBytes(encoding);
                // Length counts encoded bytes, not characters: with utf-8, a parameter value of
                // "é" adds two bytes but only one character.
                connection.setRequestProperty("Content-Length", data.length + "");
                connection.setDoOutput(true);
                reqOS = connection.getOutputStream();
                reqOS.write(data);
                reqOS.flush();
            }

            resIS = connection.getInputStream();
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            // Cancellation is checked only after each chunk of up to 1024 bytes arrives, so a
            // stalled read still waits up to the read timeout.
            while ((count = resIS.read(buffer)) != -1) {
                if (isCancelled())
                    return null;
                baos.write(buffer, 0, count);
            }
            baos.flush();
            String response = new String(baos.toByteArray(), encoding);
            success = true;
            return response;
        } catch (Exception e) {
            success = false;
            return e.getMessage();
        } finally {
            // Each stream closes in its own try, so one failing close does not skip the others;
            // the connection is disconnected last.
            if (reqOS != null) {
                try {
                    reqOS.close();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
            if (resIS != null) {
                try {
                    resIS.close();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Runs on the main thread through onPostExecute. A reply that is not well-formed XML goes to
     * onError with the parser's message, so onDocument only receives parsed Documents. The default
     * factory is not namespace-aware, so elements keep their prefixed names.
     */
    protected void onResponse(String response) {
        if (success) {
            Document document = null;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource input = new InputSource(new StringReader(response));
                document = builder.parse(input);
            } catch (Exception e) {
                onError(e.getMessage());
                return;
            }
            onDocument(document);
        } else {
            onError(response);
        }
    }

    protected void onDocument(Document document) {
    }

    protected void onError(String reason) {
    }

    /**
     * The setters ignore empty strings, so an empty url leaves the field null and this throws
     * before anything runs. An AsyncTask executes only once, so a second start() throws
     * IllegalStateException; the thread pool lets several tasks run in parallel.
     */
    public void start() {
        if (url == null)
            throw new RuntimeException("DomSoapTask request url is not empty");
        if (namespace == null)
            throw new RuntimeException("DomSoapTask request namespace is not empty");
        if (funcName == null)
            throw new RuntimeException("DomSoapTask request funcName is not empty");

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSoapAction(String action) {
        this.soapAction = action;
    }

    public void setUrl(String url) {
        if (!StringUtils.isEmpty(url))
            this.url = url;
    }

    public void setNamespace(String namespace) {
        if (!StringUtils.isEmpty(namespace))
            this.namespace = namespace;
    }

    public void setFuncName(String funcName) {
        if (!StringUtils.isEmpty(funcName))
            this.funcName = funcName;
    }

    public void setEncoding(String encoding) {
        if (!StringUtils.isEmpty(encoding))
            this.encoding = encoding;
    }

    /**
     * A null or empty map is ignored and the previous one kept. The map is stored by reference, so
     * changes made to it before the worker builds the envelope are sent.
     */
    public void setParams(HashMap<String, String> params) {
        if (params != null && params.size() != 0)
            headers = params;
    }

    /**
     * Builds v:Envelope, then v:Body, then an n:funcName element holding one unprefixed child per
     * parameter, written out indented with an XML declaration. Example: namespace urn:a, funcName
     * GetUser and params {id=7} give n:GetUser containing an id element with text 7. Returns null
     * on any failure, such as a key that is not a legal element name.
     */
    private String buildEnvelope() {
        StringWriter writer = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element envelope = doc.createElement("v:Envelope");
            envelope.setAttribute("xmlns:v", "http://schemas.xmlsoap.org/soap/envelope/");
            envelope.setAttribute("xmlns:n", namespace);
            doc.appendChild(envelope);
            Element header = doc.createElement("v:Body");
            envelope.appendChild(header);
            Element nsNode = doc.createElement("n:" + funcName);
            header.appendChild(nsNode);

            if (headers != null) {
                // Children follow HashMap iteration order, not the order the caller added keys,
                // and entries with an empty value are left out.
                Iterator<String> iterator = headers.keySet().iterator();
                while (iterator.hasNext()) {
                    String field = iterator.next();
                    String value = headers.get(field);
                    if (StringUtils.isEmpty(value))
                        continue;
                    Element fieldNode = doc.createElement(field);
                    fieldNode.appendChild(doc.createTextNode(value));
                    nsNode.appendChild(fieldNode);
                }
            }

            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, encoding);
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.METHOD, "xml");
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            t.setOutputProperty(OutputKeys.VERSION, "1.0");
            t.setOutputProperty(OutputKeys.STANDALONE, "no");
            DOMSource dom = new DOMSource(doc);
            writer = new StringWriter();
            StreamResult xml = new StreamResult(writer);
            t.transform(dom, xml);
            writer.flush();
            return writer.toString();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }
}
