/*
 * Base for the SDK's screens inside LoginActivity: keeps the host activity, swaps screens in the
 * content view with back-stack history, and reports login results as local broadcasts through the
 * HLSdk instance.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.model.LoginInfo;

public class BaseFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null until attached, so mActivity is only usable from onAttach on.
        mActivity = (Activity) context;
    }

    public void addFragment(BaseFragment fragment) {
        // Added to the back stack so back or removeFragment returns to the screen below.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    /** Back to the previous screen; closes the activity when there is none. */
    public void removeFragment() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            mActivity.finish();
        }
    }

    public void sendLoginSuccessBroadcast(LoginInfo loginInfo) {
        send(new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN").putExtra("loginResult", true).putExtra("user", loginInfo));
    }

    public void sendLoginFailBroadcast(String msg) {
        send(new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN").putExtra("loginResult", false).putExtra("failMsg", msg));
    }

    private void send(Intent intent) {
        // Needs HLSdk.init to have run, since it uses the instance's broadcast manager.
        HLSdk.instance.localBroadcastManager.sendBroadcast(intent);
    }
}
