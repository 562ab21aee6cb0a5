package com.belrevex.overseas.sdk.model;

public class PayProduct {
	private String productId;
	private String name;
	private String price;
	private String currency;

	public PayProduct(ProductInfo p) {
		productId = p.getProductId();
		name = p.getName();
		price = p.getPrice();
		currency = p.getCurrency();
	}

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}
}
