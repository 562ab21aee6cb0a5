/*
 * The id is stored under udid in the hl_device preferences, and HLApplication.appContext must be
 * set first. synchronized together with a synchronous commit keeps concurrent first calls from
 * writing two different ids.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevex.overseas.sdk.Application.HLApplication;

import java.util.UUID;

public class AccessHttpService {

	/** This device's id: a random UUID made once and kept. */
	public static synchronized String getUDID() {
		SharedPreferences sp = HLApplication.appContext.getSharedPreferences("hl_device", Context.MODE_PRIVATE);
		String id = sp.getString("udid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("udid", id).commit();
		}
		return id;
	}
}
