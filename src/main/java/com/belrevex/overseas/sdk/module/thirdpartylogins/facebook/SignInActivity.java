/*
 * Runs a Facebook sign-in and exchanges its token for an SDK user. onCreate makes sure the
 * Facebook SDK is initialized, creates a CallbackManager, registers a login callback and only then
 * starts the login. The Facebook result comes back through onActivityResult, which must forward it
 * to the CallbackManager for the callback to fire. On success the user id and access token go to
 * the server through channelLogin, and the outcome is sent as a local LOGIN broadcast before the
 * activity finishes. Cancellation and Facebook errors call T.show and finish without any
 * broadcast.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.T;

import java.util.Arrays;

public class SignInActivity extends AppCompatActivity {
    /**
     * Created in onCreate and read in onActivityResult; login() is only reached after creation
     * succeeds.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializing here lets the activity start even if the Facebook SDK is not yet set up;
        // CallbackManager.Factory.create below throws if the SDK is still uninitialized.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        try {
            callbackManager = CallbackManager.Factory.create();
        } catch (FacebookSdkNotInitializedException e) {
            T.show(this, getString(R.string.hl_facebook_login_initfail), false);
            // On that failure the activity finishes and returns early, so no callback is
            // registered and login() is never called.
            finish();
            return;
        }
        // Keeps a reference to the activity for the nested anonymous listeners, where this refers
        // to the listener itself.
        final SignInActivity activity = this;
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        T.show(HLSdk.instance.getGameActivity(), "Facebook login success.", true);

                        // Sends the Facebook user id as openid and the access token string as
                        // session to the four-argument channelLogin overload; the server's answer
                        // arrives on the listener below.
                        BelrevexHttpMethods.getInstance().channelLogin(
                                activity, "facebook", loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(),
                                new ObserverOnNextAndErrorListener<User>() {
                                    @Override
                                    public void onNext(User user) {
                                        // Wraps the returned User with the value 2 and an empty
                                        // string, where the Google flow passes 1.
                                        LoginInfo loginInfo = new LoginInfo(user, 2, "");
                                        // Both outcomes use this same action, told apart by the
                                        // boolean loginResult extra; success adds a LoginInfo
                                        // under user, failure adds a message under failMsg.
                                        Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
                                        intent.putExtra("loginResult", true);
                                        intent.putExtra("user", loginInfo);
                                        HLSdk.instance.localBroadcastManager.sendBroadcast(intent);
                                        finish();   //关闭SignInActivity
                                        // Also calls finish on FacebookLogin.ac, which the onError
                                        // branch below does not do.
                                        FacebookLogin.ac.finish();
                                    }

                                    @Override
                                    public void onError(BelrevexException e) {
                                        Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
                                        intent.putExtra("loginResult", false);
                                        intent.putExtra("failMsg", e.getMessage());
                                        HLSdk.instance.localBroadcastManager.sendBroadcast(intent);
                                        finish();
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                        T.show(HLSdk.instance.getGameActivity(), "Facebook login cancelled.", true);
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        T.show(HLSdk.instance.getGameActivity(), "Facebook login error. Message:" + exception.getMessage(), false);
                        finish();
                    }
                });
        // Login starts only after the callback is registered, so a result is never delivered to a
        // manager with no callback.
        login();
    }

    private void login() {
        // Requests only the public_profile read permission; the result returns through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what triggers onSuccess, onCancel or onError above; without it the
        // Facebook callback would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
