/*
 * Keeps the Application as a static context, available once onCreate has run.
 */
package com.belrevex.overseas.sdk.Application;

import android.app.Application;
import android.content.Context;

public class HLApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
