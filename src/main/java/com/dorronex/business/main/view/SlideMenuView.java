/*
 * Slide-out menu container whose first child sits just left of its own bounds; showing or hiding
 * the menu animates the container's scroll offset with a Scroller that computeScroll advances
 * frame by frame. Measuring sizes the menu panel and wires the user image and car number views to
 * onClick, which forwards taps to an optional SlideMenuListener. The Scroller is created in
 * onFinishInflate, so showMenu, hideMenu and computeScroll rely on that having run or on
 * setMScroller.
 */
package com.dorronex.business.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.dorronex.R;
import com.dorronex.util.DisplayHelper;

import java.util.HashMap;

public final class SlideMenuView extends RelativeLayout implements View.OnClickListener{
    //region Properties
    private boolean showing;

    public final boolean isShowing() {
        return this.showing;
    }

    public final void setShowing(boolean showing) {
        this.showing = showing;
    }

    private HashMap viewCache;

    public Scroller mScroller;

    private SlideMenuListener listener;

    public final SlideMenuListener getListener() {
        return listener;
    }

    public final void setListener(SlideMenuListener listener) {
        this.listener = listener;
    }

    public final Scroller getMScroller() {
        return this.mScroller;
    }

    public final void setMScroller(Scroller scroller) {
        this.mScroller = scroller;
    }

    //endregion

    //region Constructors

    public SlideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //endregion

    public interface SlideMenuListener {
        void onUserImageClick();

        void onCarNumberClick();
    }

    /**
     * With a 1080 px wide screen the scroll runs from x 0 to x -1080 over 750 ms; invalidate
     * starts the per-frame updates in computeScroll.
     */
    public final void showMenu() {
        this.showing = true;
        DisplayHelper screenUtils = DisplayHelper.getInstance(this.getContext());
        Scroller scroller = this.mScroller;

        // slide the whole view right by one screen width to reveal the menu laid out at the left
        scroller.startScroll(0, 0, -screenUtils.getScreenWidth(), 0, 750);
        this.invalidate();
    }

    /**
     * Starting from the current offset lets a hide interrupt a show: at scrollX -540 it scrolls
     * +540 back to 0.
     */
    public final void hideMenu() {
        this.showing = false;
        Scroller scroller = this.mScroller;

        // slide back from wherever the menu stands to the start
        scroller.startScroll(this.getScrollX(), 0, -this.getScrollX(), 0, 750);
        this.invalidate();
    }

    /**
     * Called while drawing; each call advances the Scroller, applies its x and invalidates again
     * until the animation reports it has finished.
     */
    @Override
    public void computeScroll() {
        Scroller scroller = this.mScroller;

        if (scroller.computeScrollOffset()) {
            this.scrollTo(scroller.getCurrX(), 0);
            this.invalidate();
        }

    }

    @Override
    protected void onFinishInflate() {
        this.mScroller = new Scroller(this.getContext());
        super.onFinishInflate();
    }

    @Override
    public void onClick(View view) {
        if (view == (SelectableRoundedImageView) findCachedView(R.id.slidermenu_user_imageview)) {
            SlideMenuListener listener = this.listener;
            if (listener != null) {
                listener.onUserImageClick();
            }
        } else if (view == (TextView) findCachedView(R.id.slidermenu_car_number_textview)) {
            SlideMenuListener listener = this.listener;
            if (listener != null) {
                listener.onCarNumberClick();
            }
        }

    }

    /**
     * Only the first child is positioned, using its measured size; it ends at x 0, so it shows
     * only while scrollX is negative.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View sideMenuLayout = this.getChildAt(0);

        // keep the menu just off-screen to the left
        int width = sideMenuLayout.getMeasuredWidth();
        int height = sideMenuLayout.getMeasuredHeight();
        sideMenuLayout.layout(-width, 0, 0, height);
    }

    /**
     * Integer division comes first: a 1000 px screen gives 1000/3 = 333, so the panel is 666 px
     * wide. The click listeners are set again on every measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LinearLayout sideMenuLayout = (LinearLayout) this.getChildAt(0).findViewById(R.id.slidermenu);
        ViewGroup.LayoutParams layoutParams = sideMenuLayout.getLayoutParams();
        DisplayHelper screenUtil = DisplayHelper.getInstance(this.getContext());
        layoutParams.width = 2 * (screenUtil.getScreenWidth() / 3);
        layoutParams.height = screenUtil.getScreenHeight();
        sideMenuLayout.setLayoutParams(layoutParams);
        ((SelectableRoundedImageView) this.findCachedView(R.id.slidermenu_user_imageview)).setOnClickListener(this);
        ((TextView) this.findCachedView(R.id.slidermenu_car_number_textview)).setOnClickListener(this);
    }

    /**
     * Looks up each id once and keeps the view; a null result is stored but reads as a miss, so a
     * missing view is searched for again on every call.
     */
    public View findCachedView(int resourceId) {
        View result;
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        if (this.viewCache.get(resourceId) != null) {
            result = (View) this.viewCache.get(resourceId);
        } else {
            result = this.findViewById(resourceId);
            this.viewCache.put(resourceId, result);
        }

        return result;
    }
}
