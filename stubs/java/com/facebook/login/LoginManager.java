// Stand-in for the Facebook SDK's LoginManager: the login screen is an activity started for a result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() { return instance; }
    /**
     * The CallbackManager argument is ignored here, unlike the Facebook SDK, which registers the
     * callback through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) { this.callback = callback; }
    /**
     * The permissions are ignored here, unlike the Facebook SDK.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }
    public boolean onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra("token") == null) {
            callback.onError(new FacebookException("No access token in the login result"));
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), data.getStringExtra("id"))));
        }
        return true;
    }
}
