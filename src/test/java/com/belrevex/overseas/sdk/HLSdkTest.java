/*
 * Robolectric tests of the SDK running on the launched game. They cover init against a server that
 * cannot be reached; the floating button and panel across clicks, pause, resume and logout; and
 * the service item printing a line with the logged-in uid and server id. Window contents are read
 * from Robolectric's window manager shadow, where the last view is the topmost.
 */
package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrevex.GameTestBase;
import com.belrevex.overseas.sdk.api.HLSdkListener;
import com.belrevex.overseas.sdk.floatwindow.FloatView;
import com.belrevex.overseas.sdk.floatwindow.FloatWindowBigView;
import com.belrevex.overseas.sdk.floatwindow.MyWindowManager;
import com.belrevex.overseas.sdk.floatwindow.RedDotType;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.sango2.SDKHelper;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

public class HLSdkTest extends GameTestBase {
    @Test
    public void initFailsWhenServerIsDown() throws Exception {
        // Set before this init so its server call has nowhere to connect; the launch in setup had
        // already succeeded.
        serverDown();
        final int[] status = {0};
        HLSdk.init(game, new HLSdkListener() {
            public void onInit(int s, String msg) {
                status[0] = s;
            }

            public void onLoginSuccess(User user) {
            }

            public void onLoginFailed(String msg) {
            }

            public void onLogout() {
            }
        });
        // Status 0 means no callback has come yet; a failed init reports -1.
        idleUntil(() -> status[0] != 0);
        assertEquals(-1, status[0]);
        assertFalse(HLSdk.initSuccess);
    }

    @Test
    public void floatWindowShowsPanelAndFollowsPauseResumeAndLogout() throws Exception {
        // Resets the float state first so that init adds a fresh button as the top view.
        MyWindowManager.onLogout();
        MyWindowManager.init(game, game.getWindowManager());
        FloatView button = (FloatView) top();
        // Clicking swaps the button for the panel: the panel goes on top and the button is
        // detached.
        button.performClick();
        FloatWindowBigView panel = (FloatWindowBigView) top();
        assertFalse(views().contains(button));
        // An account red dot shows both on the panel's account row and on the collapsed button.
        MyWindowManager.showOrHideRedDot(true, RedDotType.ACCOUNT);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.hl_float_account_dot).getVisibility());
        assertEquals(View.VISIBLE, button.findViewById(R.id.hl_float_red_dot).getVisibility());
        // Pause removes whichever float view is showing, and resume puts back that same view.
        MyWindowManager.onPause();
        assertFalse(views().contains(panel));
        MyWindowManager.onResume();
        assertEquals(panel, top());
        // Hiding to the left collapses the panel back into the button.
        panel.findViewById(R.id.hl_float_hide_left).performClick();
        assertEquals(button, top());
        assertFalse(views().contains(panel));
        MyWindowManager.onPause();
        assertFalse(views().contains(button));
        MyWindowManager.onResume();
        assertEquals(button, top());
        // Logout goes through the server and callbacks, so the button's removal is waited for
        // instead of asserted at once.
        HLSdk.getApi().logout(game);
        idleUntil(() -> !views().contains(button));
    }

    @Test
    public void serviceOpensTheChatWithTheUidAndServerId() throws Exception {
        trialLogin();
        // Role data updates asynchronously, so the test waits for the server id before opening the
        // panel.
        SDKHelper.setUserExtData(Collections.singletonMap("serverId", "s7"));
        idleUntil(() -> "s7".equals(HLSdk.getApi().roleData.get("serverId")));
        top().performClick();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The service item reports by printing to standard out. Output is captured here, and
        // stdout is restored even if the click throws.
        System.setOut(new PrintStream(out, true));
        try {
            top().findViewById(R.id.hl_float_service).performClick();
        } finally {
            System.setOut(stdout);
        }
        long uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
        // The spaces around each field stop uid 12 from matching " uid=123 ".
        assertTrue(out.toString(), out.toString().contains("showOPList ") && out.toString().contains(" uid=" + uid + " ")
                && out.toString().contains(" serverId=s7 "));
    }

    private List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    private View top() {
        return views().get(views().size() - 1);
    }
}
