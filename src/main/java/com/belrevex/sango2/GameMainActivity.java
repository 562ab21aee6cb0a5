/*
 * Hosts the native game in a single FrameLayout and serves the requests it makes through public
 * methods: work queued on a dedicated GL handler thread, picking an image from the gallery or
 * camera, a cached location, and a full-screen web view. Answers go back to native code through
 * static MainJniHelper calls, and crash reporting and SDK callbacks are wired up at creation.
 * onCreate must run before the other methods, since it builds the thread, the frame and the
 * handler they use. Back, pause, resume and destroy are passed on to native code or the floating
 * window manager.
 */
package com.belrevex.sango2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.belrevex.engine.HLHelper;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.HLSdkListener;
import com.belrevex.overseas.sdk.floatwindow.MyWindowManager;
import com.belrevex.overseas.sdk.model.User;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The game's start: hosts the native game, its thread, and the pickers, location and web view it asks for. */
public class GameMainActivity extends Activity implements HLHelper.HLHelperListener {
	static {
		// Loaded once, when the class is first initialised, so the native code is in place before
		// any instance calls it.
		System.loadLibrary("game");
	}

	/**
	 * These request codes let onActivityResult tell its own picker results apart from any other
	 * results.
	 */
	private static final int REQUEST_LIBRARY = 1, REQUEST_CAMERA = 2;
	/**
	 * Set in onCreate; getContext returns null until an instance has been created.
	 */
	private static GameMainActivity sContext;
	private HandlerThread glThread;
	/**
	 * Posts to glThread's looper, so runnables given to runOnGLThread run one at a time, in
	 * posting order, off the UI thread.
	 */
	private Handler glHandler;
	private FrameLayout frame;
	private WebView webView;
	/**
	 * Kept between the pick call and onActivityResult, so the result is cropped to a square only
	 * when that pick asked for one.
	 */
	private boolean pickSquare;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		glThread = new HandlerThread("GLThread");
		glThread.start();
		glHandler = new Handler(glThread.getLooper());
		frame = new FrameLayout(this);
		setContentView(frame);
		HLHelper.init(this, this);
		try {
			// Reads the crash-report app id from the manifest meta-data; if the key is absent,
			// String.valueOf turns the null into the text "null". A NameNotFoundException for the
			// app's own package is rethrown unchecked, which fails the launch.
			Object appId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.get("BUGLY_APPID");
			CrashReport.initCrashReport(getApplicationContext(), String.valueOf(appId), false);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		// Every SDK callback is forwarded unchanged to the matching static SDKHelper method.
		HLSdk.init(this, new HLSdkListener() {
			public void onInit(int status, String msg) {
				SDKHelper.onInit(status, msg);
			}

			public void onLoginSuccess(User user) {
				SDKHelper.onLoginSuccess(user);
			}

			public void onLoginFailed(String msg) {
				SDKHelper.onLoginFailed(msg);
			}

			public void onLogout() {
				SDKHelper.onLogout();
			}
		});
	}

	public void runOnGLThread(Runnable r) {
		// Runnables are queued, not run at once. After onDestroy quits the thread, post returns
		// false and the runnable is dropped.
		glHandler.post(r);
	}

	public void runOnUIThread(Runnable r) {
		// Runs r at once when already on the UI thread, and otherwise queues it there.
		runOnUiThread(r);
	}

	public void pickImageFromLibrary(boolean isSquare) {
		pickSquare = isSquare;
		// ACTION_GET_CONTENT with an image MIME type lets any gallery or file app return a content
		// URI, which onActivityResult then decodes.
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_LIBRARY);
	}

	public void pickImageFromCamera(boolean isSquare) {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With no camera, or no app that handles the capture intent, native code is told at once,
		// no activity starts, and pickSquare keeps its old value.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) || i.resolveActivity(getPackageManager()) == null) {
			MainJniHelper.cameraUnusable();
			return;
		}
		pickSquare = isSquare;
		// With no output URI in the intent, a camera app returns only a small bitmap in the "data"
		// extra, and that is what onActivityResult reads.
		startActivityForResult(i, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are left to the superclass call above.
		if (requestCode != REQUEST_LIBRARY && requestCode != REQUEST_CAMERA) {
			return;
		}
		try {
			Bitmap bm = null;
			// A cancelled pick, a missing intent, or a stream that decodeStream cannot turn into
			// an image leaves bm null and is reported as a cancel.
			if (resultCode == RESULT_OK && data != null) {
				bm = requestCode == REQUEST_CAMERA ? (Bitmap) data.getParcelableExtra("data")
						: BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			}
			if (bm == null) {
				MainJniHelper.imagePickerDidCancel();
				return;
			}
			// Crops the largest centred square. For example, a 640x480 image gives s = 480, a left
			// offset of (640 - 480) / 2 = 80 and a top offset of 0.
			if (pickSquare) {
				int s = Math.min(bm.getWidth(), bm.getHeight());
				bm = Bitmap.createBitmap(bm, (bm.getWidth() - s) / 2, (bm.getHeight() - s) / 2, s, s);
			}
			// Each pick writes to the same file name, replacing the image saved by the last one.
			File f = new File(HLHelper.getWritablePath() + "picked_image.png");
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality argument 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			MainJniHelper.imagePickerDidFinishPicking(f.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			MainJniHelper.imagePickerDidCancel();
		}
	}

	public void requestLocation() {
		try {
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			// Only enabled providers are asked, and only for their cached last fix. No new fix is
			// requested, so a device with nothing cached reports failure.
			for (String p : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null) {
					// The coordinate text, for example "35.6,139.7", is kept when the geocoder
					// gives no address line.
					String addr = l.getLatitude() + "," + l.getLongitude();
					// The geocoder runs on the calling thread. An IOException from it, or a
					// SecurityException from the location calls when the permission is missing,
					// falls to the catch and ends in onLocationFail.
					List<Address> a = new Geocoder(this).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
					if (a != null && !a.isEmpty() && a.get(0).getAddressLine(0) != null) {
						addr = a.get(0).getAddressLine(0);
					}
					MainJniHelper.onLocationUpdate(addr);
					// Stops at the first provider that has a fix, so onLocationFail is reached
					// only when none has one or something threw.
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MainJniHelper.onLocationFail();
	}

	public void loadURLInWebView(String url, final String returnUrl) {
		// Only one web view exists at a time; any earlier one is removed and destroyed first.
		closeWebView();
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				// Navigation outside returnUrl loads as usual. The first URL that starts with
				// returnUrl is stopped here instead of being loaded.
				if (!u.startsWith(returnUrl)) {
					return false;
				}
				int q = u.indexOf('?');
				MainJniHelper.webviewCallback(q < 0 ? u : u.substring(q + 1));
				// The view closes itself after the callback, so a later redirect cannot fire the
				// callback again.
				closeWebView();
				return true;
			}
		});
		// Added on top of the game's content in the same frame, filling it.
		frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}

	public void closeWebView() {
		if (webView != null) {
			frame.removeView(webView);
			webView.destroy();
			// Cleared so that showWebView, hideWebView and a second closeWebView do nothing once
			// the view is closed.
			webView = null;
		}
	}

	public void showWebView() {
		if (webView != null) {
			webView.setVisibility(View.VISIBLE);
		}
	}

	public void hideWebView() {
		if (webView != null) {
			// GONE keeps the page loaded while hidden, so showWebView brings it back as it was.
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never finishes the activity by itself; native code handles
		// it.
		MainJniHelper.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyWindowManager.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyWindowManager.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyWindowManager.onDestroy();
		// quitSafely lets runnables that are already due finish, then stops the thread. Any
		// runOnGLThread call after that is dropped.
		glThread.quitSafely();
	}
}
