/*
 * Supplies the brand name, logo, header art and agreement text for the SDK screens. Each method
 * sets one resource on the view it is given. The agreement text fills its string resource with the
 * name from getCompanyName; the context passed in is never read.
 */
package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.R;

/** Brand texts and art of the SDK screens. */
public class UISwitchUtil {
	public static String getCompanyName(Context context) {
		return "Belrevex";
	}

	public static void switchLogo(ImageView view) {
		view.setImageResource(R.drawable.hl_sdk_logo);
	}

	public static void switchHeader(ImageView view) {
		view.setImageResource(R.drawable.hl_sdk_header);
	}

	public static void privacyAgreement(Activity activity, TextView view) {
		view.setText(activity.getString(R.string.hl_text_agreement, getCompanyName(activity)));
	}
}
