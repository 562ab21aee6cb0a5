// Stand-in for the Facebook SDK's CallbackManager: hands the login activity's result to LoginManager.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {
    /**
     * Only handles the login request code, unlike the SDK's registered callbacks.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == LoginManager.REQUEST_CODE && LoginManager.getInstance().onActivityResult(resultCode, data);
    }
    public static class Factory {
        public static CallbackManager create() {
            if (!FacebookSdk.isInitialized()) {
                throw new FacebookSdkNotInitializedException("The SDK has not been initialized");
            }
            return new CallbackManager();
        }
    }
}
