// Stand-in for Google Play services' GoogleSignInApi: the sign-in screen is an activity started for a result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) { return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"); }
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Here any intent without an id gets one fixed failure status, whether or not it was
        // cancelled; Play services reports the actual reason.
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status(12501));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("token"), data.getStringExtra("email")), new Status(0));
    }
    public PendingResult<Status> signOut(GoogleApiClient client) { return new PendingResult<>(new Status(0)); }
}
