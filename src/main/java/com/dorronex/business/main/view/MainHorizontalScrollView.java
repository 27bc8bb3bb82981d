/*
 * A two-page horizontal pager whose pages sit at scroll offset 0 and at one screen width. Touches
 * are taken only when they fall in the bottom operator band (screen height minus status bar minus
 * 163dp) or while on page 1, and only if the listener allows it. On release, onTouchEvent picks
 * the target page by a one-third-width threshold, reports progress 0 or 1 and posts a smooth
 * scroll. onScrollChanged reports fractional progress along the way. currentPage is shared by the
 * touch handlers and snapToStart.
 */
package com.dorronex.business.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dorronex.util.DisplayHelper;

public final class MainHorizontalScrollView extends HorizontalScrollView {
  /**
   * Supplies the screen size, status bar height and dp conversion used for the band test and the
   * page width.
   */
  private final DisplayHelper screenUtil;
  /**
   * Always 0 or 1, and changed only on release in onTouchEvent and in snapToStart.
   */
  private int currentPage;
  /**
   * Written by onInterceptTouchEvent and read by onTouchEvent to gate all touch handling. It
   * starts true so touches arriving before any intercept check are still handled.
   */
  private boolean interceptEnabled;

  private PageScrollListener listener;

  public MainHorizontalScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    screenUtil = DisplayHelper.getInstance(context);
    interceptEnabled = true;
  }

  /**
   * The page index resets at once, but the scroll is posted so it runs on a later main-thread
   * pass. Its progress then reaches the listener through onScrollChanged.
   */
  public final void snapToStart() {
    currentPage = 0;
    post(new Runnable() {
      @Override
      public final void run() {
        smoothScrollTo(0, getScrollY());
      }
    });
  }

  @Override
  public void fling(int velocityX) {
    // Divides the velocity by 1000, so 4000 px/s becomes 4 and a fling barely moves the content.
    // The release snap in onTouchEvent decides where it stops.
    super.fling(velocityX / 1000);
  }

  public final PageScrollListener getListener() {
    return listener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean intercepted = false;
    float y = ev.getY();
    // Worked example: screen 1920, status bar 60, 163dp at density 3 = 489, giving a top edge of
    // 1371.
    float operatorTop = (float)(screenUtil.getScreenHeight() - screenUtil.getStatusBarHeight() - screenUtil.dpToPx(163));
    // Only touches on the bottom operator bar, or any touch while on the second page, may be intercepted.
    if (y >= operatorTop || currentPage == 1) {
      // A missing listener disables intercepting, and the stored value also gates onTouchEvent.
      interceptEnabled = listener != null ? listener.isInterceptEnabled() : false;
      if (interceptEnabled) {
        intercepted = super.onInterceptTouchEvent(ev);
      }
    }

    return intercepted;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // Progress runs from 0 on page 0 to 1 on page 1; for example, l = 540 with width 1080 gives
    // 0.5.
    float progress = (float)l / this.screenUtil.getScreenWidth();
    if (listener != null) {
      listener.onScrollProgress(progress);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean handled = false;
    if (this.interceptEnabled) {
      float y = ev.getY();
      if (y >= screenUtil.getScreenHeight() - screenUtil.getStatusBarHeight() - screenUtil.dpToPx(163)
          || currentPage == 1) {
        int action = ev.getAction();
        // On release, snap to whichever page is nearer once a third of the width has been passed.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          if (currentPage == 0) {
            // With width 1080 the threshold is 360px of scroll from page 0.
            if (getScrollX() >= screenUtil.getScreenWidth() / 3) {
              if (listener != null) {
                listener.onScrollProgress(1);
              }
              post(new Runnable() {
                @Override
                public final void run() {
                  smoothScrollTo(screenUtil.getScreenWidth(), getScrollY());
                }
              });
              currentPage = 1;
            } else {
              if (listener != null) {
                listener.onScrollProgress(0);
              }
              post(new Runnable() {
                @Override
                public final void run() {
                  smoothScrollTo(0, getScrollY());
                }
              });
            }
          } else {
            // From page 1 the threshold is 1080 - 360 = 720, so scrolling back below 720 returns
            // to page 0.
            if (getScrollX() < screenUtil.getScreenWidth() - screenUtil.getScreenWidth() / 3) {
              if (listener != null) {
                listener.onScrollProgress(0);
              }
              post(new Runnable() {
                @Override
                public final void run() {
                  smoothScrollTo(0, getScrollY());
                }
              });
              currentPage = 0;
            } else {
              if (listener != null) {
                listener.onScrollProgress(1);
              }
              post(new Runnable() {
                @Override
                public final void run() {
                  smoothScrollTo(screenUtil.getScreenWidth(), getScrollY());
                }
              });
            }
          }
        }
        // Super still processes every action, including the release. The posted snap runs after
        // this event returns.
        handled = super.onTouchEvent(ev);
      }
    }
    return handled;
  }

  public final void setListener(PageScrollListener listener) {
    this.listener = listener;
  }

  /**
   * Receives scroll progress and decides per touch whether this view may take touches.
   */
  public interface PageScrollListener {
    void onScrollProgress(float progress);

    boolean isInterceptEnabled();
  }
}
