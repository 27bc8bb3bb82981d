/*
 * An interface whose members mostly return i, so calls can be chained.
 */
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.b.b_2;

public interface i {
    i a(b_2 refreshState);

    j a();

    i a(int height);

    i b();

    i b(int height);
}
