/*
 * Plain field holder, filled from the SDK's User on login and passed to native code as is.
 */
package com.belrevex.sango2;

class SDKUser {
	public long uid;
	public String username;
	public String channelUid;
	public String channel;
	public String access_token;
	public String expires_in;
	public String loginChannel;
	public String recovery_code;
	public String recovery_id;
	public String device_id;
	public String email;
}
