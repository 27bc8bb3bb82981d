/*
 * A ViewGroup that wraps one a_2 view, centres it, and passes colour settings through to it.
 * Colours and a spinner style c can come from styleable attributes. Colours set explicitly are
 * remembered so that a later setPrimaryColors does not overwrite them. The callback b(j, int, int)
 * calls ballPulseView.a(), and a(j, boolean) calls ballPulseView.b() and returns 0. The other
 * callbacks do nothing.
 */
package com.scwang.smartrefresh.layout.c;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.R;
import com.scwang.smartrefresh.layout.a.f;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.c;

public class BallPulseFooter extends ViewGroup implements f {
    /**
     * Null means no animating colour was set explicitly. setPrimaryColors checks this before
     * applying its own colour.
     */
    private Integer animatingColor;
    private com.scwang.smartrefresh.layout.c.a.a_2 ballPulseView;
    /**
     * Null means no normal colour was set explicitly. setPrimaryColors checks this in the same
     * way.
     */
    private Integer normalColor;
    private c spinnerStyle = c.Translate;

    public BallPulseFooter(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * The shown constructor passes a null attribute set, so obtainStyledAttributes can only pick
     * up values from the theme.
     */
    private void init(Context context, AttributeSet attributeSet, int i) {
        this.ballPulseView = new com.scwang.smartrefresh.layout.c.a.a_2(context);
        // -2 is WRAP_CONTENT for both width and height.
        addView(this.ballPulseView, -2, -2);
        setMinimumHeight(com.scwang.smartrefresh.layout.h.c.a(60.0f));
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.BallPulseFooter);
        if (obtainStyledAttributes.hasValue(R.styleable.BallPulseFooter_srlAnimatingColor)) {
            setAnimatingColor(obtainStyledAttributes.getColor(R.styleable.BallPulseFooter_srlAnimatingColor, 0));
        }
        if (obtainStyledAttributes.hasValue(R.styleable.BallPulseFooter_srlNormalColor)) {
            setNormalColor(obtainStyledAttributes.getColor(R.styleable.BallPulseFooter_srlNormalColor, 0));
        }
        if (obtainStyledAttributes.hasValue(R.styleable.BallPulseFooter_srlIndicatorColor)) {
            setIndicatorColor(obtainStyledAttributes.getColor(R.styleable.BallPulseFooter_srlIndicatorColor, 0));
        }
        // The stored int is used as an index into c.values(), with the current ordinal (Translate)
        // as the default. A value outside that range throws ArrayIndexOutOfBoundsException.
        this.spinnerStyle = c.values()[obtainStyledAttributes.getInt(R.styleable.BallPulseFooter_srlClassicsSpinnerStyle, this.spinnerStyle.ordinal())];
        // recycle must come after the last read, because the TypedArray cannot be used once it is
        // released.
        obtainStyledAttributes.recycle();
    }

    @Override
    public int a(j refreshLayout, boolean z) {
        this.ballPulseView.b();
        return 0;
    }

    public BallPulseFooter setIndicatorColor(int i) {
        this.ballPulseView.setIndicatorColor(i);
        return this;
    }

    @Override
    public void a(float f, int i, int i2) {
    }

    @Override
    public void a(i refreshKernel, int i, int i2) {
    }

    @Override
    public void a(float f, int i, int i2, int i3) {
    }

    @Override
    public void a(j refreshLayout, int i, int i2) {
    }

    @Override
    public void b(float f, int i, int i2, int i3) {
    }

    @Override
    public void a(j refreshLayout, b_2 oldState, b_2 newState) {
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean a(boolean z) {
        return false;
    }

    public BallPulseFooter setNormalColor(int i) {
        this.normalColor = Integer.valueOf(i);
        this.ballPulseView.setNormalColor(i);
        return this;
    }

    @Override
    public void b(j refreshLayout, int i, int i2) {
        this.ballPulseView.a();
    }

    public BallPulseFooter setAnimatingColor(int i) {
        this.animatingColor = Integer.valueOf(i);
        this.ballPulseView.setAnimatingColor(i);
        return this;
    }

    @Override
    public c getSpinnerStyle() {
        return this.spinnerStyle;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        // The child is centred. For a footer 400 px wide and a child 120 px wide, left is 200 − 60
        // = 140 and right is 260.
        int measuredWidth = (getMeasuredWidth() / 2) - (this.ballPulseView.getMeasuredWidth() / 2);
        int measuredHeight = (getMeasuredHeight() / 2) - (this.ballPulseView.getMeasuredHeight() / 2);
        this.ballPulseView.layout(measuredWidth, measuredHeight, this.ballPulseView.getMeasuredWidth() + measuredWidth, this.ballPulseView.getMeasuredHeight() + measuredHeight);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the child picks its own size up to the
        // parent's limits. resolveSize then takes the exact size under an EXACTLY spec, or the
        // smaller of the two under AT_MOST.
        int widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(i), Integer.MIN_VALUE);
        int heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(i2), Integer.MIN_VALUE);
        this.ballPulseView.measure(widthSpec, heightSpec);
        setMeasuredDimension(resolveSize(this.ballPulseView.getMeasuredWidth(), i), resolveSize(this.ballPulseView.getMeasuredHeight(), i2));
    }

    @Override
    @Deprecated
    public void setPrimaryColors(int... iArr) {
        // An explicitly set colour always wins. With two or more colours, the first becomes the
        // animating colour and the second the normal colour. With exactly one, the animating
        // colour is left alone and the normal colour comes from a_2.a applied to a fixed value and
        // that colour. An empty array changes nothing.
        if (this.animatingColor == null && iArr.length > 1) {
            this.ballPulseView.setAnimatingColor(iArr[0]);
        }
        if (this.normalColor == null) {
            if (iArr.length > 1) {
                this.ballPulseView.setNormalColor(iArr[1]);
            } else if (iArr.length > 0) {
                this.ballPulseView.setNormalColor(android.support.v4.b.a_2.a(-1711276033, iArr[0]));
            }
        }
    }
}
