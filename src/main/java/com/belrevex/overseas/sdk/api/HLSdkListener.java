package com.belrevex.overseas.sdk.api;

import com.belrevex.overseas.sdk.model.User;

/** The game's listener for SDK init (status 1 success, -1 failure), login and logout. */
public interface HLSdkListener {
    void onInit(int status, String msg);

    void onLoginSuccess(User user);

    void onLoginFailed(String msg);

    void onLogout();
}
