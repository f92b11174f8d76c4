/*
 * A serializable payment order payload. It carries a product id, a subject, a body, an amount and
 * a trade number as strings, plus two Short codes for the payment type and way, all through plain
 * getters and setters with no checks.
 */
package com.taltetro.angui.model.net;

import java.io.Serializable;

public class Product implements Serializable{

	private static final long serialVersionUID = 1L;

	private String productId;      //商品ID
	private String subject;        //商品标题
	/**
	 * The amount is held as text, so no rounding or arithmetic happens here; its format is
	 * whatever the setter received.
	 */
	private String totalFee;       //付款金额
	private String body;           //商品详情描述
	/**
	 * A boxed Short, so it is null until set, and unboxing an unset value into a short throws
	 * NullPointerException; payWay behaves the same way.
	 */
	private Short payType;          //支付类型
	private String outTradeNo;     //商户订单号(下单流水号)
	private Short payWay;          //支付方式


	public String getBody() {
		return body;
	}
	public String getOutTradeNo() {
		return outTradeNo;
	}
	public Short getPayType() {
		return payType;
	}
	public Short getPayWay() {
		return payWay;
	}
	public String getProductId() {
		return productId;
	}
	public String getSubject() {
		return subject;
	}
	public String getTotalFee() {
		return totalFee;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
	public void setPayType(Short payType) {
		this.payType = payType;
	}
	public void setPayWay(Short payWay) {
		this.payWay = payWay;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
}
