/*
 * Lets several scroll listeners observe one ListView. Each constructor installs a single
 * dispatcher as the list's real scroll listener. Both setOnScrollListener and addOnScrollListener
 * then append to that dispatcher's list, and it hands each event to the listeners in the order
 * they were added. When attached to a window, the list finds its nearest ParkOtherDetailView
 * ancestor and hands itself over; the panel's own setOnScrollListener call comes back into the
 * dispatcher, so its forwarder listens alongside the others.
 */
package com.dorronex.business.main.view;

import a.d.b.f;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class ParkOtherDetailListView
  extends ListView
{
  /**
   * Installed once by each constructor as the list's real scroll listener; every other listener
   * hangs off it.
   */
  private final ParkOtherDetailListView.ScrollListenerDispatcher dispatcher = new ParkOtherDetailListView.ScrollListenerDispatcher();
  
  public ParkOtherDetailListView(Context paramContext)
  {
    super(paramContext);
    // Calls super so the override below is bypassed; going through it would put the dispatcher
    // into its own list, and each event would then call itself forever.
    super.setOnScrollListener((AbsListView.OnScrollListener)this.dispatcher);
  }
  
  public ParkOtherDetailListView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    super.setOnScrollListener((AbsListView.OnScrollListener)this.dispatcher);
  }
  
  public ParkOtherDetailListView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    super.setOnScrollListener((AbsListView.OnScrollListener)this.dispatcher);
  }
  
  /**
   * Guards the listener list, a plain ArrayList without locking, which the dispatcher also reads
   * during scroll events.
   */
  private final void checkMainThread()
  {
    if (!f.a(Looper.myLooper(), Looper.getMainLooper())) {
      throw new IllegalStateException("Must be invoked from the main thread.");
    }
  }
  
  public final void addOnScrollListener(AbsListView.OnScrollListener paramOnScrollListener)
  {
    f.b(paramOnScrollListener, "listener");
    checkMainThread();
    this.dispatcher.addListener(paramOnScrollListener);
  }
  
  /**
   * Walks up from the direct parent through each ancestor and registers only with the nearest
   * ParkOtherDetailView; with none, nothing is registered. This runs on every attach, and the
   * dispatcher's identity check keeps the panel's forwarder from being added twice.
   */
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    Object localObject1 = getParent();
    while (localObject1 != null)
    {
      Object localObject2 = localObject1;
      if ((localObject2 instanceof ParkOtherDetailView))
      {
        ((ParkOtherDetailView)localObject2).setAssociatedListView((AbsListView)this);
        return;
      }
      localObject1 = ((ViewParent)localObject1).getParent();
    }
  }
  
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
  }
  
  /**
   * Appends rather than replaces, so a later caller does not knock out earlier listeners such as
   * the panel's forwarder.
   */
  public void setOnScrollListener(AbsListView.OnScrollListener paramOnScrollListener)
  {
    f.b(paramOnScrollListener, "l");
    addOnScrollListener(paramOnScrollListener);
  }
  
  // Forwards scroll events to every registered listener instead of only the last one set.
  private final class ScrollListenerDispatcher
    implements AbsListView.OnScrollListener
  {
    private final ArrayList<AbsListView.OnScrollListener> listeners = new ArrayList();
    
    public ScrollListenerDispatcher() {}
    
    /**
     * Null is ignored, and a listener already in the list (same reference) is not added again, so
     * each one gets one call per event, in the order added.
     */
    public final void addListener(AbsListView.OnScrollListener paramOnScrollListener)
    {
      if (paramOnScrollListener == null) {
        return;
      }
      Iterator localIterator = this.listeners.iterator();
      while (localIterator.hasNext()) {
        if (paramOnScrollListener == (AbsListView.OnScrollListener)localIterator.next()) {
          return;
        }
      }
      this.listeners.add(paramOnScrollListener);
    }
    
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
    {
      f.b(paramAbsListView, "view");
      // Iterates a copy so a listener may add listeners during the callback without a
      // ConcurrentModificationException; the new ones start with the next event.
      Iterator localIterator = ((Iterable)new ArrayList((Collection)this.listeners)).iterator();
      while (localIterator.hasNext()) {
        ((AbsListView.OnScrollListener)localIterator.next()).onScroll(paramAbsListView, paramInt1, paramInt2, paramInt3);
      }
    }
    
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
    {
      f.b(paramAbsListView, "view");
      Iterator localIterator = ((Iterable)new ArrayList((Collection)this.listeners)).iterator();
      while (localIterator.hasNext()) {
        ((AbsListView.OnScrollListener)localIterator.next()).onScrollStateChanged(paramAbsListView, paramInt);
      }
    }
  }
}
