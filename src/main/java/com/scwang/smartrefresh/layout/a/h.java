/*
 * An interface extending e that declares a group of callbacks overloaded on a and b, taking j, i
 * or float and int arguments. It also declares getters for the spinner style c and the backing
 * View, and a setter for primary colors.
 */
package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.b.c;
import com.scwang.smartrefresh.layout.g.e;

public interface h extends e {
    int a(j refreshLayout, boolean z);

    void a(float f, int i, int i2);

    void a(i refreshKernel, int i, int i2);

    void a(float f, int i, int i2, int i3);

    void a(j refreshLayout, int i, int i2);

    void b(float f, int i, int i2, int i3);

    void b(j refreshLayout, int i, int i2);

    boolean a();

    c getSpinnerStyle();

    View getView();

    void setPrimaryColors(int... colors);
}
