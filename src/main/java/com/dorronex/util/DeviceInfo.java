/*
 * Reads the app version, the Android release and the screen density from the application context
 * held by BaseApplication, and returns each as a string.
 */
package com.dorronex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorronex.config.BaseApplication;

public class DeviceInfo {

    public static String getAppVersion() {
        Context context = BaseApplication.getContext();
        PackageManager manager = context.getPackageManager();
        try {
            return manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package lookup fails.
        return "";
    }
    public static String getOsVersion(){
        String osVersion = Build.VERSION.RELEASE ;
        return osVersion;
    }

    public static String getDensity(){
        // The density becomes text by concatenation, so 2.0f becomes "2.0".
        String density = BaseApplication.getContext().getResources().getDisplayMetrics().density + "";
        return density;
    }
}
