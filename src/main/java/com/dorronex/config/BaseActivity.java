package com.dorronex.config;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.HashMap;

/**
 * Base of every screen: a support FragmentActivity with a cached findViewById.
 */
public class BaseActivity extends FragmentActivity {
    private HashMap<Integer, View> viewCache = new HashMap<>();

    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /** Whether touches outside the screen's panels may be intercepted; screens override it. */
    public boolean isInterceptEnabled() {
        return true;
    }
}
