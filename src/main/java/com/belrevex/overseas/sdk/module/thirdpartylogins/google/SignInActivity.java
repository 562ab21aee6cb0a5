/*
 * Runs a Google sign-in and exchanges the account for an SDK user. onCreate reads the server
 * client id from the build package's third-party info, builds sign-in options that request an ID
 * token for that id plus the email, builds an auto-managed GoogleApiClient and immediately
 * launches the sign-in intent. The result returns to onActivityResult under RC_SIGN_IN and goes to
 * handleSignInResult. On success that method sends the account id, ID token and client id to the
 * server and reports the outcome as a local LOGIN broadcast. A failed sign-in calls T.show with
 * the status and finishes without broadcasting.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.google;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.T;

/**
 * 需要配置googleClientId
 */
public class SignInActivity extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code linking the intent started in signIn to the check in onActivityResult; results
     * under any other request code are ignored there.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Static, so one value is shared by every instance and overwritten on each onCreate;
     * handleSignInResult reads it again when calling channelLogin.
     */
    protected static String server_client_id;

    /**
     * Built in onCreate and used by signIn and signOut; enableAutoManage ties its connection to
     * this activity's lifecycle.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads "googleClientId" from the build package's third-party info.
        server_client_id = BuildPackageInfo.getInstance().getThirdInfo().get("googleClientId");
        // 配置google登录选项,请求用户的用户id,电子邮件地址和基本资料
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(server_client_id)
                .requestEmail()
                .build();

        // 使用gso建立googleapiclient
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    // Only logs; signIn is called right after the client is built, without waiting
                    // for this callback.
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        LogUtil.print("onConnected() called with: bundle = [" + bundle + "]");
                    }

                    // Left empty, so a suspended connection is not acted on.
                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    // This listener and the activity's own onConnectionFailed, given to
                    // enableAutoManage, both only log; neither finishes the activity or sends a
                    // LOGIN broadcast.
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        LogUtil.print("onConnectionFailed() called with: connectionResult = [" + connectionResult + "]");
                    }
                })
                .build();
        // Starts the Google sign-in UI as soon as the activity is created; the outcome comes back
        // through onActivityResult.
        signIn();
    }

    /**
     * Registered through enableAutoManage, which calls it for connection failures it cannot
     * resolve.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtil.print("onConnectionFailed:" + connectionResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Builds a GoogleSignInResult from the returned intent whether sign-in succeeded or
            // not.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        LogUtil.print("handleSignInResult:" + result.isSuccess());
        // Only the success branch talks to the server; the else branch sends no LOGIN broadcast.
        if (result.isSuccess()) {
            final GoogleSignInAccount acct = result.getSignInAccount();
            // Logs only whether an ID token came back, never the token itself.
            LogUtil.print("handleSignInResult: idToken=" + (acct.getIdToken() != null ? "<redacted>" : null));
            LogUtil.print("handleSignInResult: id=" + acct.getId());
            LogUtil.print("handleSignInResult: email=" + acct.getEmail());
            T.show(HLSdk.instance.getGameActivity(), "Google login success.", true);
            // Uses the five-argument channelLogin overload: account id as openid, the ID token,
            // and the client id the token was requested for.
            BelrevexHttpMethods.getInstance().channelLogin(
                    this, "google", acct.getId(), acct.getIdToken(), server_client_id,
                    new ObserverOnNextAndErrorListener<User>() {
                        @Override
                        public void onNext(User user) {
                            {
                                //google账号比较特殊,存入email做为账号
                                user.setUsername(acct.getEmail());
                                // Built after the username was replaced, so the LoginInfo carries
                                // the email; the value 1 differs from the 2 used by the Facebook
                                // flow.
                                LoginInfo loginInfo = new LoginInfo(user, 1, "");
                                Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
                                intent.putExtra("loginResult", true);
                                intent.putExtra("user", loginInfo);
                                HLSdk.instance.localBroadcastManager.sendBroadcast(intent);
                                finish();       //关闭SignInActivity
                                // Also calls finish on GoogleLogin.ac; the onError branch below
                                // only finishes this activity.
                                GoogleLogin.ac.finish();
                            }
                        }

                        @Override
                        public void onError(BelrevexException e) {
                            // Failure uses the same LOGIN action with loginResult false and the
                            // exception message under failMsg.
                            Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
                            intent.putExtra("loginResult", false);
                            intent.putExtra("failMsg", e.getMessage());
                            HLSdk.instance.localBroadcastManager.sendBroadcast(intent);
                            finish();
                        }
                    });
        } else {
            T.show(HLSdk.instance.getGameActivity(), "Google login failed. status:" + result.getStatus(), false);
            finish();
        }
    }

    private void signIn() {
        // The intent comes from the client built with gso, so it asks for the ID token and email
        // set up in onCreate.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // Signs the account out through the same client; the result callback ignores the returned
        // status.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }
}
