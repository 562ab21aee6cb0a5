/*
 * Small view and text helpers: a full-screen dialog window, formatting epoch milliseconds, making
 * the keyboard's Done action click a button, and checking email syntax with the platform's address
 * pattern.
 */
package com.belrevex.overseas.sdk.util;

import android.app.AlertDialog;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
	public static void setDialogFullScreen(AlertDialog dialog) {
		// Passing the same value as flag and mask turns on only FLAG_FULLSCREEN and leaves the
		// window's other flags as they are.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Long.parseLong throws NumberFormatException when millis is null or not a decimal number.
	 * Month and day names use US symbols whatever the device language, while the time zone is
	 * still the device default.
	 */
	public static String dateFormat(String millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(millis)));
	}

	/** The keyboard's Done key clicks the button. */
	public static void processKeyDone(TextView textView, final Button button) {
		textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other actions return false so the editor's default handling still runs for them.
				if (actionId != EditorInfo.IME_ACTION_DONE) {
					return false;
				}
				button.performClick();
				return true;
			}
		});
	}

	public static boolean checkEmail(String email) {
		// A null address gives false instead of throwing. matches() needs the whole string to be
		// an address, so leading or trailing spaces fail.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
