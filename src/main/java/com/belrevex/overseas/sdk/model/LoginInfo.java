/*
 * A serializable login result carrying the server User, the login type code and the account name,
 * with the password, phone and email set afterwards. LoginReceiver reads it from the "user" extra.
 */
package com.belrevex.overseas.sdk.model;

import java.io.Serializable;

public class LoginInfo implements Serializable {
	private User user;
	/**
	 * The code that AccountManager saves; SaveAccountInfoUtil uses 0.
	 */
	private int loginType;
	private String account;
	private String password;
	private String phone;
	private String email;

	public LoginInfo(User user, int loginType, String account) {
		this.user = user;
		this.loginType = loginType;
		this.account = account;
	}

	public User getUser() {
		return user;
	}

	public int getLoginType() {
		return loginType;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
