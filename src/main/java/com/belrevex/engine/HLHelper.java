package com.belrevex.engine;

import android.content.Context;

/** The engine's helper: the writable path and the listener that runs work on the game's thread. */
public class HLHelper {
	public interface HLHelperListener {
		void runOnGLThread(Runnable r);
	}

	private static Context sContext;
	private static HLHelperListener sHLHelperListener;

	public static void init(Context c, HLHelperListener l) {
		sContext = c.getApplicationContext();
		sHLHelperListener = l;
	}

	public static HLHelperListener getsHLHelperListener() {
		return sHLHelperListener;
	}

	public static String getWritablePath() {
		return sContext.getFilesDir().getAbsolutePath() + "/";
	}
}
