package com.belrevex.overseas.sdk.util;

import android.content.Context;

import com.belrevex.overseas.sdk.Application.HLApplication;
import com.belrevex.overseas.sdk.R;

public class SaveAccountInfoUtil {
	/** Saves the account for later logins and tells the user. */
	public static void alertAndSave(String account, String pwd) {
		AccountManager.saveAccount(account, pwd, 0);
		Context c = HLApplication.appContext;
		BelrevexToast.show(c, c.getString(R.string.hl_toast_account_saved, account));
	}
}
