/*
 * The game's purchase request, fixed at construction. payOrderRegist posts each field as a form
 * value and leaves out a null string field or a null pay type.
 */
package com.belrevex.overseas.sdk.model;

public class OrderInfo {
	private String productId;
	private String itemName;
	private Long amount;
	private String currency;
	private String callbackInfo;
	/**
	 * Sent as its numeric code, e.g. THIRD is sent as "2".
	 */
	private PayType payType;

	public OrderInfo(String productId, String itemName, Long amount, String currency, String callbackInfo, PayType payType) {
		this.productId = productId;
		this.itemName = itemName;
		this.amount = amount;
		this.currency = currency;
		this.callbackInfo = callbackInfo;
		this.payType = payType;
	}

	public String getProductId() {
		return productId;
	}

	public String getItemName() {
		return itemName;
	}

	public Long getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}

	public PayType getPayType() {
		return payType;
	}
}
