/*
 * Detects the soft keyboard opening and closing by watching the visible height of the activity
 * window on each global layout pass. The constructor registers the listener on the decor view. The
 * first pass records a baseline, and later passes compare against it.
 */
package com.dorronex.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.dorronex.config.BaseActivity;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface KeyboardCallback {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    private final KeyboardCallback listener;
    private final View decorView;
    /**
     * Last visible frame height in pixels; 0 means no baseline has been recorded yet.
     */
    private int previousHeight;

    public KeyboardVisibilityListener(BaseActivity activity, KeyboardCallback listener) {
        this.listener = listener;
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        this.decorView = decorView;
        this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        this.decorView.getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        if (this.previousHeight == 0) {
            this.previousHeight = height;
        } else if (height != this.previousHeight) {
            // Only jumps of more than 200 pixels count: 1800 to 1000 reports shown, and 1000 to
            // 1800 reports hidden. Smaller changes just move the baseline.
            if (this.previousHeight - height > 200) {
                this.listener.onKeyboardShown();
            }
            if (height - this.previousHeight > 200) {
                this.listener.onKeyboardHidden();
            }
            this.previousHeight = height;
        }
    }
}
