/*
 * A LOGOUT action clears the saved login type, the session login and the HTTP client's user,
 * informs MyWindowManager and reports logout. For any other action the loginResult extra decides
 * the outcome. Success stores the LoginInfo, saves the account, gives the user to the HTTP client
 * and sets up the float window over the game activity. Failure passes failMsg to the game.
 */
package com.belrevex.overseas.sdk.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.floatwindow.MyWindowManager;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.util.AccountManager;

/** Acts on the SDK's local LOGIN and LOGOUT broadcasts and tells the game. */
public class LoginReceiver extends BroadcastReceiver {
    public static final String LOGIN = "com.belrevex.overseas.sdk.receiver.local.LOGIN";
    public static final String LOGOUT = "com.belrevex.overseas.sdk.receiver.local.LOGOUT";

    @Override
    public void onReceive(Context context, Intent intent) {
        // HLSdk.instance, its listener and the BelrevexChannelInfo instance must exist before a
        // broadcast arrives, since every branch uses them.
        HLSdk sdk = HLSdk.instance;
        if (LOGOUT.equals(intent.getAction())) {
            AccountManager.clearLoginType();
            BelrevexChannelInfo.getInstance().setUserLoginInfo(null);
            BelrevexHttpMethods.getInstance().setUser(null);
            MyWindowManager.onLogout();
            sdk.getListener().onLogout();
        } else if (intent.getBooleanExtra("loginResult", false)) {
            LoginInfo info = (LoginInfo) intent.getSerializableExtra("user");
            BelrevexChannelInfo.getInstance().setUserLoginInfo(info);
            AccountManager.saveAccount(info.getAccount(), info.getPassword(), info.getLoginType());
            BelrevexHttpMethods.getInstance().setUser(info.getUser());
            Activity game = sdk.getGameActivity();
            MyWindowManager.init(game, game.getWindowManager());
            sdk.getListener().onLoginSuccess(info.getUser());
        } else {
            sdk.getListener().onLoginFailed(intent.getStringExtra("failMsg"));
        }
    }
}
