/*
 * Holds the seven strings of one WeChat Pay app payment: the app and partner ids, the prepay id, a
 * nonce, a timestamp, a signature and the out trade number. No field is checked or derived here.
 */
package com.taltetro.angui.model.net;

/**
 * The WeChat Pay parameters of an order.
 */
public class WxPayRequest {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    /**
     * A string rather than a number, since the payment parameters are signed in text form.
     */
    private String timeStamp;
    /**
     * The signature covers the other payment parameters, so changing any of them after it was
     * computed makes the payment request fail verification.
     */
    private String sign;
    private String outTradeNo;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
