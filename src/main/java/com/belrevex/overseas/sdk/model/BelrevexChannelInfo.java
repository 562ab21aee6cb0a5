/*
 * A single shared instance is kept through setInstance and getInstance. getBindLoginInfo never
 * returns null: it creates an empty User the first time one is needed.
 */
package com.belrevex.overseas.sdk.model;

import android.text.TextUtils;

/** This device's accounts as the server's init answers them, and the current login. */
public class BelrevexChannelInfo {
	private static BelrevexChannelInfo instance;
	/** the device has a guest (trial) account */
	private boolean guest;
	private User bindLoginInfo;
	private String currentDeviceBindAccount;
	/**
	 * Marked transient, so Gson skips it and the init answer never fills it; only setUserLoginInfo
	 * does.
	 */
	private transient LoginInfo userLoginInfo;

	public static BelrevexChannelInfo getInstance() {
		return instance;
	}

	public static void setInstance(BelrevexChannelInfo info) {
		instance = info;
	}

	public User getBindLoginInfo() {
		if (bindLoginInfo == null) {
			bindLoginInfo = new User();
		}
		return bindLoginInfo;
	}

	public LoginInfo getUserLoginInfo() {
		return userLoginInfo;
	}

	public void setUserLoginInfo(LoginInfo userLoginInfo) {
		this.userLoginInfo = userLoginInfo;
	}

	public String getCurrentDeviceBindAccount() {
		return currentDeviceBindAccount;
	}

	/**
	 * True only on a guest device whose bound login has neither a username nor an email; null and
	 * empty both count as missing.
	 */
	public boolean isCurrentDeviceAccountAndNotBind() {
		return guest && TextUtils.isEmpty(getBindLoginInfo().getUsername()) && TextUtils.isEmpty(getBindLoginInfo().getEmail());
	}
}
