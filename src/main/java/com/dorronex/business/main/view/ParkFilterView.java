/*
 * A full-screen filter panel: each constructor inflates view_park_filter into the view itself, and
 * measuring forces the size to the screen's width and height.
 */
package com.dorronex.business.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dorronex.R;
import com.dorronex.config.BaseApplication;
import com.dorronex.util.DisplayHelper;

public final class ParkFilterView extends LinearLayout {
    /**
     * Read through the application context rather than the context passed to the constructor.
     */
    private final DisplayHelper screenUtil = DisplayHelper.getInstance(BaseApplication.getContext());

    public ParkFilterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_park_filter, this);
    }

    public ParkFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_park_filter, this);
    }

    public ParkFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_park_filter, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Replaces the size super.onMeasure chose with the full screen, ignoring the parent's
        // specs; super still runs first so the children get measured.
        setMeasuredDimension(screenUtil.getScreenWidth(), screenUtil.getScreenHeight());
    }
}
