/*
 * Walks a first launch: init reports to native, login opens LoginActivity, and a tap on the head
 * screen's trial button creates a guest account whose uid reaches native.
 */
package com.belrevex.sango2;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrevex.GameTestBase;
import com.belrevex.overseas.sdk.LoginActivity;
import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;

import org.junit.Test;

/** The game's start: the SDK inits, then a new player logs in with the head screen's trial button. */
public class GameStartTest extends GameTestBase {
	@Test
	public void newPlayerStartsTheGameWithTrialLogin() throws Exception {
		SDKHelper.init();
		awaitNative("onInitNative 1 ");
		SDKHelper.login();
		View trial = nextActivity(LoginActivity.class).findViewById(R.id.hl_trialLogin);
		// isShown and a positive height together require the button to be laid out and visible,
		// not only present in the layout.
		assertTrue(trial.isShown() && trial.getHeight() > 0);
		trial.performClick();
		idleUntil(() -> BelrevexChannelInfo.getInstance().getUserLoginInfo() != null);
		long uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
		// The native login message must carry the same uid as the stored user info, and its access
		// token must not be null.
		String user = awaitNative("onLoginSuccessNative uid=" + uid + " ");
		assertTrue(user, uid > 0 && !user.contains("access_token=null"));
	}
}
