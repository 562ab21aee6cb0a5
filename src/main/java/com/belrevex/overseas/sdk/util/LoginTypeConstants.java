package com.belrevex.overseas.sdk.util;

/** Login type codes: -3 and -2 trial, 0 account, 1 Google, 2 Facebook. */
public class LoginTypeConstants {
	public static boolean isNeedBind(int loginType) {
		return loginType == -3 || loginType == -2;
	}
}
