package com.belrevex.overseas.sdk.module.thirdpartylogins;

import android.app.Activity;
import android.content.Intent;

import com.belrevex.overseas.sdk.fragment.LoginHeadFragment;

/** A login entry of the login screen's row: its icon and name, and what a tap starts. */
public abstract class ThirdPartyLogin {
    public final int icon;
    public final String name;

    protected ThirdPartyLogin(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public abstract void doLogin(LoginHeadFragment fragment);

    protected static Activity start(LoginHeadFragment fragment, Class<? extends Activity> signIn) {
        Activity ac = fragment.getActivity();
        ac.startActivity(new Intent(ac, signIn));
        return ac;
    }
}
