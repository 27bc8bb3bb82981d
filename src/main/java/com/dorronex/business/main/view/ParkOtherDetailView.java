/*
 * Slide-up panel that moves its content vertically with scrollTo between four resting offsets
 * derived from the screen height. Touches are split between the panel and its list.
 * onInterceptTouchEvent takes drags only while draggable, a flag the list's scroll events keep
 * current through the forwarder. onTouchEvent moves the content in capped steps, and on release it
 * picks a resting state that animateToState snaps to with a ValueAnimator. Every scrollTo, whether
 * from a drag, the animator or hide, reports direction and expand or collapse progress to the
 * single ScrollLayoutListener.
 */
package com.dorronex.business.main.view;

import a.d.b.f;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dorronex.util.ScreenUtil;
import com.dorronex.map.util.MapUtils;

public final class ParkOtherDetailView
  extends FrameLayout
  implements ValueAnimator.AnimatorUpdateListener
{
  /**
   * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; move distances for intercepting are
   * measured from it.
   */
  private float downY;
  /**
   * Set while an intercepted drag is under way; a new ACTION_DOWN is intercepted at once if it is
   * still set.
   */
  private boolean dragging;
  private boolean draggable = true;
  /**
   * Scroll target for LARGE; this class never assigns it, so it stays 0, the content's laid-out
   * position.
   */
  private int largeOffset;
  private final int middleScroll;
  private final int hiddenScroll;
  private final int smallScroll;
  private final int travelRange;
  private ParkOtherDetailView.PanelState state;
  private ScrollDirection scrollDirection;
  private boolean showing;
  
  /**
   * Finger Y from the previous event in onTouchEvent, so each move is measured against the one
   * before it rather than against the press.
   */
  private float touchY;
  private Scroller scroller;
  // The snap under way, stopped when another starts or a drag moves the panel.
  private ValueAnimator transitionAnimator;

  private final ParkOtherDetailView$ScrollForwarder scrollForwarder;
  private ParkOtherDetailView.ScrollLayoutListener scrollLayoutListener;
  
  public ParkOtherDetailView(Context paramContext)
  {
    super(paramContext);
    // Offsets are negative scrollY values, which push the content down. Example: a 1920 px screen
    // with a 72 px status bar at density 3 (44 dp = 132 px) gives travelRange 1716, hidden -1716,
    // small -1716+714 = -1002 and middle -1716+1464 = -252, so small sits 238 dp and middle 488 dp
    // above hidden.
    ScreenUtil localScreenUtil = ScreenUtil.instance(getContext());
    f.a(localScreenUtil, "ScreenUtil.instance(context)");
    int i = localScreenUtil.getScreenHeight();
    localScreenUtil = ScreenUtil.instance(getContext());
    f.a(localScreenUtil, "ScreenUtil.instance(context)");
    this.travelRange = (i - localScreenUtil.getStatusBarHeight() - ScreenUtil.instance(getContext()).dp2px(44));
    this.hiddenScroll = (-this.travelRange);
    this.smallScroll = (-(this.travelRange - ScreenUtil.instance(getContext()).dp2px(238)));
    this.middleScroll = (-(this.travelRange - ScreenUtil.instance(getContext()).dp2px(488)));
    this.state = ParkOtherDetailView.PanelState.HIDE;
    this.scrollDirection = ScrollDirection.UP;
    this.scrollForwarder = new ParkOtherDetailView$ScrollForwarder(this);
    if (Build.VERSION.SDK_INT >= 11)
    {
      this.scroller = new Scroller(getContext(), null, true);
      return;
    }
    this.scroller = new Scroller(getContext());
  }
  
  public ParkOtherDetailView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    ScreenUtil localScreenUtil = ScreenUtil.instance(getContext());
    f.a(localScreenUtil, "ScreenUtil.instance(context)");
    int i = localScreenUtil.getScreenHeight();
    localScreenUtil = ScreenUtil.instance(getContext());
    f.a(localScreenUtil, "ScreenUtil.instance(context)");
    this.travelRange = (i - localScreenUtil.getStatusBarHeight() - ScreenUtil.instance(getContext()).dp2px(44));
    this.hiddenScroll = (-this.travelRange);
    this.smallScroll = (-(this.travelRange - ScreenUtil.instance(getContext()).dp2px(238)));
    this.middleScroll = (-(this.travelRange - ScreenUtil.instance(getContext()).dp2px(488)));
    this.state = ParkOtherDetailView.PanelState.HIDE;
    this.scrollDirection = ScrollDirection.UP;
    this.scrollForwarder = new ParkOtherDetailView$ScrollForwarder(this);
    if (Build.VERSION.SDK_INT >= 11)
    {
      this.scroller = new Scroller(getContext(), null, true);
      return;
    }
    this.scroller = new Scroller(getContext());
  }

  public ParkOtherDetailView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    ScreenUtil localScreenUtil = ScreenUtil.instance(getContext());
    f.a(localScreenUtil, "ScreenUtil.instance(context)");
    paramInt = localScreenUtil.getScreenHeight();
    localScreenUtil = ScreenUtil.instance(getContext());
    f.a(localScreenUtil, "ScreenUtil.instance(context)");
    this.travelRange = (paramInt - localScreenUtil.getStatusBarHeight() - ScreenUtil.instance(getContext()).dp2px(44));
    this.hiddenScroll = (-this.travelRange);
    this.smallScroll = (-(this.travelRange - ScreenUtil.instance(getContext()).dp2px(238)));
    this.middleScroll = (-(this.travelRange - ScreenUtil.instance(getContext()).dp2px(488)));
    this.state = ParkOtherDetailView.PanelState.HIDE;
    this.scrollDirection = ScrollDirection.UP;
    this.scrollForwarder = new ParkOtherDetailView$ScrollForwarder(this);
    if (Build.VERSION.SDK_INT >= 11)
    {
      this.scroller = new Scroller(getContext(), null, true);
      return;
    }
    this.scroller = new Scroller(getContext());
  }
  
  // The panel may only be dragged while the list is scrolled to its very top.
  private final void updateDraggable(AbsListView paramAbsListView)
  {
    // An empty list counts as being at the top.
    if (paramAbsListView.getChildCount() == 0)
    {
      this.draggable = true;
      return;
    }
    if (paramAbsListView.getFirstVisiblePosition() == 0)
    {
      View localView = paramAbsListView.getChildAt(0);
      f.a(localView, "firstChild");
      // Comparing with the top padding means a first row scrolled even one pixel out of place
      // blocks dragging.
      if (localView.getTop() == paramAbsListView.getPaddingTop())
      {
        this.draggable = true;
        return;
      }
    }
    this.draggable = false;
  }
  
  /**
   * Entry point for the forwarder, which calls it on every scroll event and every scroll-state
   * event of the list.
   */
  public static final void notifyListScrolled(ParkOtherDetailView paramDetailView, AbsListView paramAbsListView)
  {
    paramDetailView.updateDraggable(paramAbsListView);
  }
  
  private final void setListViewUpdateType(ScrollDirection paramScrollDirection)
  {
    // The listener hears only real changes, and it hears them before the field is updated.
    if (!f.a(paramScrollDirection, this.scrollDirection))
    {
      ScrollLayoutListener localScrollLayoutListener = this.scrollLayoutListener;
      if (localScrollLayoutListener != null) {
        localScrollLayoutListener.onDirectionChanged(paramScrollDirection);
      }
      this.scrollDirection = paramScrollDirection;
    }
  }
  
  /**
   * Sets showing and state and fires the progress callback before checking distance, and stops a
   * snap still under way. When the panel is already at the target, the method returns without
   * animating.
   */
  public final void animateToState(ParkOtherDetailView.PanelState paramPanelState)
  {
    f.b(paramPanelState, "state");
    // Any state but HIDE counts as showing.
    this.showing = (f.a(paramPanelState, ParkOtherDetailView.PanelState.HIDE) ^ true);
    int i;
    int j;
    ScrollLayoutListener localScrollLayoutListener;
    // HIDE and SMALL report collapse progress 0 and 1, MIDDLE and LARGE report expand progress 0
    // and 1; values in between come from scrollTo while the animator runs.
    switch (paramPanelState)
    {
      case HIDE:
        // i is the signed distance to travel, target minus current offset: going from small to
        // middle gives -252 - (-1002) = 750.
        i = -(getScrollY() - this.hiddenScroll);
        localScrollLayoutListener = this.scrollLayoutListener;
        if (localScrollLayoutListener != null) {
          localScrollLayoutListener.onCollapseProgress(0.0F);
        }
        j = this.hiddenScroll;
        break;
      case SMALL:
        i = -(getScrollY() - this.smallScroll);
        j = this.smallScroll;
        localScrollLayoutListener = this.scrollLayoutListener;
        if (localScrollLayoutListener != null) {
          localScrollLayoutListener.onCollapseProgress(1.0F);
        }
        break;
      case MIDDLE:
        i = -(getScrollY() - this.middleScroll);
        j = this.middleScroll;
        localScrollLayoutListener = this.scrollLayoutListener;
        if (localScrollLayoutListener != null) {
          localScrollLayoutListener.onExpandProgress(0.0F);
        }
        break;
      case LARGE:
        i = -(getScrollY() - this.largeOffset);
        j = this.largeOffset;
        localScrollLayoutListener = this.scrollLayoutListener;
        if (localScrollLayoutListener != null) {
          localScrollLayoutListener.onExpandProgress(1.0F);
        }
        break;
      default: 
        i = 0;
        j = 0;
        break;
    }
    if (this.transitionAnimator != null) {
      this.transitionAnimator.cancel();
    }
    this.state = paramPanelState;
    if (i == 0) {
      return;
    }
    // Duration scales linearly with distance, 250 ms for the full travelRange: 750 px over 1716
    // gives 109 ms. abs covers downward moves, where i is negative.
    i = (int)((float)i / this.travelRange * 250);
    // Values run from the current offset to the target and reach scrollTo through
    // onAnimationUpdate.
    ValueAnimator localValueAnimator = ValueAnimator.ofInt(new int[] { getScrollY(), j });
    f.a(localValueAnimator, "transitionAnimator");
    localValueAnimator.setDuration(Math.abs(i));
    localValueAnimator.setInterpolator((TimeInterpolator)new LinearInterpolator());
    localValueAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener)this);
    localValueAnimator.start();
    this.transitionAnimator = localValueAnimator;
  }
  
  public final ScrollLayoutListener getScrollLayoutListener()
  {
    return this.scrollLayoutListener;
  }
  
  public final boolean isShowing()
  {
    return this.showing;
  }
  
  /**
   * Jumps straight to the hidden offset without animating; showing is left unchanged, and scrollTo
   * still sends direction and progress callbacks.
   */
  public final void hide()
  {
    scrollTo(0, -this.travelRange);
    this.state = ParkOtherDetailView.PanelState.HIDE;
  }
  
  public void onAnimationUpdate(ValueAnimator paramValueAnimator)
  {
    if (paramValueAnimator != null) {
      scrollTo(getScrollX(), Integer.parseInt(paramValueAnimator.getAnimatedValue().toString()));
    }
  }
  
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    f.b(paramMotionEvent, "ev");
    // While the list is not at its top, every event goes to the list.
    if (!this.draggable) {
      return false;
    }
    int i;
    switch (paramMotionEvent.getAction())
    {
    default: 
      return false;
    // ACTION_MOVE: outside LARGE, a move of more than 10 px either way from the press starts a
    // panel drag. In LARGE only a downward move (dy > 0) does, so upward swipes keep scrolling the
    // list. Example: in MIDDLE, a press at 500 and a move to 515 give dy 15, which is intercepted.
    case 2: 
      i = (int)(paramMotionEvent.getY() - this.downY);
      if (!f.a(this.state, PanelState.LARGE))
      {
        if (Math.abs(i) > 10)
        {
          this.dragging = true;
          return true;
        }
        this.dragging = false;
        return false;
      }
      if (i > 0)
      {
        this.dragging = true;
        return true;
      }
      this.dragging = false;
      return false;
    // ACTION_DOWN records the reference point; if a drag is still flagged the gesture is taken at
    // once, otherwise the flag is cleared below.
    case 0: 
      this.downY = paramMotionEvent.getY();
      if (!this.dragging) {
        break;
      }
      return true;
    case 1: 
    case 3: 
      this.dragging = false;
      return false;
    }
    this.dragging = false;
    return false;
  }
  
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    f.b(paramMotionEvent, "event");
    if (f.a(this.state, PanelState.HIDE)) {
      return false;
    }
    int j = paramMotionEvent.getAction();
    int delta;
    int step;
    switch (j)
    {
    default: 
      return false;
    case 2: 
      // Each move is capped at 30 px and keeps its sign: a 45 px jump downward moves the panel 30
      // px, and subtracting the step lowers scrollY so the panel follows the finger.
      delta = (int)((paramMotionEvent.getY() - this.touchY) * 1.0D);
      step = (int)Math.signum(delta) * Math.min(Math.abs(delta), 30);
      this.touchY = paramMotionEvent.getY();
      if (this.transitionAnimator != null) {
        this.transitionAnimator.cancel();
      }
      // Upward or zero steps are ignored once scrollY is at or past 0, the fully open offset.
      if ((step <= 0) && (getScrollY() >= 0)) {
        return true;
      }
      scrollTo(0, getScrollY() - step);
      return true;
    case 1: 
    case 3: 
      this.dragging = false;
      // On release the resting state is chosen by offset. With the constructor's example sizes:
      // below -1266 (hidden + 150 dp) closeDetailPanel is called; below -627 (small + 125 dp)
      // gives SMALL; below -192 (middle + 20 dp) gives MIDDLE; anything else gives LARGE. A
      // release at -400 lands on MIDDLE.
      if (getScrollY() < this.hiddenScroll + ScreenUtil.instance(getContext()).dp2px(150))
      {
        MapUtils.closeDetailPanel();
        return false;
      }
      ParkOtherDetailView.PanelState targetState;
      if (getScrollY() < this.smallScroll + ScreenUtil.instance(getContext()).dp2px(125)) {
        targetState = ParkOtherDetailView.PanelState.SMALL;
      } else if ((getScrollY() < this.middleScroll + ScreenUtil.instance(getContext()).dp2px(20)) && (getScrollY() >= this.smallScroll + ScreenUtil.instance(getContext()).dp2px(125))) {
        targetState = ParkOtherDetailView.PanelState.MIDDLE;
      } else {
        targetState = ParkOtherDetailView.PanelState.LARGE;
      }
      animateToState(targetState);
      return false;
    case 0: 
      // ACTION_DOWN: in SMALL and MIDDLE the touch is claimed only at or below the content's
      // shifted top, where y >= -offset (y >= 1002 in SMALL with the example sizes); above it,
      // false is returned and the gesture is left to the parent. LARGE claims every touch.
      this.touchY = paramMotionEvent.getY();
      switch (this.state)
      {
      case SMALL: 
        return -this.touchY <= this.smallScroll;
      case MIDDLE: 
        return -this.touchY <= this.middleScroll;
      default: 
        return true;
      }
    }
  }
  
  public void scrollTo(int paramInt1, int paramInt2)
  {
    super.scrollTo(paramInt1, paramInt2);
    ParkOtherDetailView.ScrollDirection localScrollDirection;
    // DOWN at or below the small offset, UP above it.
    if (paramInt2 > this.smallScroll) {
      localScrollDirection = ParkOtherDetailView.ScrollDirection.UP;
    } else {
      localScrollDirection = ParkOtherDetailView.ScrollDirection.DOWN;
    }
    setListViewUpdateType(localScrollDirection);
    ScrollLayoutListener localScrollLayoutListener;
    // Expand progress runs from 0 at middle to 1 at scrollY 0 as (y - middle) / -middle, so with
    // middle -252, y -126 gives 0.5. No progress is sent between middle and small.
    if (paramInt2 > this.middleScroll)
    {
      float progress = (float)(paramInt2 - this.middleScroll) / -this.middleScroll;
      localScrollLayoutListener = this.scrollLayoutListener;
      if (localScrollLayoutListener != null) {
        localScrollLayoutListener.onExpandProgress(progress);
      }
    }
    // travelRange + smallScroll is the 238 dp span from small to hidden, so p runs from 0 at small
    // to 1 at hidden, and the listener gets 1 - 2p: 1, then 0 halfway (y -1359 with the example
    // sizes), then -1.
    if (paramInt2 < this.smallScroll)
    {
      float progress = (float)(this.smallScroll - paramInt2) / (this.travelRange + this.smallScroll);
      localScrollLayoutListener = this.scrollLayoutListener;
      if (localScrollLayoutListener != null) {
        localScrollLayoutListener.onCollapseProgress(1 - progress * 2);
      }
    }
  }
  
  /**
   * On a ParkOtherDetailListView, setOnScrollListener adds the forwarder to its dispatcher; on
   * another AbsListView it replaces the current listener. draggable is computed right away so it
   * holds before the first scroll event.
   */
  public final void setAssociatedListView(AbsListView paramAbsListView)
  {
    f.b(paramAbsListView, "listView");
    paramAbsListView.setOnScrollListener((AbsListView.OnScrollListener)this.scrollForwarder);
    updateDraggable(paramAbsListView);
  }
  
  /**
   * The value holds only until the list next scrolls or a list is associated, since
   * updateDraggable overwrites it.
   */
  public final void setDraggable(boolean paramBoolean)
  {
    this.draggable = paramBoolean;
  }
  
  public final void setScrollLayoutListener(ScrollLayoutListener paramScrollLayoutListener)
  {
    this.scrollLayoutListener = paramScrollLayoutListener;
  }
  
  public final void setShowing(boolean paramBoolean)
  {
    this.showing = paramBoolean;
  }

  public static enum PanelState {
    HIDE,
    SMALL,
    MIDDLE,
    LARGE;
    
    private PanelState() {}
  }
  
  public static enum ScrollDirection {
    UP,
    DOWN;
    
    private ScrollDirection() {}
  }
  
  /**
   * Only one listener is held, and each callback is skipped while it is null.
   */
  public static abstract interface ScrollLayoutListener
  {
    /**
     * While scrolling between small and hidden, values run from 1 at small down to -1 at hidden;
     * animateToState sends 1 for SMALL and 0 for HIDE.
     */
    public abstract void onCollapseProgress(float paramFloat);
    
    public abstract void onDirectionChanged(ScrollDirection scrollDirection);
    
    public abstract void onExpandProgress(float paramFloat);
  }
}
