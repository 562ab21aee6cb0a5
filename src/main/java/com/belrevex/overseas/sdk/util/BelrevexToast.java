/*
 * Short toasts from a string or a string resource id, the id being resolved through the given
 * context.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class BelrevexToast {
	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}
}
