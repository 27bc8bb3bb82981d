/*
 * A recommendation sheet that, like ParkDetailView, positions itself by scrolling its content to
 * negative offsets: hidden, small with 136 dp visible, and shown with 412 dp visible. It handles
 * touches only inside a 136 dp strip at the sheet's top edge. onInterceptTouchEvent records where
 * a press landed and onTouchEvent reuses that position to accept or refuse it. Drags move the
 * sheet between small and shown, and a release snaps through setState, which animates scrollY with
 * a ValueAnimator.
 */
package com.dorronex.business.main.view;

import kotlin.jvm.internal.Intrinsics;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dorronex.R;
import com.dorronex.util.DisplayHelper;

import java.util.HashMap;

public final class ParkRecommendView extends FrameLayout implements
    ValueAnimator.AnimatorUpdateListener {

  private Scroller scroller;

  private float touchDownY;
  /**
   * Screen height less the status bar only, with no 44 dp allowance.
   */
  private final int sheetHeight;

  /**
   * With sheetHeight 1800 px and 3 px per dp, hidden is -1800, small is -1392 and show is -564.
   */
  private final int showOffset;
  private final int smallOffset;
  private final int hiddenOffset;

  /**
   * While HIDE, all touch handling is off.
   */
  private RecommendState state;

  // The snap under way, stopped when another starts, the sheet is hidden at once or dragged.
  private ValueAnimator transitionAnimator;

  private View[] views;

  private HashMap<Integer, View> viewCache;

    /**
     * While the Scroller has an unfinished scroll, each redraw pass advances it and scrolls to its
     * current Y.
     */
    @Override
    public void computeScroll() {
      if (scroller == null) {
        throw null;
      } else {
        if (!scroller.isFinished()) {
          if (scroller == null) {
            throw null;
          } else if (scroller.computeScrollOffset()) {
            if (scroller == null) {
              throw null;
            } else {
              scrollTo(0, scroller.getCurrY());

            }
          }
        }
      }
    }

  public static enum RecommendState {
    SHOW, SMALL, HIDE
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    if (null != animation) {
      scrollTo(getScrollX(), Integer.parseInt(animation.getAnimatedValue().toString()));
    }
  }

  public ParkRecommendView(Context context) {
    super(context);

    sheetHeight = DisplayHelper.getInstance(getContext()).getScreenHeight() - DisplayHelper.getInstance(getContext()).getStatusBarHeight();
    hiddenOffset = -sheetHeight;
    smallOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(136));
    showOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(412));

    state = RecommendState.HIDE;

    // Starts as an empty array rather than null.
    views = new View[0];

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      scroller = new Scroller(getContext(), null, true);
    } else {
      scroller = new Scroller(getContext());
    }

    // Inflated after the offsets are set, into the view itself.
    LayoutInflater.from(context).inflate(R.layout.view_park_recommend, this);
  }


  public ParkRecommendView(Context context, AttributeSet attrs) {
    super(context, attrs);
    sheetHeight = DisplayHelper.getInstance(getContext()).getScreenHeight() - DisplayHelper.getInstance(getContext()).getStatusBarHeight();
    hiddenOffset = -sheetHeight;
    smallOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(136));
    showOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(412));

    state = RecommendState.HIDE;

    views = new View[0];

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      scroller = new Scroller(getContext(), null, true);
    } else {
      scroller = new Scroller(getContext());
    }

    LayoutInflater.from(context).inflate(R.layout.view_park_recommend, this);
  }

  public ParkRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    sheetHeight = DisplayHelper.getInstance(getContext()).getScreenHeight() - DisplayHelper.getInstance(getContext()).getStatusBarHeight();
    hiddenOffset = -sheetHeight;
    smallOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(136));
    showOffset = -(sheetHeight - DisplayHelper.getInstance(getContext()).dpToPx(412));

    state = RecommendState.HIDE;

    views = new View[0];

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      scroller = new Scroller(getContext(), null, true);
    } else {
      scroller = new Scroller(getContext());
    }

    LayoutInflater.from(context).inflate(R.layout.view_park_recommend, this);
  }

  // Looks up a child view by id, caching the result.
  public View findCachedView(int id) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = viewCache.get(id);
    // A null result is stored too, but get returns null for it, so a missing id is searched again
    // on every call.
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  public final void hideImmediately() {
    // Only an update listener is attached, so cancelling triggers no end callback.
    if (transitionAnimator != null) transitionAnimator.cancel();
    scrollTo(0, -sheetHeight);
    state = RecommendState.HIDE;
  }

  /**
   * Uses the same distance-scaled 250 ms duration as ParkDetailView, with no end callback. A snap
   * still under way stops first; state is set even at zero distance.
   */
  public final void setState(RecommendState state) {
    Intrinsics.checkParameterIsNotNull(state, "state");

    int deltaY = 0;
    int targetY = 0;

    switch (state) {
      case SHOW:
        deltaY = -(getScrollY() - showOffset);
        targetY = showOffset;
        break;
      case SMALL:
        deltaY = -(getScrollY() - smallOffset);
        targetY = smallOffset;
        break;
      case HIDE:
        deltaY = -(getScrollY() - hiddenOffset);
        targetY = hiddenOffset;
        break;
      default:
        break;
    }

    if (transitionAnimator != null) transitionAnimator.cancel();
    this.state = state;
    // For example, SMALL -1392 to SHOW -564 with sheetHeight 1800 takes 828/1800*250 ≈ 115 ms.
    if (0 != deltaY) {
      int duration = Math.abs((int) ((float) deltaY / sheetHeight * 250f));
      transitionAnimator = ValueAnimator.ofInt(getScrollY(), targetY);

      transitionAnimator.setDuration((long) duration);
      transitionAnimator.setInterpolator(new LinearInterpolator());
      transitionAnimator.addUpdateListener(this);
      transitionAnimator.start();
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    Intrinsics.checkParameterIsNotNull(ev, "ev");

    if (state == RecommendState.HIDE) {
      return false;
    }

    // A press above the sheet's top edge (y < -scrollY) is stored as interceptDownY so
    // onTouchEvent refuses it, and it is passed on.
    if (ev.getY() < Math.abs(getScrollY())) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        interceptDownY = ev.getY();
      }
      return false;
    }

    // A press 136 dp or more below the top edge goes to the children; with scroll -564 and 408 px,
    // that is y ≥ 972.
    if (ev.getY() >= Math.abs(getScrollY() - DisplayHelper.getInstance(getContext()).dpToPx(136))) {
      return false;
    }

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
        // Inside the strip, any vertical movement at all takes the gesture.
        if (Math.abs(dy) > 0) {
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

    // Other actions inside the strip, such as extra pointers, are intercepted.
    return true;
  }

  private boolean intercepting;

  private float interceptDownY;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Intrinsics.checkParameterIsNotNull(event, "event");

    if (state == RecommendState.HIDE) {
      return false;
    } else {

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Uses the down position recorded by onInterceptTouchEvent, not this event's, for the
          // same strip check.
          if (interceptDownY < Math.abs(getScrollY())) {
            return false;
          }

          if (interceptDownY >= Math.abs(getScrollY() - DisplayHelper.getInstance(getContext()).dpToPx(136))) {
            return false;
          }

          touchDownY = event.getY();

          return true;
        case MotionEvent.ACTION_MOVE:

          int mdy = (int) ((event.getY() - touchDownY) * 1.0);
          // Each event moves the sheet by at most 30 px either way, and touchDownY moves forward
          // so only the change since the last event counts.
          mdy = (int) Math.signum(mdy) * Math.min(Math.abs(mdy), 30);
          touchDownY = event.getY();

          int target = getScrollY() - mdy;
          if (transitionAnimator != null) transitionAnimator.cancel();
          if (target > showOffset) {
            return true;
          } else if (target < hiddenOffset + DisplayHelper.getInstance(getContext()).dpToPx(136)) {
            return true;
          } else {
            scrollTo(0, target);
            return true;
          }


        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {

          intercepting = false;

          RecommendState convertedState;

          // Below smallOffset + 136 dp (-984 in the example) the sheet snaps to SMALL, otherwise
          // to SHOW: a release at -1000 gives SMALL, at -900 SHOW.
          if (getScrollY() < smallOffset + DisplayHelper.getInstance(getContext()).dpToPx(136)) {
            convertedState = RecommendState.SMALL;
          } else {
            convertedState = RecommendState.SHOW;
          }

          setState(convertedState);

          // Returns false even after handling the release.
          return false;

        }
        default:
          break;
      }

      return true;
    }
  }
}
