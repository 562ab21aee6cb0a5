/*
 * Hosts the SDK's login flow in a fragment activity, placing either the account screen or the
 * login screen into the content view.
 */
package com.belrevex.overseas.sdk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrevex.overseas.sdk.fragment.AccountManageFragment;
import com.belrevex.overseas.sdk.fragment.LoginHeadFragment;

/** Hosts the login screens, or the account screen when "accountManage" is true. */
public class LoginActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skip on recreation: the fragment manager restores the previous fragment and back stack,
        // and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    getIntent().getBooleanExtra("accountManage", false) ? new AccountManageFragment() : new LoginHeadFragment()).commit();
        }
    }
}
