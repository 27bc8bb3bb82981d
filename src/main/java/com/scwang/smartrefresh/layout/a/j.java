/*
 * An interface of chainable members returning j, plus a ViewGroup getter and a boolean query.
 */
package com.scwang.smartrefresh.layout.a;

import android.view.ViewGroup;

public interface j {
    j e(int i);

    j a(boolean z);

    j f(int i);

    ViewGroup getLayout();

    boolean l();
}
