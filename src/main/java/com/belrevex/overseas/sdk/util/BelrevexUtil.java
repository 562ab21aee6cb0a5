package com.belrevex.overseas.sdk.util;

import android.view.WindowManager;

public class BelrevexUtil {
	/** A panel over the activity's window: its WindowManager takes it without the overlay permission. */
	public static void setFloatViewWindowType(WindowManager.LayoutParams params) {
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
	}
}
