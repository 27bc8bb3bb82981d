// Stand-in for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer (SDK not served here; no map
// service). It keeps the application context for the other map stand-ins.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context == null ? null : context.getApplicationContext();
    }

    /** Stand-in only: the context the stand-ins load resources with (the real SDK keeps it inside). */
    public static Context getContext() {
        return context;
    }
}
