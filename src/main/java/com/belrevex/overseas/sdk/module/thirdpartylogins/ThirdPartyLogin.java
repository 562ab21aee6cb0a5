package com.belrevex.overseas.sdk.module.thirdpartylogins;

import android.app.Activity;
import android.content.Intent;

import com.belrevex.overseas.sdk.fragment.LoginHeadFragment;

/** A login entry of the login screen's row: its icon, and what a tap starts. */
public abstract class ThirdPartyLogin {
    public final int icon;

    protected ThirdPartyLogin(int icon) {
        this.icon = icon;
    }

    public abstract void doLogin(LoginHeadFragment fragment);

    protected static Activity start(LoginHeadFragment fragment, Class<? extends Activity> signIn) {
        Activity ac = fragment.getActivity();
        ac.startActivity(new Intent(ac, signIn));
        return ac;
    }
}
