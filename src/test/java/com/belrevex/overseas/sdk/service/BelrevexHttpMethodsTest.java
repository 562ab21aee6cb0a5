/*
 * Tests the SDK's server client against the local test server. An unknown account comes back as
 * error 1001 with its message, a verify-code request answers code 0 and records a six-character
 * code, and a closed port surfaces as a network exception.
 */
package com.belrevex.overseas.sdk.service;

import static org.junit.Assert.assertEquals;

import com.belrevex.GameTestBase;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;

import org.junit.Test;

import java.util.Map;

/** The server client's error paths and the verify-code answer, through the server stand-in. */
public class BelrevexHttpMethodsTest extends GameTestBase {
    @Test
    public void answersReachListeners() throws Exception {
        BelrevexHttpMethods m = BelrevexHttpMethods.getInstance();
        BuildPackageInfo.getInstance().setAccessOpenApiUrl(server.url().replace("api", ""));
        BelrevexException e = (BelrevexException) api(l -> m.login(game, "nobody", "x", l));
        assertEquals(1001, e.getCode());
        assertEquals("Account does not exist", e.getMessage());

        // The answer map holds the code as a double, hence 0.0.
        assertEquals(0.0, ((Map) api(l -> m.getRegistVerifyCode(game, "a@b.com", l))).get("code"));
        assertEquals(6, server.lastVerifyCode("a@b.com").length());

        serverDown();
        e = (BelrevexException) api(l -> m.trialLogin(game, l));
        assertEquals(BelrevexException.NETWORK_EXCEPTION, e.getCode());
    }
}
