/*
 * Starts a recharge payment and hands the payment data back to a subclass. The constructor builds
 * a Details record for the order and the request parameters together. onStringResult then branches
 * on the channel. Channel "2" passes the raw payInfo string and trade number to onPayResult. Any
 * other channel parses payInfo as JSON, stores some of its fields in the static PayConfig and
 * passes the rest to onPayResultFull.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Details;
import com.brabefen.umeng.social.constants.PayConfig;

public class RechargeRequest extends com.brabefen.mrstudio.api.HttpTask{


    /**
     * Built in the constructor and passed unchanged to whichever pay callback fires, so the
     * callback can tell which order the reply belongs to.
     */
    private Details paymentOrder;
    private String payChannel = "2"; //2支付宝，其他为微信

    public RechargeRequest(String userId, String payChannel, String num, String remark) {
        this.payChannel = payChannel;

        paymentOrder = new Details();
        paymentOrder.setLabel(userId);
        paymentOrder.setNote(payChannel);
        // The description text depends only on whether the channel equals "2"; every other value
        // gets the second text.
        if(this.payChannel.equals("2")){
            paymentOrder.setExtra("支付宝支付充值");
        }else{
            paymentOrder.setExtra("微信支付充值");
        }
        paymentOrder.setName(num);
        paymentOrder.setValue(num);

        setUrl("http://api.example:8989/payment/recharge");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("token", UserSession.getInstance().getToken());
        params.put("payChannel", payChannel);
        params.put("num", num);
        params.put("remark", remark);
        params.put("paySubChannel", "1");
        params.put("acctType", "10");
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        com.brabefen.mrstudio.model.Result result1 = new com.brabefen.mrstudio.model.Result(result);
        // A non-zero code fires neither pay callback nor onError.
        if (result1.getCode() == 0) {

            if(payChannel.equals("2")){
                String payInfo = "";
                String tradeNo = "";
                try {
                    JSONObject object = new JSONObject(result1.getData());
                    tradeNo = object.optString("tradeNo");
                    payInfo = object.optString("payInfo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                onPayResult(paymentOrder, true, payInfo, tradeNo);
            }else {
                try{
                    JSONObject object = new JSONObject(result1.getData());
                    String tradeNo = object.optString("tradeNo");
                    String payInfo = object.optString("payInfo");
                    // Here payInfo is itself JSON text, so it is parsed a second time to reach its
                    // fields.
                    JSONObject jsonObject = new JSONObject(payInfo);
                    // PayConfig fields are static, so these values replace earlier ones for all
                    // code that reads PayConfig.
                    PayConfig.appId = jsonObject.optString("appId");
                    PayConfig.mchId = jsonObject.optString("mchId");
                    PayConfig.notifyUrl = jsonObject.optString("nonceStr");
                    String preId = jsonObject.optString("preId");
                    String sign = jsonObject.optString("sign");
                    String packageKey = jsonObject.optString("packageKey");
                    String timestamp = jsonObject.optString("timestamp");

                    // tradeNo fills the zid parameter, and the value just stored in
                    // PayConfig.notifyUrl is the last argument. If either parse fails, no callback
                    // runs.
                    onPayResultFull(paymentOrder, true, tradeNo, sign , preId, packageKey, timestamp, PayConfig.notifyUrl);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }
    protected void onPayResult(Details order, boolean success, String payData, String tradeNo){

    }

    protected void onPayResultFull(Details order, boolean success, String zid, String sign, String preId, String packageKey, String timestamp, String notifyUrl){

    }
}
