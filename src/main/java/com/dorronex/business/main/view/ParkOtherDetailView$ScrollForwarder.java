/*
 * Scroll listener that the panel puts on its associated list; on every scroll event and every
 * scroll-state change it asks the panel to recompute whether dragging is allowed, ignoring the
 * position arguments.
 */
package com.dorronex.business.main.view;

import a.d.b.f;

import android.widget.AbsListView;

public final class ParkOtherDetailView$ScrollForwarder implements AbsListView.OnScrollListener {

    final ParkOtherDetailView detailView;


    ParkOtherDetailView$ScrollForwarder(ParkOtherDetailView detailView) {
        super();
        this.detailView = detailView;
    }


    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        f.b(view, "view");

        ParkOtherDetailView.notifyListScrolled(detailView, view);
    }


    public void onScrollStateChanged(AbsListView view, int scrollState) {
        f.b(view, "view");

        ParkOtherDetailView.notifyListScrolled(detailView, view);
    }
}
