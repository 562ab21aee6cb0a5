package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.belrevex.GameTestBase;
import com.belrevex.overseas.sdk.api.HLSdkListener;
import com.belrevex.overseas.sdk.floatwindow.FloatView;
import com.belrevex.overseas.sdk.floatwindow.FloatWindowBigView;
import com.belrevex.overseas.sdk.floatwindow.MyWindowManager;
import com.belrevex.overseas.sdk.floatwindow.RedDotType;
import com.belrevex.overseas.sdk.model.User;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class HLSdkTest extends GameTestBase {
    @Test
    public void initFailsWhenServerIsDown() throws Exception {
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
        idleUntil(() -> status[0] != 0);
        assertEquals(-1, status[0]);
        assertFalse(HLSdk.initSuccess);
    }

    @Test
    public void floatWindowShowsPanelAndFollowsPauseResumeAndLogout() throws Exception {
        MyWindowManager.onLogout();
        MyWindowManager.init(game, game.getWindowManager());
        FloatView button = (FloatView) top();
        button.performClick();
        FloatWindowBigView panel = (FloatWindowBigView) top();
        assertFalse(views().contains(button));
        MyWindowManager.showOrHideRedDot(true, RedDotType.ACCOUNT);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.hl_float_account_dot).getVisibility());
        assertEquals(View.VISIBLE, button.findViewById(R.id.hl_float_red_dot).getVisibility());
        MyWindowManager.onPause();
        assertFalse(views().contains(panel));
        MyWindowManager.onResume();
        assertEquals(panel, top());
        panel.findViewById(R.id.hl_float_hide_left).performClick();
        assertEquals(button, top());
        assertFalse(views().contains(panel));
        MyWindowManager.onPause();
        assertFalse(views().contains(button));
        MyWindowManager.onResume();
        assertEquals(button, top());
        HLSdk.getApi().logout(game);
        idleUntil(() -> !views().contains(button));
    }

    private List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    private View top() {
        return views().get(views().size() - 1);
    }
}
