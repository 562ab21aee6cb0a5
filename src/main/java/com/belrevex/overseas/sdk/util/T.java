/*
 * A toast helper whose flag picks the short or the long duration.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class T {
	public static void show(Context context, String msg, boolean isShort) {
		Toast.makeText(context, msg, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
}
