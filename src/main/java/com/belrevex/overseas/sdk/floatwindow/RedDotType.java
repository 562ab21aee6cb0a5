package com.belrevex.overseas.sdk.floatwindow;

/** The float panel's items that carry a red dot. */
public enum RedDotType {
	ACCOUNT, SERVICE
}
