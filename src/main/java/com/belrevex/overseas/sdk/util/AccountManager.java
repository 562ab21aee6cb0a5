/*
 * Accounts are kept as one JSON array under accounts in the hl_accounts preferences. Every read
 * decodes it afresh and every change rewrites it whole, so an index holds only until the next
 * write. The login type is kept under loginType.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.Application.HLApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Saved accounts (newest first) and the last login type, kept in SharedPreferences. */
public class AccountManager {
	public static final String SP_GUEST_CN = "Guest";

	/**
	 * Gson rebuilds entries from the stored JSON through these plain fields.
	 */
	public static class AccountInfo {
		private String account;
		private String password;
		private int loginType;

		public AccountInfo() {
		}

		AccountInfo(String account, String password, int loginType) {
			this.account = account;
			this.password = password;
			this.loginType = loginType;
		}

		public String getAccount() {
			return account;
		}

		public String getPassword() {
			return password;
		}

		public int getLoginType() {
			return loginType;
		}
	}

	private static SharedPreferences sp() {
		return HLApplication.appContext.getSharedPreferences("hl_accounts", Context.MODE_PRIVATE);
	}

	/**
	 * An absent key reads as "[]", giving an empty mutable list.
	 */
	private static List<AccountInfo> load() {
		return new Gson().fromJson(sp().getString("accounts", "[]"), new TypeToken<ArrayList<AccountInfo>>() {
		}.getType());
	}

	/**
	 * account must be non-null. Every matching entry is dropped, but nothing is stored until
	 * store() is called.
	 */
	private static List<AccountInfo> remove(String account) {
		List<AccountInfo> list = load();
		for (Iterator<AccountInfo> it = list.iterator(); it.hasNext(); ) {
			if (account.equals(it.next().getAccount())) {
				it.remove();
			}
		}
		return list;
	}

	private static void store(List<AccountInfo> list) {
		sp().edit().putString("accounts", new Gson().toJson(list)).apply();
	}

	public static int getLoginType() {
		// -1 means no type was saved or it was cleared.
		return sp().getInt("loginType", -1);
	}

	public static void clearLoginType() {
		sp().edit().remove("loginType").apply();
	}

	public static int getmCount() {
		return load().size();
	}

	public static List<String> getmUserNames() {
		List<String> names = new ArrayList<String>();
		for (AccountInfo info : load()) {
			names.add(info.getAccount());
		}
		return names;
	}

	public static AccountInfo getAccountByIndex(int index) {
		// Throws when index is outside 0 to getmCount()-1.
		return load().get(index);
	}

	public static void removeAccountByIndex(int index) {
		List<AccountInfo> list = load();
		list.remove(index);
		store(list);
	}

	public static void removeGuestRecoveryAndStoreNew(long uid, String account, String pwd, int type) {
		// Drops any entry with the account "guest" before saving the new account at the front.
		store(remove("guest"));
		saveAccount(account, pwd, type);
	}

	/** Records the last login type; a non-empty account goes first, replacing an entry of that name. */
	public static void saveAccount(String account, String pwd, int loginType) {
		sp().edit().putInt("loginType", loginType).apply();
		// A null or empty account updates only loginType.
		if (!TextUtils.isEmpty(account)) {
			List<AccountInfo> list = remove(account);
			// Removing the old entry first moves a returning account to index 0 with its new
			// password and type, without duplicating it.
			list.add(0, new AccountInfo(account, pwd, loginType));
			store(list);
		}
	}
}
