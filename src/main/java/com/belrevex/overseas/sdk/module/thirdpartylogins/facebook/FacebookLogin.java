/*
 * Shown with the Facebook icon. A tap starts this package's SignInActivity from the login screen's
 * activity and keeps that activity in the static ac so it can be reached after sign-in.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.facebook;

import android.app.Activity;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.fragment.LoginHeadFragment;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLogin;

public class FacebookLogin extends ThirdPartyLogin {
    /** The SDK's login activity, finished by SignInActivity on success. */
    public static Activity ac;

    public FacebookLogin() {
        super(R.drawable.hl_login_facebook, "Facebook");
    }

    @Override
    public void doLogin(LoginHeadFragment fragment) {
        ac = start(fragment, SignInActivity.class);
    }
}
