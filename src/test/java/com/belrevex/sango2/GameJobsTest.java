/*
 * Drives the static helpers that the native game calls, SDKHelper and MainJniHelper, and checks
 * each outcome where it lands: in the string awaited through awaitNative, in a Robolectric shadow
 * of the activity, package manager, clipboard or location service, or in a ShadowLog line. Every
 * test starts after SDKHelper.init. The payment and account tests also call trialLogin first.
 * Static state is shared between tests: payUnpaidThenPaid turns Billing's paid flag on and then
 * back off, and logout clears the BelrevexChannelInfo singleton.
 */
package com.belrevex.sango2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrevex.GameTestBase;
import com.belrevex.engine.HLHelper;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.LoginActivity;
import com.belrevex.overseas.sdk.fragment.AccountManageFragment;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.stubs.billing.Billing;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/** Each job the native game asks of the Java side, from GameMainActivity to what the native game gets back. */
public class GameJobsTest extends GameTestBase {
	@Before
	public void nativeGameInits() {
		// This runs before every test, so no test here has to init the SDK itself; GameStartTest
		// checks what init reports to native.
		SDKHelper.init();
	}

	@Test
	public void payUnpaidThenPaid() throws Exception {
		trialLogin();
		// The same order info is sent twice, and only Billing's static paid flag changes between
		// the two calls, so that flag alone turns onPayFailNative into onPaySuccessNative.
		String info = "{\"itemId\":\"gem_60\",\"currency\":\"USD\",\"useThirdPay\":false,\"payType\":1}";
		SDKHelper.pay("60 Gems", 99, info);
		awaitNative("onPayFailNative ");
		Billing.setPaid(true);
		SDKHelper.pay("60 Gems", 99, info);
		awaitNative("onPaySuccessNative");
		// The flag is static and outlives this test, so it is reset here; otherwise later
		// purchases in the same run would answer paid.
		Billing.setPaid(false);
	}

	@Test
	public void accountManageThenLogout() throws Exception {
		trialLogin();
		SDKHelper.accountManage();
		LoginActivity account = nextActivity(LoginActivity.class);
		// accountManage must open LoginActivity with AccountManageFragment in its content frame,
		// not the plain login screen.
		assertTrue(account.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AccountManageFragment);
		SDKHelper.logout();
		awaitNative("onLoginoutNative");
		// Logout must also clear the user held by the BelrevexChannelInfo singleton, not only
		// notify native.
		assertEquals(null, BelrevexChannelInfo.getInstance().getUserLoginInfo());
	}

	@Test
	public void exitFinishesTheGame() throws Exception {
		SDKHelper.exit();
		idleUntil(() -> game.isFinishing());
		// Under Robolectric a process kill is only recorded, so the test keeps running and can
		// check the kill and the HOME intent that exit sends.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(shadowOf(game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void shopQueries() throws Exception {
		List<Runnable> gameThread = new ArrayList<>();
		// HLHelper.init gets a runner that only collects tasks in a list, so nothing queued
		// through it reaches native until the test runs the tasks itself.
		HLHelper.init(game, gameThread::add);
		SDKHelper.getProductInfo(new String[]{"gem_60"});
		SDKHelper.supportThirdPayShorttermOrCashcard();
		// This waits until both queries have queued their tasks.
		idleUntil(() -> gameThread.size() == 2);
		// Neither answer may reach native before the queued tasks run, which shows that both
		// answers go through HLHelper's runner.
		assertFalse(nativeLog().contains("onGetProductInfoSuccessNative") || nativeLog().contains("onSupportShorttermOrCashcard"));
		// Running the tasks on the test thread delivers both answers.
		gameThread.forEach(Runnable::run);
		String products = awaitNative("onGetProductInfoSuccessNative ");
		// Only the requested id may come back, so any other product the server offers, such as
		// gem_300, must be filtered out.
		assertTrue(products, products.contains("gem_60") && !products.contains("gem_300"));
		assertEquals("onSupportShorttermOrCashcard true", awaitNative("onSupportShorttermOrCashcard"));
	}

	@Test
	public void reportsReachTheServer() throws Exception {
		SDKHelper.sendBIData("level", "{\"level\":3}");
		SDKHelper.setUserExtData(Collections.singletonMap("roleName", "Liu Bei"));
		SDKHelper.reportData("pay", new TreeMap<String, String>(Collections.singletonMap("amount", "99")));
		// The three reports are answered asynchronously, so the test polls until a log line has
		// appeared for each of them.
		idleUntil(() -> log("sendBIData callback") != null && log("setUserExtData") != null && log("reportData") != null);
		assertTrue(log("sendBIData callback").contains("\"code\":0"));
		assertTrue(log("reportData").contains("\"code\":0"));
		assertEquals("setUserExtData ok", log("setUserExtData"));
		// setUserExtData must also keep the role data in the HLSdk API object, and not only log
		// success.
		assertEquals("Liu Bei", HLSdk.getApi().roleData.get("roleName"));
	}

	/**
	 * Returns the first ShadowLog message that starts with prefix, or null while none has been
	 * logged, so idleUntil can poll it.
	 */
	private static String log(String prefix) {
		for (ShadowLog.LogItem i : ShadowLog.getLogs()) {
			if (i.msg.startsWith(prefix)) {
				return i.msg;
			}
		}
		return null;
	}

	@Test
	public void testCrashThrowsBuglysTestCrash() {
		// assertThrows returns the exception it caught, so the message can be checked; testCrash
		// must throw on the calling thread.
		assertTrue(assertThrows(RuntimeException.class, SDKHelper::testCrash).getMessage().startsWith("This Crash create for Test"));
	}

	@Test
	public void deviceAndGameInfo() throws Exception {
		assertEquals("1.0.1", MainJniHelper.getDBVersion());
		assertEquals(214, MainJniHelper.getVersionCode());
		assertEquals("com.belrevex.sango2", MainJniHelper.getPackageName());
		assertEquals(Build.MODEL, MainJniHelper.getDiviceName());
		assertEquals(Build.VERSION.RELEASE, MainJniHelper.getDiviceVersion());
		MainJniHelper.copyDBFile("channel_config.json");
		// The path is joined to the file name with no separator, so getWritablePath must end with
		// one for this file to be found.
		byte[] copy = Files.readAllBytes(new File(HLHelper.getWritablePath() + "channel_config.json").toPath());
		assertTrue(new String(copy, "UTF-8").contains("\"channel\": \"belrevex\""));
	}

	@Test
	public void clipboardTextFromTheGameThread() throws Exception {
		((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "gift-code-7"));
		final String[] text = new String[1];
		// Reading the clipboard from a plain thread matches how the native side calls in. The
		// one-element array lets the lambda hand its answer back, because a lambda can only
		// capture effectively final locals.
		new Thread(() -> text[0] = MainJniHelper.getClipboardText()).start();
		idleUntil(() -> text[0] != null);
		assertEquals("gift-code-7", text[0]);
	}

	@Test
	public void imageFromLibraryIsSquaredThenCancel() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The picture is 40 by 20 pixels. After picking with true it must come back as 20 by 20, a
		// square on the shorter side.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/1");
		shadowOf(game.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		MainJniHelper.pickImageFromLibrary(true);
		IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// The native message carries the saved file's path as its second space-separated word.
		Bitmap picked = BitmapFactory.decodeFile(awaitNative("imagePickerDidFinishPickingNative ").split(" ")[1]);
		assertEquals(20, picked.getWidth());
		assertEquals(20, picked.getHeight());
		MainJniHelper.pickImageFromLibrary(false);
		// With false, a cancelled pick must report imagePickerDidCancelNative instead of a file.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		awaitNative("imagePickerDidCancelNative");
	}

	@Test
	public void cameraUnusableThenPhoto() throws Exception {
		MainJniHelper.pickImageFromCamera(false);
		// Until the test adds a camera feature and a capture activity, a request must end in
		// cameraUnusableNative.
		awaitNative("cameraUnusableNative");
		PackageManager pm = game.getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.applicationInfo = new ApplicationInfo();
		camera.activityInfo.packageName = camera.activityInfo.applicationInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Capture";
		// The ResolveInfo carries a package and a class name, so that ACTION_IMAGE_CAPTURE
		// resolves to an activity on the shadow package manager.
		shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		MainJniHelper.pickImageFromCamera(false);
		IntentForResult take = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		// The camera answers with a 30 by 50 thumbnail in the data extra, and the saved file must
		// keep the 50-pixel height.
		shadowOf(game).receiveResult(take.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888)));
		Bitmap photo = BitmapFactory.decodeFile(awaitNative("imagePickerDidFinishPickingNative ").split(" ")[1]);
		assertEquals(50, photo.getHeight());
	}

	@Test
	public void locationFailsThenFound() throws Exception {
		MainJniHelper.requestLocation();
		// With no last known location the request fails. Once a GPS fix is set, the update reports
		// it as latitude,longitude, here 31.5,120.25.
		awaitNative("onLocationFailNative");
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.5);
		l.setLongitude(120.25);
		shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		MainJniHelper.requestLocation();
		assertEquals("onLocationUpdateNative 31.5,120.25", awaitNative("onLocationUpdateNative"));
	}

	@Test
	public void backKey() throws Exception {
		game.onBackPressed();
		// The back key must be passed on to native as onBackPressedNative.
		awaitNative("onBackPressedNative");
	}

	@Test
	public void webViewShowHideReturnAndClose() throws Exception {
		// The WebView is added as the first child of the frame that sits first in the content
		// view, and closing must empty that frame again.
		ViewGroup frame = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		MainJniHelper.openURLInWebView("http://127.0.0.1:1/shop", "http://127.0.0.1:1/back");
		WebView web = (WebView) frame.getChildAt(0);
		assertEquals("http://127.0.0.1:1/shop", shadowOf(web).getLastLoadedUrl());
		MainJniHelper.hideWebView();
		assertEquals(View.GONE, web.getVisibility());
		MainJniHelper.showWebView();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:1/shop/2"));
		// Another path on the same host loads inside the WebView (false). The return URL is taken
		// over (true): its query, order=7&paid=1, goes to native and the WebView is removed.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:1/back?order=7&paid=1"));
		assertEquals("onWebViewCallback order=7&paid=1", awaitNative("onWebViewCallback"));
		assertEquals(0, frame.getChildCount());
		MainJniHelper.openURLInWebView("http://127.0.0.1:1/shop", "http://127.0.0.1:1/back");
		// closeWebView must remove the view even when the return URL was never reached.
		MainJniHelper.closeWebView();
		assertEquals(0, frame.getChildCount());
	}

	@Test
	public void micPermission() {
		shadowOf(game.getApplication()).grantPermissions(permission.RECORD_AUDIO);
		assertTrue(MainJniHelper.checkMicPermission());
		shadowOf(game.getApplication()).denyPermissions(permission.RECORD_AUDIO);
		assertFalse(MainJniHelper.checkMicPermission());
		// When the permission is denied, the check returns false and must also ask for
		// RECORD_AUDIO, which shows up as the activity's last requested permission.
		assertEquals(permission.RECORD_AUDIO, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
	}
}
