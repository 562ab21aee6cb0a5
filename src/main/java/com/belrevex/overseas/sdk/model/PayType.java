/*
 * Payment routes, each with the numeric code posted as payType when an order is registered.
 */
package com.belrevex.overseas.sdk.model;

public enum PayType {
	GOOGLE(1), THIRD(2);

	private final int type;

	PayType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
