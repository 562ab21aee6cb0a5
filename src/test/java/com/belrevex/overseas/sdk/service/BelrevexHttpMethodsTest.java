package com.belrevex.overseas.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.stubs.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BelrevexHttpMethodsTest {
    static class L<T> implements ObserverOnNextAndErrorListener<T> {
        Object r;

        public void onNext(T t) {
            r = t;
        }

        public void onError(BelrevexException e) {
            r = e;
        }

        Object await() throws Exception {
            for (int i = 0; i < 500 && r == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return r;
        }
    }

    @Test
    public void answersReachListeners() throws Exception {
        SdkServer s = SdkServer.start();
        BelrevexHttpMethods m = BelrevexHttpMethods.getInstance();
        try {
            BuildPackageInfo.getInstance().setAccessOpenApiUrl(s.url().replace("api", ""));
            L<User> l = new L<>();
            m.login(null, "nobody", "x", l);
            BelrevexException e = (BelrevexException) l.await();
            assertEquals(1001, e.getCode());
            assertEquals("Account does not exist", e.getMessage());

            L<Map<String, Object>> c = new L<>();
            m.getRegistVerifyCode(null, "a@b.com", c);
            assertEquals(0.0, ((Map) c.await()).get("code"));
            assertEquals(6, s.lastVerifyCode("a@b.com").length());

            ServerSocket closed = new ServerSocket(0);
            closed.close();
            BuildPackageInfo.getInstance().setAccessOpenApiUrl("http://127.0.0.1:" + closed.getLocalPort() + "/api");
            l = new L<>();
            m.trialLogin(null, l);
            assertEquals(BelrevexException.NETWORK_EXCEPTION, ((BelrevexException) l.await()).getCode());
        } finally {
            s.stop();
        }
    }
}
