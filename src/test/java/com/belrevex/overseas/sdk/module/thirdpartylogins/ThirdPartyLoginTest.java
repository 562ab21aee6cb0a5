/*
 * Robolectric tests that start Google and Facebook login from the login screen's row of
 * third-party entries, playing both sign-in outcomes by handing a prepared result to the sign-in
 * activity. A shared helper counts LOGIN local broadcasts. The cancelled first attempt must leave
 * the count at 0, and the second attempt, carrying an id, token and email, must raise it to 1,
 * close the login screen and put a success line in the native log.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.belrevex.GameTestBase;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.LoginActivity;
import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.adapter.ThirdPartyLoginAdapter;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogin;
import com.belrevex.sango2.SDKHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.regex.Pattern;

/** Google and Facebook from the login screen's row: a cancel sends no LOGIN broadcast, a picked account reaches the game. */
public class ThirdPartyLoginTest extends GameTestBase {
    @Test
    public void googleLogin() throws Exception {
        // Google's expected line includes the email built from the id; Facebook's checks only the
        // channel uid.
        login(GoogleLogin.class, com.belrevex.overseas.sdk.module.thirdpartylogins.google.SignInActivity.class, "g7",
                "username=g7@mail.test channelUid=g7 .*loginChannel=google");
    }

    @Test
    public void facebookLogin() throws Exception {
        login(FacebookLogin.class, com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.SignInActivity.class, "f7",
                "channelUid=f7 .*loginChannel=facebook");
    }

    /** Taps the entry, cancels its sign-in, taps again and picks account id; the game gets a login line matching user. */
    private void login(Class<? extends ThirdPartyLogin> entry, Class<? extends Activity> signInType, String id, String user) throws Exception {
        final int[] broadcasts = {0};
        HLSdk.instance.localBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts[0]++;
            }
        }, new IntentFilter("com.belrevex.overseas.sdk.receiver.local.LOGIN"));
        SDKHelper.init();
        SDKHelper.login();
        LoginActivity login = nextActivity(LoginActivity.class);
        RecyclerView row = login.findViewById(R.id.hl_third_party_login_RecyclerView);
        ThirdPartyLoginAdapter adapter = (ThirdPartyLoginAdapter) row.getAdapter();
        // Looks up the entry's position by its class, so the test doesn't depend on the order of
        // the row.
        int at = adapter.getList().indexOf(adapter.getByClass(entry));
        for (int ok = 0; ok < 2; ok++) {
            // The row binds its holders asynchronously, so the test waits until this position has
            // one.
            idleUntil(() -> row.findViewHolderForAdapterPosition(at) != null);
            row.findViewHolderForAdapterPosition(at).itemView.performClick();
            Activity signIn = nextActivity(signInType);
            ShadowActivity s = shadowOf(signIn);
            s.receiveResult(s.getNextStartedActivityForResult().intent, ok == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    ok == 0 ? null : new Intent().putExtra("id", id).putExtra("token", "t" + id).putExtra("email", id + "@mail.test"));
            idleUntil(signIn::isFinishing);
            // Runs the callbacks posted around the finish before the broadcast count is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // ok is also the expected count: 0 after the cancel and 1 after the success.
            assertEquals(ok, broadcasts[0]);
        }
        assertTrue(login.isFinishing());
        idleUntil(() -> Pattern.compile("onLoginSuccessNative .*" + user).matcher(nativeLog()).find());
    }
}
