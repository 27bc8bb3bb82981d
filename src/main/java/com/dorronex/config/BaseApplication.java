package com.dorronex.config;

import android.app.Application;
import android.content.Context;

import com.dorronex.wxapi.WxApiHolder;

/**
 * Keeps the application context for the classes that read it statically, and registers the WeChat
 * API once for the whole process.
 */
public class BaseApplication extends Application {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        WxApiHolder.companion.register(context);
    }
}
