/*
 * Static bridge between native game code and the Android activity. Calls from native code that
 * touch the UI are posted to GameMainActivity's UI thread. Results headed back to native code are
 * posted onto the GL thread through HLHelper's listener before the matching native method is
 * called, so native callbacks run on that thread. getClipboardText is the one call that blocks its
 * caller until the UI thread has read the clipboard. The remaining methods return fixed values,
 * device details or a permission check directly.
 */
package com.belrevex.sango2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.belrevex.engine.HLHelper;

import java.io.FileOutputStream;
import java.io.InputStream;

public class MainJniHelper {
	/**
	 * Shared slot written on the UI thread by getClipboardText's runnable and read by the waiting
	 * caller; it is reset to empty before each read.
	 */
	private static String clipboardText = "";

	public static String getDBVersion() {
		return "1.0.1";
	}

	/**
	 * Copies an asset to the same relative path under HLHelper's writable path, in 8 KB chunks.
	 * The output file is opened before the asset, so a missing asset can leave an empty file
	 * behind, and every error is only printed.
	 */
	public static void copyDBFile(String assetPath) {
		try (FileOutputStream outs = new FileOutputStream(
					HLHelper.getWritablePath() + assetPath);
				InputStream ins = GameMainActivity.getContext().getAssets()
					.open(assetPath)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = ins.read(buffer)) != -1) {
				outs.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getDiviceName() {
		return android.os.Build.MODEL;
	}
	
	public static String getDiviceVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	public static String getClipboardText() {
		// The caller takes the lock before posting the runnable, so the runnable cannot enter its
		// synchronized block and notify until wait() releases the lock. This keeps the notify from
		// firing before anyone is waiting.
		final Object lock = new Object();
		
		synchronized (lock) {
			((GameMainActivity)GameMainActivity.getContext()).runOnUIThread(new Runnable() {
				public void run() {
					synchronized (lock) {
						clipboardText = "";
						ClipboardManager cmb = (ClipboardManager) GameMainActivity.getContext().getSystemService(
								Context.CLIPBOARD_SERVICE); 
						// A missing clipboard service or an empty clip leaves the result as the
						// empty string.
						if (cmb != null && cmb.getText() != null) {
							clipboardText = cmb.getText().toString();
						}
						lock.notify();
					}
				}
			});
			try {
				// If the wait is interrupted, the method returns whatever clipboardText holds at
				// that moment.
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return clipboardText;
	}
	
	/**
	 * Returns true as soon as the request is posted, not when an image is picked, so the return
	 * value says nothing about whether a picker opened.
	 */
	public static boolean pickImageFromLibrary(final boolean isSquare)
	{
		((GameMainActivity)GameMainActivity.getContext()).runOnUIThread(new Runnable() {
			public void run() {
				((GameMainActivity)GameMainActivity.getContext()).pickImageFromLibrary(isSquare);
			}
		});
		
		return true;
	}
	
	public static boolean pickImageFromCamera(final boolean isSquare)
	{
		((GameMainActivity)GameMainActivity.getContext()).runOnUIThread(new Runnable() {
			public void run() {
				((GameMainActivity)GameMainActivity.getContext()).pickImageFromCamera(isSquare);
			}
		});
		
		return true;
	}
	
	/**
	 * Hops to the GL thread so the native handler runs there; path is passed through unchanged.
	 */
	public static void imagePickerDidFinishPicking(final String path) {
		HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
			public void run() {
				imagePickerDidFinishPickingNative(path);
			}
		});
	}
	
	public static void imagePickerDidCancel() {
		HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
			public void run() {
				imagePickerDidCancelNative();
			}
		});
	}
	
	public static void cameraUnusable() {
		HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
			public void run() {
				cameraUnusableNative();
			}
		});
	}
	
	public static void requestLocation() {
		((GameMainActivity)GameMainActivity.getContext()).runOnUIThread(new Runnable() {
			public void run() {
				((GameMainActivity)GameMainActivity.getContext()).requestLocation();
			}
		});
	}
	
	public static void onLocationUpdate(final String addr) {
		HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
			public void run() {
				onLocationUpdateNative(addr);
			}
		});
	}
	
	public static void onLocationFail() {
		HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
			public void run() {
				onLocationFailNative();
			}
		});
	}
	public static void onBackPressed() {
		HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
			public void run() {
				onBackPressedNative();
			}
		});
	}
	
	/**
	 * Both URLs are passed unchanged to the activity's web view loader on the UI thread.
	 */
	public static void openURLInWebView(final String url,final String returnUrl)
	{
		((GameMainActivity)GameMainActivity.getContext()).runOnUIThread(new Runnable() {
			public void run() {
				((GameMainActivity)GameMainActivity.getContext()).loadURLInWebView(url,returnUrl);
			}
		});
	}
	
	public static void webviewCallback(final String value) {
		HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
			public void run() {
				onWebViewCallback(value);
			}
		});
	}
	
	public static boolean checkMicPermission()
	{
		boolean doRecordPermission;
		// Below Android 6.0 permissions are granted at install time, so the method returns true
		// without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// Either a pending rationale or a missing grant triggers a new request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					(Activity) GameMainActivity.getContext(),
					android.Manifest.permission.RECORD_AUDIO)
					|| PermissionChecker.checkSelfPermission(
							GameMainActivity.getContext(),
							android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

				// Requests the permission with request code 0 and returns false at once. The
				// user's answer is not awaited here, so callers have to check again later.
				ActivityCompat
						.requestPermissions(
								(Activity) GameMainActivity.getContext(),
								new String[] { android.Manifest.permission.RECORD_AUDIO },
								0);
				doRecordPermission = false;
			} else {
				doRecordPermission = true;
			}
		} else {
			doRecordPermission = true;
		}
		return doRecordPermission;
	}
	
	public static void closeWebView()
	{
		((GameMainActivity)GameMainActivity.getContext()).runOnUIThread(new Runnable() {
			public void run() {
				((GameMainActivity)GameMainActivity.getContext()).closeWebView();
			}
		});
	}
	
	public static void showWebView()
	{
		((GameMainActivity)GameMainActivity.getContext()).runOnUIThread(new Runnable() {
			public void run() {
				((GameMainActivity)GameMainActivity.getContext()).showWebView();
			}
		});
	}
	
	public static void hideWebView()
	{
		((GameMainActivity)GameMainActivity.getContext()).runOnUIThread(new Runnable() {
			public void run() {
				((GameMainActivity)GameMainActivity.getContext()).hideWebView();
			}
		});
	}
	
	public static int getVersionCode()
	{
		// Hard-coded; it is not read from the package info.
		return 214;
	}
	
	public static String getPackageName()
	{
		return GameMainActivity.getContext().getPackageName();
	}
	
	/**
	 * Implemented in native code. Each wrapper above that calls one of these does so from a
	 * GL-thread runnable.
	 */
	public static native void imagePickerDidFinishPickingNative(String path);
	public static native void imagePickerDidCancelNative();
	public static native void cameraUnusableNative();
	public static native void onLocationUpdateNative(String addr);
	public static native void onLocationFailNative();	
	public static native void onBackPressedNative();
	public static native void onWebViewCallback(String value);
	public static native void onDebugCommand(String cmd);
}
