/*
 * Shared Robolectric setup. Before each test it starts one local SDK server (reused across tests),
 * points the SDK and crash reporter at local addresses, deletes the native log and launches
 * GameMainActivity, then waits until SDK init succeeds. The helpers drive the app by polling while
 * idling the main looper: waiting for a condition, catching the next started activity, making a
 * server call and collecting its callback, and reading lines that native code wrote to the file
 * named by GAME_NATIVE_LOG.
 */
package com.belrevex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.LoginActivity;
import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.sango2.GameMainActivity;
import com.belrevex.sango2.SDKHelper;
import com.belrevex.stubs.server.SdkServer;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** Starts the game as a player would, against the server stand-in, and reads what the native stand-in got. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/**
	 * Static and started only when null, so the tests reuse one server.
	 */
	protected static SdkServer server;
	/**
	 * new File throws NullPointerException when GAME_NATIVE_LOG is unset, which fails class
	 * loading.
	 */
	private static final File NATIVE_LOG = new File(System.getenv("GAME_NATIVE_LOG"));
	protected GameMainActivity game;

	@Before
	public void launchGame() throws Exception {
		if (server == null) {
			server = SdkServer.start();
		}
		// Set again before every test because serverDown and some tests change this URL.
		BuildPackageInfo.getInstance().setAccessOpenApiUrl(server.url());
		// Port 1 on loopback, so crash uploads fail at once and stay on the machine.
		CrashReport.setServerUrl("http://127.0.0.1:1/");
		// Deleting the log stops lines from an earlier test from matching in nativeLog or
		// awaitNative.
		NATIVE_LOG.delete();
		// Reset so the wait below sees this launch's init, not one from a previous test.
		HLSdk.initSuccess = false;
		game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		idleUntil(() -> HLSdk.initSuccess);
	}

	/** The native game asks for login and the player taps the head screen's trial button. */
	protected void trialLogin() throws Exception {
		SDKHelper.login();
		nextActivity(LoginActivity.class).findViewById(R.id.hl_trialLogin).performClick();
		idleUntil(() -> BelrevexChannelInfo.getInstance().getUserLoginInfo() != null);
	}

	protected void idleUntil(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 10 s, running the main looper's queued tasks each round so
		// callbacks posted there can fire before the check.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	/** Points the SDK at a loopback port where no server listens. */
	protected static void serverDown() throws Exception {
		// Binds a free port and closes it at once, leaving a port number that refuses connections.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		BuildPackageInfo.getInstance().setAccessOpenApiUrl("http://127.0.0.1:" + closed.getLocalPort() + "/api");
	}

	/** Makes a server call and waits for what reaches its listener: the data or the BelrevexException. */
	protected Object api(Consumer<ObserverOnNextAndErrorListener> call) throws Exception {
		// An array so the anonymous listener can set it. Because the wait is for non-null, a
		// callback that delivers null times out.
		final Object[] r = {null};
		call.accept(new ObserverOnNextAndErrorListener() {
			@Override
			public void onNext(Object o) {
				r[0] = o;
			}

			@Override
			public void onError(BelrevexException e) {
				r[0] = e;
			}
		});
		idleUntil(() -> r[0] != null);
		return r[0];
	}

	protected String nativeLog() throws Exception {
		// A missing log reads as an empty string instead of failing.
		return NATIVE_LOG.exists() ? new String(Files.readAllBytes(NATIVE_LOG.toPath()), "UTF-8") : "";
	}

	protected String awaitNative(final String prefix) throws Exception {
		// Adding a leading newline makes the prefix match only at the start of a line.
		idleUntil(() -> ("\n" + nativeLog()).contains("\n" + prefix));
		String log = "\n" + nativeLog();
		// For the log "a\nonX 1\n" and prefix "onX", start lands on 'o' and the result is "onX 1".
		// The matched line must end with a newline, or indexOf gives -1 and substring throws.
		int start = log.indexOf("\n" + prefix) + 1;
		return log.substring(start, log.indexOf('\n', start));
	}

	protected <T extends Activity> T nextActivity(final Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		idleUntil(() -> {
			// Each call pops one started intent, so intents for other classes are discarded while
			// waiting.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
				started[0] = next;
			}
			return started[0] != null;
		});
		// Builds and starts a new instance from the caught intent, because Robolectric only
		// records the start request.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
