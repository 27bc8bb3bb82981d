/*
 * Custom LinearLayout that inflates the park search layout into itself from each of its three
 * constructors, so it is built the same way whether created in code or from XML, with or without a
 * default style.
 */
package com.dorronex.business.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dorronex.R;

public final class ParkSearchView extends LinearLayout {

    public ParkSearchView(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_park_search, this);
    }

    public ParkSearchView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_park_search, this);
    }

    public ParkSearchView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_park_search, this);
    }

}
