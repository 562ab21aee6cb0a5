/*
 * The entry with the SDK logo. Unlike the Google and Facebook entries it starts no activity: a tap
 * adds the LoginFragment built for a null argument to the hosting LoginHeadFragment.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.fragment.LoginFragment;
import com.belrevex.overseas.sdk.fragment.LoginHeadFragment;

/** The Belrevex account entry: opens account and password login. */
public class BelrevexLogin extends ThirdPartyLogin {
    public BelrevexLogin() {
        super(R.drawable.hl_sdk_logo, "Belrevex");
    }

    @Override
    public void doLogin(LoginHeadFragment fragment) {
        fragment.addFragment(LoginFragment.getLoginFragment(null));
    }
}
