/*
 * Logs under the HLSdk tag: errors with a throwable at error level, plain messages at debug level.
 */
package com.belrevex.overseas.sdk.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "HLSdk";

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}

	public static void e(Throwable t) {
		Log.e(TAG, t.getMessage(), t);
	}

	public static void print(String msg) {
		Log.d(TAG, msg);
	}
}
