/*
 * A ListView whose single scroll-listener slot is fanned out to many listeners through a
 * dispatcher installed in each constructor. Because setOnScrollListener adds rather than replaces,
 * callers accumulate listeners. On each attach the view registers itself with the nearest
 * ParkDetailView ancestor. Listeners must be added on the main thread.
 */
package com.dorronex.business.main.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

public final class ParkDetailListView extends ListView {
  private final ParkDetailListView.ScrollListenerDispatcher dispatcher;

  /**
   * Throws IllegalStateException when called from any thread other than the main thread.
   */
  private final void ensureMainThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Must be invoked from the main thread.");
    }
  }

  public final void addScrollListener(AbsListView.OnScrollListener listener) {
    this.ensureMainThread();
    // The check keeps list mutation on the main thread, where the list's scroll callbacks also
    // run.
    this.dispatcher.addListener(listener);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Register with the nearest enclosing ParkDetailView.
    for (ViewParent parent = this.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof ParkDetailView) {
        ((ParkDetailView)parent).setAssociatedListView(this);
        return;
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener l) {
    // Nothing is ever removed or replaced this way, and null is ignored by addListener.
    addScrollListener(l);
  }

  public ParkDetailListView(Context context) {
    super(context);
    dispatcher = new ScrollListenerDispatcher();
    // Uses super to install the dispatcher directly. Going through the override would add the
    // dispatcher to its own list, and its callbacks would then call themselves.
    super.setOnScrollListener(dispatcher);
  }

  public ParkDetailListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    dispatcher = new ScrollListenerDispatcher();
    super.setOnScrollListener(dispatcher);
  }

  public ParkDetailListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    dispatcher = new ParkDetailListView.ScrollListenerDispatcher();
    super.setOnScrollListener(dispatcher);
  }

  /**
   * Keeps listeners in registration order and forwards each scroll callback to all of them.
   */
  private final class ScrollListenerDispatcher implements AbsListView.OnScrollListener {
    private final ArrayList<AbsListView.OnScrollListener> listeners = new ArrayList<>();

    // Ignores null and listeners that are already registered.
    public final void addListener(AbsListView.OnScrollListener listener) {
      if (listener == null) {
        return;
      }

      // The duplicate check compares by identity, not equals, and appends only when the walk finds
      // no match.
      Iterator<AbsListView.OnScrollListener> iterator = this.listeners.iterator();

      OnScrollListener scrollListener;
      do {
        if (!iterator.hasNext()) {
          this.listeners.add(listener);
          return;
        }

        scrollListener = iterator.next();
      } while(listener != scrollListener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Dispatch over a copy so listeners can be added during the callback.
      Iterator<AbsListView.OnScrollListener> iterator = (new ArrayList<>(this.listeners)).iterator();

      while(iterator.hasNext()) {
        OnScrollListener listener = iterator.next();
        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
      }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Uses the same copy-based iteration as onScroll, calling listeners in registration order.
      Iterator<AbsListView.OnScrollListener> iterator = (new ArrayList<>(this.listeners)).iterator();

      while(iterator.hasNext()) {
        OnScrollListener listener = iterator.next();
        listener.onScrollStateChanged(view, scrollState);
      }

    }
  }
}
