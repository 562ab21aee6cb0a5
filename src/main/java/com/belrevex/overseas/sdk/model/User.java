/*
 * The account that login and register calls return. Gson parses it with field names matching the
 * JSON keys, so names like access_token must stay as they are. It is Serializable so it can travel
 * inside LoginInfo in an Intent.
 */
package com.belrevex.overseas.sdk.model;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * Posted as the uid form value on calls that carry the user.
	 */
	private long uid;
	private String channel;
	private String channelUid;
	private String loginChannel;
	/**
	 * Posted as the access_token form value, paired with uid, on calls that carry the user.
	 */
	private String access_token;
	private String username;
	private String expires_in;
	private String recovery_code;
	private String recovery_id;
	private String device_id;
	private String email;

	public long getUid() {
		return uid;
	}

	public String getChannel() {
		return channel;
	}

	public String getChannelUid() {
		return channelUid;
	}

	public String getLoginChannel() {
		return loginChannel;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public String getRecovery_code() {
		return recovery_code;
	}

	public String getRecovery_id() {
		return recovery_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
