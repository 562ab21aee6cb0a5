/*
 * Item fields with no accessors, filled by Gson from the pay/shortTerm data list.
 */
package com.belrevex.overseas.sdk.model;

public class ShortTermItem {
	private String itemId;
	private String name;
	private String price;
}
