/*
 * Shows the user's coupons with status 2 as a read-only, paged, pull-to-refresh list. It follows
 * the same flow as CouponActivity: onCreate builds the views, onResume loads page 1, and
 * loadHistory stores each received page so the load-more listener can request the next page or
 * mark the end. The back button is the only click listener set up, and it closes the screen.
 */
package com.dorronex.business.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.user.adapter.CouponAdapter;
import com.dorronex.business.user.model.CouponInformationModel;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class CouponHistoryActivity extends BaseActivity implements View.OnClickListener, CouponAdapter.CouponSelectListener {

  /**
   * Stays null until the first page arrives, and after that holds the last page received, which
   * paging reads.
   */
  private CouponInformationModel couponInformationModel;

  private CouponAdapter adapter;

  /**
   * Created on the first findCachedView call.
   */
  private HashMap<Integer, View> viewCache;

  /**
   * The same shared client instance that CouponActivity uses.
   */
  private final HttpClient networkClient = HttpClient.getInstance();

  /**
   * Left empty, so tapping a past coupon has no effect.
   */
  @Override
  public void onCouponClick(String couponId) {
  }

  // Looks up a view by id, caching the result for later calls.
  @Override
  public View findCachedView(int id) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = viewCache.get(id);
    // A null result is stored too, so the next call for that id looks it up again.
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  public final void loadHistory(final int pageNo) {
    // Status 2 selects this screen's coupons from the same per-user endpoint that CouponActivity
    // calls with status 1.
    Map<String, Object> params = MapsKt.hashMapOf(TuplesKt.to("status", 2), TuplesKt.to("pageNo", pageNo));
    networkClient.post("/coupons/" + User.Companion.getInstance()
            .getId(),
        params, new ResponseCallback<CouponInformationModel>(CouponInformationModel.class) {
          @Override
          public void onSuccess(CouponInformationModel data, int responseCode) {
            if (data != null) {
              // Saved before the adapter update so the load-more listener sees this page's
              // numbers.
              couponInformationModel = data;
              if (pageNo == 1) {
                ((SmartRefreshLayout) findCachedView(R.id.coupon_history_refresh_layout)).finishRefresh();
                // Page 1 replaces the list, and later pages append to it.
                adapter.setCoupons(data.getCoupons());
              } else {
                ((SmartRefreshLayout) findCachedView(R.id.coupon_history_refresh_layout)).finishLoadMore();
                adapter.addCoupons(data.getCoupons());
              }
            }
          }

          @Override
          public void onError(String message) {
            Toast.makeText(CouponHistoryActivity.this, message, Toast.LENGTH_SHORT).show();
            // The request's page number decides which indicator to stop, with page 1 ending the
            // refresh and others the footer.
            if (pageNo == 1) {
              ((SmartRefreshLayout) findCachedView(R.id.coupon_history_refresh_layout)).finishRefresh();
            } else {
              ((SmartRefreshLayout) findCachedView(R.id.coupon_history_refresh_layout)).finishLoadMore();
            }
          }
        });
  }

  public final void initViews() {
    ((TextView) findCachedView(R.id.navigation_title_textview)).setText("过往优惠券");
    findCachedView(R.id.navigation_back_imageview).setOnClickListener(this);
    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    ((RecyclerView) findCachedView(R.id.coupon_history_recyclerview)).setLayoutManager(manager);
    // This activity is passed as the select listener, whose callback here is empty.
    adapter = new CouponAdapter(this, this);
    ((RecyclerView) findCachedView(R.id.coupon_history_recyclerview)).setAdapter(adapter);
    DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    Drawable decorationDrawable = ContextCompat.getDrawable(
        this, R.drawable.coupon_item_decoration_shape);
    if (decorationDrawable == null) {
      // Setup stops here when the divider drawable cannot be resolved.
      throw new NullPointerException();
    }
    decoration.setDrawable(
        decorationDrawable);
    ((RecyclerView) findCachedView(R.id.coupon_history_recyclerview)).addItemDecoration(decoration);
    ((SmartRefreshLayout) findCachedView(R.id.coupon_history_refresh_layout)).setOnRefreshListener(new OnRefreshListener() {
      @Override
      public final void onRefresh(RefreshLayout it) {
        loadHistory(1);
      }
    });
    ((SmartRefreshLayout) findCachedView(R.id.coupon_history_refresh_layout)).setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
      @Override
      public final void onLoadMore(RefreshLayout it) {
        // Nothing to page on before a first page has arrived
        if (couponInformationModel == null) {
          ((SmartRefreshLayout) findCachedView(R.id.coupon_history_refresh_layout)).finishLoadMore();
          return;
        }
        // No further page to load once the last page has been reached
        if (couponInformationModel.getPageNo() == couponInformationModel.getTotalPage()) {
          ((SmartRefreshLayout) findCachedView(R.id.coupon_history_refresh_layout)).finishLoadMoreWithNoMoreData();
        } else {
          // For example, page 1 of 3 requests page 2, while page 3 of 3 ends with the no-more-data
          // footer.
          loadHistory(couponInformationModel.getPageNo() + 1);
        }
      }
    });
  }

  @Override
  public void onClick(View view) {
    // Only the back button registers this listener, so any click closes the screen.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_coupon_history);
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Loading in onResume refreshes page 1 each time the screen returns to the front.
    loadHistory(1);
  }
}
