/*
 * Each check shows a toast and returns false on a bad value.
 */
package com.belrevex.overseas.sdk.util;

import android.app.Activity;

import com.belrevex.overseas.sdk.R;

public class BelrevexCheckUtil {
	/** 4-20 letters, digits or _, or an email. */
	public static boolean checkAccountAndToast(Activity activity, String account) {
		// \w covers ASCII letters, digits and _, e.g. "ab_1" passes and "a.b" does not match.
		if (account.matches("\\w{4,20}") || Util.checkEmail(account)) {
			return true;
		}
		BelrevexToast.show(activity, R.string.hl_ilegal_account);
		return false;
	}

	public static boolean checkPasswordAndToast(Activity activity, String pwd) {
		// Counted in chars, 6 to 20 inclusive.
		if (pwd.length() >= 6 && pwd.length() <= 20) {
			return true;
		}
		BelrevexToast.show(activity, R.string.hl_ilegal_password);
		return false;
	}
}
