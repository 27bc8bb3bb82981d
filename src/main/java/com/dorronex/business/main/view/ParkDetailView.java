/*
 * A bottom sheet for park details that moves by scrolling its own content. A negative scrollY
 * pushes the sheet down, so the hidden, small and middle positions are decreasing negative offsets
 * and the full sheet sits at 0. setSheetState animates scrollY with a ValueAnimator whose frames
 * pass through scrollTo, which reports direction and progress to the ScrollLayoutListener; when
 * the animator ends, the end action chosen by that call runs. The sheet takes drags from an
 * associated list only while that list is at its top, which ScrollForwarder keeps current. A
 * release either snaps to a state or calls MapManager.Companion.hideParkDetail.
 */
package com.dorronex.business.main.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.dorronex.map.MapManager;

import android.animation.Animator;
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

import com.dorronex.util.DisplayHelper;

/**
 * This view is both the update listener and the lifecycle listener for its own transition
 * animators, so onAnimationUpdate and onAnimationEnd below drive every transition.
 */
public final class ParkDetailView extends FrameLayout implements
    Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
  private Scroller scroller;
  /**
   * Whether the sheet may take drags from its children. Every scroll event of the associated list
   * recomputes it, so setDraggable only holds until the next such event.
   */
  private boolean draggable = true;
  /**
   * Y of the last handled touch event; each ACTION_MOVE moves it forward, so drags are applied as
   * small steps.
   */
  private float touchDownY;
  /**
   * Screen height less the status bar and 44 dp. It is also the distance from hidden to fully
   * expanded and the span that scales animation durations.
   */
  private final int sheetHeight;

  /**
   * Each offset is minus the part of the sheet kept off-screen, so small shows 238 dp and middle
   * shows 488 dp. With sheetHeight 1728 px and 3 px per dp, small is -1014 and middle is -264.
   */
  private final int smallOffset;
  private final int middleOffset;
  private final int hiddenOffset;
  // Never assigned: the fully expanded sheet sits at scroll position 0.
  private int largeOffset;

  /**
   * The state last requested, not where the sheet sits in the middle of a drag.
   */
  private SheetState state = SheetState.HIDE;

  // The transition under way, stopped when another starts or a drag moves the sheet.
  private ValueAnimator transitionAnimator;

  /**
   * Changed only by setSheetState and setShowing, so it reports the requested visibility rather
   * than the scroll position.
   */
  private boolean showing;

  /**
   * Pointer Y at the last ACTION_DOWN seen by onInterceptTouchEvent, and whether the current
   * gesture has been taken from the children; a release clears the flag.
   */
  private float interceptDownY;
  private boolean intercepting;

  private final ScrollForwarder scrollListener;
  private ParkDetailView.ScrollLayoutListener scrollLayoutListener;

  /**
   * The last direction worked out by scrollTo; new values are compared with it so the listener
   * hears only real changes.
   */
  private ParkDetailView.ScrollDirection scrollDirection = ParkDetailView.ScrollDirection.UP;

  /**
   * OTHER turns on direction callbacks and three-way snapping on release; OWN snaps only between
   * middle and large.
   */
  private ParkDetailView.ParkType parkType = ParkType.OWN;

  /**
   * Nothing to do here: cancelTransition removes this listener before it cancels.
   */
  @Override
  public void onAnimationCancel(Animator animator) {

  }

  /**
   * UP while the sheet is above the small position, DOWN at or below it, as decided in scrollTo.
   */
  public static enum ScrollDirection {
    UP, DOWN
  }

  public static enum ParkType {
    OWN, OTHER
  }

  public static enum SheetState {
    HIDE, SMALL, MIDDLE, LARGE
  }

  public static interface ScrollLayoutListener {
    void onScrollDirectionChanged(ScrollDirection scrollDirection);

    /**
     * 0 at the middle position, rising to 1 when fully expanded.
     */
    void onLargeProgress(float progress);

    /**
     * scrollTo sends 1 at the small position, falling to -1 at hidden; the end actions send 1
     * after reaching small and 0 after hiding.
     */
    void onSmallProgress(float progress);
  }


  /**
   * This view listens to every animator started by setSheetState, so this runs that call's chosen
   * end action. It starts as a no-op, so it is never null.
   */
  public void onAnimationEnd(Animator animator) {
    animationEndAction.invoke();
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
  }

  @Override
  public void onAnimationStart(Animator animation) {

  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    if (null != animation) {
      // ValueAnimator.ofInt yields Integer values, so the string parses back to the same int.
      // Every frame goes through scrollTo so listeners see the motion.
      scrollTo(getScrollX(), Integer.parseInt(animation.getAnimatedValue().toString()));
    }
  }

  public ParkDetailView(Context context) {
    super(context);

    // Positions depend only on the screen size, not on the view's measured height. The other
    // constructors compute them the same way.
    sheetHeight = DisplayHelper.getInstance(getContext()).getScreenHeight() - DisplayHelper.getInstance(getContext()).getStatusBarHeight() - DisplayHelper.getInstance(getContext()).dpToPx(44);
    hiddenOffset = -sheetHeight;
      smallOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(238));
    middleOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(488));

    // state starts as HIDE, but the scroll position is still 0, the expanded position, until
    // setSheetState or hideImmediately moves it.
    scrollDirection = ScrollDirection.UP;
    state = SheetState.HIDE;
    parkType = ParkType.OWN;

    animationEndAction = NoOpAction.INSTANCE;

    // One forwarder per view, installed on whichever list setAssociatedListView receives.
    scrollListener = new ScrollForwarder(this);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      scroller = new Scroller(getContext(), null, true);
    } else {
      scroller = new Scroller(getContext());
    }
  }


  public ParkDetailView(Context context, AttributeSet attrs) {
    super(context, attrs);

    sheetHeight = DisplayHelper.getInstance(getContext()).getScreenHeight() - DisplayHelper.getInstance(getContext()).getStatusBarHeight() - DisplayHelper.getInstance(getContext()).dpToPx(44);
    hiddenOffset = -sheetHeight;
    smallOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(238));
    middleOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(488));

    scrollDirection = ScrollDirection.UP;

    state = SheetState.HIDE;

    parkType = ParkType.OWN;

    animationEndAction = NoOpAction.INSTANCE;

    scrollListener = new ScrollForwarder(this);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      scroller = new Scroller(getContext(), null, true);
    } else {
      scroller = new Scroller(getContext());
    }
  }

  public ParkDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    sheetHeight = DisplayHelper.getInstance(getContext()).getScreenHeight() - DisplayHelper.getInstance(getContext()).getStatusBarHeight() - DisplayHelper.getInstance(getContext()).dpToPx(44);
    hiddenOffset = -sheetHeight;
    smallOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(238));
    middleOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(488));

    scrollDirection = ScrollDirection.UP;

    state = SheetState.HIDE;

    parkType = ParkType.OWN;

    animationEndAction = NoOpAction.INSTANCE;

    scrollListener = new ScrollForwarder(this);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      scroller = new Scroller(getContext(), null, true);
    } else {
      scroller = new Scroller(getContext());
    }
  }

  /**
   * The sheet may be dragged only when the list is empty or shows its first item flush with its
   * top padding, that is, scrolled fully to its start. Any list scrolled away from its start keeps
   * the gesture.
   */
  private final void updateDraggable(AbsListView listView) {
    if (listView.getChildCount() == 0) {
      draggable = true;
    } else if (listView.getFirstVisiblePosition() == 0) {
      View firstChild = listView.getChildAt(0);
      // For example, a first child at top 0 with padding 0 gives draggable; top -12 after a short
      // scroll does not.
      draggable = firstChild.getTop() == listView.getPaddingTop();
    } else {
      draggable = false;
    }
  }

  /**
   * The field changes on every new direction, but the listener is told only for OTHER parks.
   */
  private final void setScrollDirection(ParkDetailView.ScrollDirection direction) {
    if (direction != scrollDirection) {
      if (ParkType.OTHER == parkType) {
        ScrollLayoutListener listener = scrollLayoutListener;
        if (listener != null) {
          listener.onScrollDirectionChanged(direction);
        }
      }

      scrollDirection = direction;
    }
  }


  /**
   * showing and state are set even when nothing animates, and a transition still under way stops
   * first. If the view is already at the target, deltaY is 0 and no end action runs. Duration
   * scales with distance, a full sheet height taking 250 ms: hidden -1728 to small -1014 is
   * 714/1728*250 ≈ 103 ms.
   */
  public final void setSheetState(ParkDetailView.SheetState state) {
    Intrinsics.checkParameterIsNotNull(state, "state");
    showing = state != SheetState.HIDE;

    int deltaY = 0;
    int targetY = 0;

    // deltaY is the target minus the current scrollY. From middle -264 to large 0 it is +264,
    // which moves the sheet up.
    switch (state) {
      case HIDE:
        deltaY = -(getScrollY() - hiddenOffset);
        targetY = hiddenOffset;
        // Each case stores its end action now. The action runs only if the animator below
        // finishes, not if a later transition cancels it.
        animationEndAction = new ParkDetailView.HideAction();
        break;
      case SMALL:
        deltaY = -(getScrollY() - smallOffset);
        targetY = smallOffset;
        animationEndAction = new ParkDetailView.SmallAction();
        break;
      case MIDDLE:
        deltaY = -(getScrollY() - middleOffset);
        targetY = middleOffset;
        animationEndAction = new ParkDetailView.MiddleAction();
        break;
      case LARGE:
        deltaY = -(getScrollY() - largeOffset);
        targetY = largeOffset;
        animationEndAction = new ParkDetailView.LargeAction();
        break;
      default:
        break;
    }

    // Runs after the new end action is stored. Removing the old animator's listeners here stops
    // its cancellation from running the action just chosen.
    cancelTransition();
    this.state = state;
    if (0 != deltaY) {
      // The cast truncates, so at sheetHeight 1728 a move of 6 px or less gets a 0 ms duration.
      int duration = Math.abs((int) ((float) deltaY / sheetHeight * 250f));
      transitionAnimator = ValueAnimator.ofInt(getScrollY(), targetY);

      transitionAnimator.setDuration((long) duration);
      transitionAnimator.setInterpolator(new LinearInterpolator());
      // Both listeners are this view: each update scrolls it, and onAnimationEnd runs
      // animationEndAction.
      transitionAnimator.addUpdateListener(this);
      transitionAnimator.addListener(this);
      transitionAnimator.start();
    }
  }

  public final boolean isShowing() {
    return showing;
  }

  /**
   * Stops the transition under way, without its end action.
   */
  private void cancelTransition() {
    if (transitionAnimator != null) {
      // Listeners go first because cancel() ends the animator and would otherwise call
      // onAnimationEnd, which runs whatever end action is stored now.
      transitionAnimator.removeAllListeners();
      transitionAnimator.cancel();
    }
  }

  /**
   * Jumps to hidden without animating, stopping a transition under way, and leaves showing
   * untouched. scrollTo still reports direction and progress to the listener.
   */
  public final void hideImmediately() {
    cancelTransition();
    // -sheetHeight is the same position as hiddenOffset.
    scrollTo(0, -sheetHeight);
    state = SheetState.HIDE;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    Intrinsics.checkParameterIsNotNull(ev, "ev");

    // While the list is scrolled away from its top, the sheet never intercepts, so the list
    // scrolls instead.
    if (!draggable)
      return false;

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        interceptDownY = ev.getY();

        if (intercepting) {
          return true;
        } else {
          intercepting = false;
          return false;
        }
      case MotionEvent.ACTION_MOVE:
        int dy = (int) (ev.getY() - interceptDownY);
        // Below LARGE, a vertical move of more than 10 px in either direction takes the gesture.
        // From a down at y 500, y 511 intercepts and y 509 does not.
        if (state != SheetState.LARGE) {
          if (Math.abs(dy) > 10) {
            intercepting = true;
            return true;
          }
          intercepting = false;
          return false;
        } else if (dy > 0) {
          intercepting = true;
          return true;
        }
        intercepting = false;
        return false;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        intercepting = false;
        return false;
      default:
    }

    // Other actions, such as extra pointers, stay with the children.
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Intrinsics.checkParameterIsNotNull(event, "event");

    // While hidden, every touch is refused and falls through to what lies beneath.
    if (state == SheetState.HIDE) {
      return false;
    } else {

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          touchDownY = event.getY();
          switch (state) {
            case SMALL:
              // Touch y is in view coordinates and the visible sheet begins at y = -scrollY. So in
              // SMALL a press is accepted only at or below -smallOffset (1014 px in the example
              // above); presses on the area above the sheet are refused.
              return -touchDownY <= smallOffset;
            case MIDDLE:
              return -touchDownY <= middleOffset;
            default:
              return true;
          }
        case MotionEvent.ACTION_MOVE:
          // Each event moves the sheet by at most 30 px either way, so a 45 px jump moves it 30.
          // Resetting touchDownY makes each move apply only the change since the previous event.
          int mdy = (int) ((event.getY() - touchDownY) * 1.0);
          mdy = (int) Math.signum(mdy) * Math.min(Math.abs(mdy), 30);
          touchDownY = event.getY();
          // A drag stops any snap still animating.
          cancelTransition();

          // Upward finger motion is ignored once scrollY reaches 0, so the sheet cannot be pulled
          // past fully expanded. Downward motion is always applied.
          if (!(mdy <= 0 && getScrollY() >= 0)) {
            scrollTo(0, getScrollY() - mdy);
          }

          return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
          // Cleared so the next ACTION_DOWN is not taken over.
          intercepting = false;

          ParkDetailView.SheetState convertedState;
          // OTHER parks snap among small, middle and large with 20 dp margins. With 3 px per dp
          // and the offsets above, a release from SMALL below -1074 hides, below -954 stays small,
          // below -204 goes to middle, and anything else goes to large.
          if (ParkType.OWN != parkType) {
            switch (state) {
              case SMALL:
                if (getScrollY() < smallOffset - DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                  // Returns without calling setSheetState, so state is not changed here.
                  MapManager.Companion.hideParkDetail();
                  return false;
                } else if (getScrollY() < smallOffset + DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                  convertedState = SheetState.SMALL;
                } else if (getScrollY() < middleOffset + DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                  convertedState = SheetState.MIDDLE;
                } else {
                  convertedState = SheetState.LARGE;
                }
                break;
              // From MIDDLE, a release more than 20 dp below middle drops to small; with the
              // example offsets, -330 gives SMALL.
              case MIDDLE:
                if (getScrollY() < smallOffset - DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                  MapManager.Companion.hideParkDetail();
                  return false;
                } else if (getScrollY() < middleOffset - DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                  convertedState = SheetState.SMALL;
                } else if (getScrollY() < middleOffset + DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                  convertedState = SheetState.MIDDLE;
                } else {
                  convertedState = SheetState.LARGE;
                }
                break;
              // From LARGE, a release within 20 dp of 0 stays large, so a short pull downward
              // springs back.
              case LARGE:
                if (getScrollY() < smallOffset - DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                  MapManager.Companion.hideParkDetail();
                  return false;
                } else if (getScrollY() < middleOffset - DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                  convertedState = SheetState.SMALL;
                } else if (getScrollY() < largeOffset - DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                  convertedState = SheetState.MIDDLE;
                } else {
                  convertedState = SheetState.LARGE;
                }
                break;
              // Only HIDE is left, and hidden touches have already returned above.
              default:
                return false;
            }

            setSheetState(convertedState);

            return false;
          }

          // OWN parks rest only at middle or large: a release more than 20 dp below middle hides
          // instead of going to small.
          switch (state) {
            case MIDDLE:
              if (getScrollY() < middleOffset - DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                MapManager.Companion.hideParkDetail();
                return false;
              } else if (getScrollY() < middleOffset + DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                convertedState = SheetState.MIDDLE;
              } else {
                convertedState = SheetState.LARGE;
              }
              break;
            case LARGE:
              if (getScrollY() < middleOffset - DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                MapManager.Companion.hideParkDetail();
                return false;
              } else if (getScrollY() < largeOffset - DisplayHelper.getInstance(getContext()).dpToPx(20)) {
                convertedState = SheetState.MIDDLE;
              } else {
                convertedState = SheetState.LARGE;
              }
              break;
            // For OWN, a release in SMALL snaps nowhere and leaves the sheet where the drag left
            // it.
            default:
              return false;
          }

          setSheetState(convertedState);

          return false;
        }
        default:
          break;
      }


      return false;
    }
  }

  @Override
  public void scrollTo(int x, int y) {
    super.scrollTo(x, y);

    ParkDetailView.ScrollDirection direction;
    // The direction flips at the small position.
    if (y > smallOffset) {
      direction = ScrollDirection.UP;
    } else {
      direction = ScrollDirection.DOWN;
    }
    setScrollDirection(direction);

    float progress;
    if (y > middleOffset) {
      // Runs from 0 at middle to 1 at scrollY 0; with middle -264, y -132 gives 0.5. Between small
      // and middle, neither progress callback fires.
      progress = (y - middleOffset) / (float) (-middleOffset);
      ScrollLayoutListener listener = scrollLayoutListener;
      if (listener != null) {
        listener.onLargeProgress(progress);
      }
    }

    if (y < smallOffset) {
      // sheetHeight + smallOffset is the distance from small to hidden (714 px in the example).
      // The value sent is 1 at small, 0 halfway at -1371, and -1 at hidden.
      progress = (float) (smallOffset - y) / (float) (sheetHeight + smallOffset);
      ScrollLayoutListener listener = scrollLayoutListener;
      if (listener != null) {
        listener.onSmallProgress(1 - progress * 2);
      }
    }

  }

  public final void setAssociatedListView(AbsListView listView) {
    Intrinsics.checkParameterIsNotNull(listView, "listView");
    // AbsListView keeps one scroll listener, so this replaces any listener the list already had.
    // Draggable is computed at once so it is right before the first scroll.
    listView.setOnScrollListener(scrollListener);
    updateDraggable(listView);
  }

  /**
   * End action after a hide transition. It reads the listener when it runs and reports small
   * progress 0.
   */
  private class HideAction extends Lambda implements Function0 {

    HideAction() {
      super(0);
    }

    public void execute() {
      ScrollLayoutListener listener = scrollLayoutListener;
      if (listener != null) {
        listener.onSmallProgress(0.0F);
      }
    }

    /**
     * Meets the Function0 contract by running the action and returning Unit; onAnimationEnd
     * ignores the result.
     */
    @Override
    public Object invoke() {
      execute();
      return Unit.INSTANCE;
    }
  }

  /**
   * End action that reports small progress 1 once the sheet rests at small.
   */
  private class SmallAction extends Lambda implements Function0 {

    SmallAction() {
      super(0);
    }

    public void execute() {
      ScrollLayoutListener listener = scrollLayoutListener;
      if (listener != null) {
        listener.onSmallProgress(1.0F);
      }
    }

    @Override
    public Object invoke() {
      execute();
      return Unit.INSTANCE;
    }
  }

  /**
   * End action that reports large progress 0 at the middle position.
   */
  private class MiddleAction extends Lambda implements Function0 {

    MiddleAction() {
      super(0);
    }

    public void execute() {
      ParkDetailView.ScrollLayoutListener listener = scrollLayoutListener;
      if (listener != null) {
        listener.onLargeProgress(0.0F);
      }

    }

    public Object invoke() {
      execute();
      return Unit.INSTANCE;
    }
  }

  /**
   * End action that reports large progress 1 when fully expanded.
   */
  private class LargeAction extends Lambda implements Function0 {

    LargeAction() {
      super(0);
    }

    public void execute() {
      ParkDetailView.ScrollLayoutListener listener = scrollLayoutListener;
      if (listener != null) {
        listener.onLargeProgress(1.0F);
      }

    }

    public Object invoke() {
      execute();
      return Unit.INSTANCE;
    }
  }

  /**
   * Holds only until the associated list's next scroll event recomputes it.
   */
  public final void setDraggable(boolean value) {
    draggable = value;
  }

  public final ParkDetailView.ParkType getParkType() {
    return parkType;
  }

  /**
   * Takes effect on the next direction change and release; it does not move the sheet.
   */
  public final void setParkType(ParkDetailView.ParkType type) {
    Intrinsics.checkParameterIsNotNull(type, "<set-?>");
    parkType = type;
  }

  public final ParkDetailView.ScrollLayoutListener getScrollLayoutListener() {
    return scrollLayoutListener;
  }

  /**
   * May be null; every use in this class checks for null first.
   */
  public final void setScrollLayoutListener(ParkDetailView.ScrollLayoutListener listener) {
    scrollLayoutListener = listener;
  }

  public final void setShowing(boolean value) {
    showing = value;
  }

  /**
   * Called by ScrollForwarder to recompute draggable for the view it was built with.
   */
  public static final void forwardListScroll(ParkDetailView view, AbsListView listView) {
    view.updateDraggable(listView);
  }

  /**
   * Set to a no-op in every constructor and replaced on each setSheetState call.
   */
  private Function0 animationEndAction;

  /**
   * A do-nothing end action whose one shared instance serves every sheet until setSheetState picks
   * another.
   */
  static final class NoOpAction extends Lambda implements Function0 {
     public static final NoOpAction INSTANCE = new NoOpAction();

     public final void execute() {
     }

     public Object invoke() {
        this.execute();
        return Unit.INSTANCE;
     }

     NoOpAction() {
        super(0);
     }
  }

  /**
   * Both callbacks, including scroll-state changes, recompute draggable, so the flag follows the
   * list while it moves and when it settles.
   */
  public static final class ScrollForwarder implements AbsListView.OnScrollListener {
     final ParkDetailView parkDetailView;

     ScrollForwarder(ParkDetailView view) {
        parkDetailView = view;
     }

     public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        ParkDetailView.forwardListScroll(parkDetailView, view);
     }

     public void onScrollStateChanged(AbsListView view, int scrollState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        ParkDetailView.forwardListScroll(parkDetailView, view);
     }
  }
}
