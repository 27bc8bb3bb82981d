/*
 * Lazily created singleton that gives screen metrics and converts dp to pixels. It uses the
 * application context taken on the first getInstance call, and later context arguments are
 * ignored.
 */
package com.dorronex.util;

import android.content.Context;

public class DisplayHelper {

    private Context context;

    private static DisplayHelper instance;

    private DisplayHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DisplayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayHelper(context);
        }
        return instance;
    }

    public int getStatusBarHeight() {
        int result = 0;

        // Looks the dimension up by name in the framework's resources. It returns 0 when no such
        // resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * @description dip转换px
     */
    public int dpToPx(int dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel: density 2.75 and 10 dip give
        // 27.5 + 0.5, truncated to 28.
        return (int) (getDensity(context) * dip + 0.5);
    }

    public float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

}
