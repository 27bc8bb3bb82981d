package com.dorronex.business.main.view;

import kotlin.jvm.internal.Intrinsics;

import android.widget.AbsListView;

/**
 * Installed on the associated list. Both scrolling and scroll-state changes recheck whether the
 * list is at its top, which decides if the sheet may be dragged.
 */
public final class ParkDetailView$ScrollForwarder implements AbsListView.OnScrollListener {
   final ParkDetailView parkDetailView;

   ParkDetailView$ScrollForwarder(ParkDetailView view) {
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
