/*
 * Account kinds that checkLoginType tells apart using the Android email pattern.
 */
package com.belrevex.overseas.sdk.util;

public enum AccountType {
	ACCOUNT, EMAIL
}
