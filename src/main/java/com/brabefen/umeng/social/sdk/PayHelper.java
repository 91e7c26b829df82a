/*
 * Builds and sends WeChat Pay requests from the PayConfig static fields, which must be filled in
 * before any method here runs. pay() sends a PayReq built from fields the caller has already
 * prepared. RequestTask posts unified-order XML in the background, reads prepay_id from the reply,
 * and signs and sends a fresh PayReq. Both signatures are MD5 over key-ordered parameters with
 * "&key=" plus apiKey appended. Outcomes go to the empty protected hooks onPayStarted and
 * onPayError, which a subclass can override.
 */
package com.brabefen.umeng.social.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.brabefen.framework.util.DateParser;
import com.brabefen.framework.util.HashUtil;
import com.brabefen.framework.util.Logger;
import com.brabefen.mrstudio.util.NetworkUtils;
import com.brabefen.umeng.social.constants.PayConfig;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Pay helper
 *
 */
public class PayHelper {

    /**
     * Used only to create the IWXAPI instance for each request.
     */
    private Context context;

    /**
     * Checked for null by cancelPrepayTask, so the class works while no task exists.
     */
    private RequestTask prepayTask;

    private String outTradeNo;

    public static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    public PayHelper(Context context) {
        this.context = context;
    }

    /**
     * The request is assembled from sign, prepayId, packageValue, nonceStr and timeStamp, plus the
     * configured appId and mchId. The signature must already match those values.
     */
    public void pay(String signType,
                    int totalFee,
                    String body,
                    String attach,
                    String sign,
                    String prepayId,
                    String packageValue,
                    String timeStamp,
                    String nonceStr){
        // Cancelling first stops a running prepay task from reaching onPostExecute and sending a
        // second PayReq.
        cancelPrepayTask();

        // If registerApp returns false, nothing is sent and onPayError gets a fixed message. On
        // success no hook is called, unlike handleResponse.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);

        // 将该 App ID 注册到微信
        if (api.registerApp(PayConfig.appId)) {
            PayReq request = new PayReq();
            request.sign = sign;
            request.appId = PayConfig.appId;
            request.partnerId = PayConfig.mchId;
            request.prepayId = prepayId;
            request.packageValue = packageValue;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            api.sendReq(request);
        } else {
            onPayError("Register app id fail.");
        }
    }

    /**
     * Produces a 14-digit yyyyMMddHHmmss timestamp, a hyphen and 17 random digits: 14 + 1 + 17 =
     * 32 characters.
     */
    private String generateOutTradeNo() {
        String datetime = DateParser.format(new Date(), "yyyyMMddHHmmss");
        String random  = "";
        Random r = new Random();
        // Each pass appends one digit from 0 to 9.
        for (int i = 0; i < 17; i++) {
            random += r.nextInt(10);
        }

        return datetime + "-" + random;
    }

    private String buildUnifiedOrderXml(String outTradeNo, String body, int totalFee,String attach) {
        // A UUID without its four hyphens leaves 32 hex characters.
        String nonceStr = UUID.randomUUID().toString().replace("-", "");
        String spbillCreateIp = NetworkUtils.getIpAddress();
        // Falls back to the loopback address when NetworkUtils returns null.
        if (spbillCreateIp == null) {
            spbillCreateIp = "127.0.0.1";
        }

        // 统一下单签名参数,按字母先后顺序排列
        String stringA = "appid=" + PayConfig.appId;
        // Values are concatenated raw, with no encoding. The signed text must therefore match the
        // XML element text exactly, and any new parameter must go at its alphabetical position.
        stringA += "&attach=" + attach;
        stringA += "&body=" + body;
        stringA += "&mch_id=" + PayConfig.mchId;
        stringA += "&nonce_str=" + nonceStr;
        stringA += "&notify_url=" + PayConfig.notifyUrl;
        stringA += "&out_trade_no=" + outTradeNo;
        stringA += "&spbill_create_ip=" + spbillCreateIp;
        stringA += "&total_fee=" + totalFee;
        stringA += "&trade_type=APP";

        // 微信支付密钥
        String stringSignTemp = stringA + "&key=" + PayConfig.apiKey;
        // apiKey is part of the hashed text only; it is never written into the XML.
        String sign = HashUtil.md5(stringSignTemp);

        // 生成XML文档
        String xmlData = "<xml>";
        // Element order here does not matter to the signature; only the sign element carries the
        // hash computed above.
        xmlData += "<appid>" + PayConfig.appId + "</appid>";
        xmlData += "<mch_id>" + PayConfig.mchId + "</mch_id>";
        xmlData += "<nonce_str>" + nonceStr + "</nonce_str>";
        xmlData += "<sign>" + sign + "</sign>";
        xmlData += "<body>" + body + "</body>";
        xmlData += "<attach>" + attach + "</attach>";
        xmlData += "<out_trade_no>" + outTradeNo + "</out_trade_no>";
        xmlData += "<total_fee>" + totalFee + "</total_fee>";
        xmlData += "<spbill_create_ip>" + spbillCreateIp + "</spbill_create_ip>";
        xmlData += "<notify_url>" + PayConfig.notifyUrl + "</notify_url>";
        xmlData += "<trade_type>APP</trade_type>";
        xmlData += "</xml>";
        return xmlData;
    }

    /**
     * 得到商品外部订单号
     *
     * @return Order NO
     */
    public String getOutTradeNo() {
        // Returns the field as stored; it is null until something assigns it.
        return outTradeNo;
    }

    public void cancelPrepayTask() {
        if (prepayTask != null && !prepayTask.isCancelled()) {
            // A task that is already cancelled or FINISHED is left alone. Otherwise cancel(true)
            // interrupts the worker thread, and AsyncTask then skips onPostExecute.
            if (prepayTask.getStatus() != AsyncTask.Status.FINISHED) {
                // 取消任务
                prepayTask.cancel(true);
            }
        }
    }

    /**
     * 支付已启动回调方法
     */
    protected void onPayStarted() {

    }

    /**
     * 支付错误回调方法
     *
     * @param errorMessage 错误消息
     */
    protected void onPayError(String errorMessage) {

    }

    /**
     * Takes the request XML as its first argument and yields the response body, or null on failure
     * or cancellation.
     */
    private class RequestTask extends AsyncTask<String, Void, String> {

        /**
         * Written on the background thread and read in handleResponse on the main thread, after
         * doInBackground has returned.
         */
        private String errorMessage;

        @Override
        protected String doInBackground(String... xml) {
            return requestPrepay(xml);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        /**
         * 请求预支付,获取预支付 ID
         *
         * @param xml 需要提交的XML文档
         * @return 返回基于 XML 文档的返回结果
         */
        protected String requestPrepay(String... xml) {
            HttpURLConnection connection = null;
            ByteArrayOutputStream output = null;
            try {
                String response = null;
                URL url = new URL(UNIFIED_ORDER_URL);
                // 打开连接
                connection = (HttpURLConnection) url.openConnection();
                // 请求方式为 POST
                connection.setRequestMethod("POST");
                // 不使用缓存
                connection.setUseCaches(false);
                // 区块数据
                connection.setChunkedStreamingMode(0);
                // 需要向服务器发送数据
                connection.setDoOutput(true);

                // Only xml[0] is sent, encoded as UTF-8; any further arguments are ignored.
                OutputStream outStream = connection.getOutputStream();
                outStream.write(xml[0].getBytes("UTF-8"));
                outStream.flush();
                // 关闭输出流
                outStream.close();

                // HttpURLConnection throws here for HTTP error statuses, so the catch block
                // receives those as exceptions.
                InputStream is = connection.getInputStream();
                output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                while (true) {
                    int read = is.read(buffer);
                    // The bytes are decoded only once the stream ends, so a multi-byte character
                    // split across two 1024-byte reads still decodes correctly.
                    if (read == -1) {
                        output.flush();
                        byte[] data = output.toByteArray();
                        response = new String(data, "UTF-8");
                        break;
                    } else {
                        // Cancellation is checked only after a read that returned data, so a
                        // blocking read finishes before the task stops.
                        if (isCancelled()) {
                            // 任务已取消,以结束任务
                            output.close();
                            // The finally block still runs after this return and disconnects the
                            // connection.
                            return null;
                        } else {
                            output.write(buffer, 0, read);
                        }
                    }
                }
                is.close();
                return response;
            } catch (Exception e) {
                // getMessage() can be null, in which case onPayError later receives null.
                errorMessage = e.getMessage();
                Logger.error(errorMessage);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        //nothing
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached only after an exception has been caught.
            return null;
        }

        /**
         * 处理请求预支付结果
         *
         * @param response 请求预支付后返回的 XML 文档格式
         */
        protected void handleResponse(String response) {
            try {
                // Null here means the request failed, and errorMessage holds the exception
                // message.
                if(response == null){
                    onPayError(errorMessage);
                } else {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // 禁止 DOCTYPE 声明, 防止解析外部实体
                    try {
                        // A parser that does not recognise this feature throws
                        // ParserConfigurationException. It is swallowed, so parsing continues with
                        // the parser's defaults.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(inputStream);
                    Element root = document.getDocumentElement();

                    // getElementsByTagName searches every descendant of the root; only the first
                    // match is used.
                    NodeList nodes = root.getElementsByTagName("prepay_id");
                    if (nodes.getLength() == 0) {
                        // 找不到返回的预支付 ID
                        errorMessage = response;
                        // The whole raw response becomes the error message, so whatever the server
                        // returned reaches onPayError.
                        onPayError(errorMessage);
                    } else {
                        String prepayId = nodes.item(0).getTextContent();

                        IWXAPI api = WXAPIFactory.createWXAPI(context, null);

                        // 注册该 App ID
                        if (api.registerApp(PayConfig.appId)) {
                            PayReq request = new PayReq();
                            request.appId = PayConfig.appId;
                            request.partnerId = PayConfig.mchId;
                            request.prepayId = prepayId;
                            // The package value is a fixed literal, not taken from the response.
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = UUID.randomUUID().toString().replace("-", "");
                            // Milliseconds divided by 1000 give whole seconds, e.g. 1234567890123
                            // ms becomes "1234567890".
                            request.timeStamp = ((System.currentTimeMillis() / 1000) + "");

                            // This second signature uses the client-side key names noncestr,
                            // partnerid and prepayid, in alphabetical order. It is hashed with the
                            // same apiKey suffix.
                            String stringA = "appid=" + PayConfig.appId;
                            stringA += "&noncestr=" + request.nonceStr;
                            stringA += "&package=" + request.packageValue;
                            stringA += "&partnerid=" + request.partnerId;
                            stringA += "&prepayid=" + request.prepayId;
                            stringA += "&timestamp=" + request.timeStamp;
                            String stringSignTemp = stringA + "&key=" + PayConfig.apiKey;
                            String sign = HashUtil.md5(stringSignTemp);
                            request.sign = sign;
                            api.sendReq(request);
                            // onPayStarted only means the request was handed to WeChat, not that
                            // payment succeeded.
                            onPayStarted();
                        } else {
                            errorMessage = "Register app id fail.";
                            onPayError(errorMessage);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from encoding, parser setup or parsing is reported through
                // onPayError with its message.
                errorMessage = e.getMessage();
                onPayError(errorMessage);
            }
        }
    }
}
