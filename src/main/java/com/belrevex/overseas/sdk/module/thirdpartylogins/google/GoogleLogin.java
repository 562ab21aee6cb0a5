/*
 * Shown with the Google icon. A tap starts this package's SignInActivity from the login screen's
 * activity and keeps that activity in the static ac so it can be reached after sign-in.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.google;

import android.app.Activity;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.fragment.LoginHeadFragment;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLogin;

public class GoogleLogin extends ThirdPartyLogin {
    /** The SDK's login activity, finished by SignInActivity on success. */
    public static Activity ac;

    public GoogleLogin() {
        super(R.drawable.hl_login_google, "Google");
    }

    @Override
    public void doLogin(LoginHeadFragment fragment) {
        ac = start(fragment, SignInActivity.class);
    }
}
