/*
 * Read-only product text with no setters. Gson fills the fields by reflection when pay/products
 * data is parsed into ProductInfo, its subclass.
 */
package com.belrevex.overseas.sdk.model;

public class PayProduct {
	private String productId;
	private String name;
	private String price;
	private String currency;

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
