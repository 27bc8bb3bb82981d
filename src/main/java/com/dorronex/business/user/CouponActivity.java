/*
 * Shows the user's coupons with status 1 in a paged, pull-to-refresh list, lets the user redeem a
 * typed code, and, when opened with an order id, applies a tapped coupon to that order. onCreate
 * reads the intent extras and then builds the views, and onResume reloads page 1 every time the
 * screen comes to the front. loadCoupons keeps the latest page in couponInformationModel, and the
 * load-more listener reads it to request the next page or to stop. A successful redemption reloads
 * page 1, and a successful coupon change closes the screen. Every view is reached through
 * findCachedView, which memoizes lookups in viewCache.
 */
package com.dorronex.business.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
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

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class CouponActivity extends BaseActivity implements View.OnClickListener, CouponAdapter.CouponSelectListener {

  /**
   * A single client from getInstance serves all three POST requests on this screen.
   */
  private final HttpClient networkClient = HttpClient.getInstance();

  /**
   * Taken from the isReplacing extra, which defaults to false when absent.
   */
  private boolean replacing;

  /**
   * Comes from the orderId extra and is null when that extra is missing, so coupon taps then do
   * nothing.
   */
  private String orderId;

  /**
   * Holds the most recent page received and stays null until the first successful load, which is
   * what the load-more listener checks.
   */
  private CouponInformationModel couponInformationModel;

  private CouponAdapter adapter;

  /**
   * Created lazily on the first findCachedView call.
   */
  private HashMap<Integer, View> viewCache;

  @Override
  public void onCouponClick(String couponId) {
    // Taps act only when the screen was opened for a specific order.
    if (orderId != null) {
      replaceCoupon(couponId, orderId);
    }
  }

  public final void replaceCoupon(String couponId, String orderId) {
    // The order id is sent under the key parkEventId, together with the chosen coupon id.
    HashMap params = MapsKt.hashMapOf(TuplesKt.to("parkEventId", orderId), TuplesKt.to("couponId", couponId));
    networkClient.post("/user/selectCoupon", params, new ResponseCallback<String>(String.class) {
      @Override
      public void onError(String message) {
        Toast.makeText(CouponActivity.this, message, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onSuccess(String data, int responseCode) {
        Toast.makeText(CouponActivity.this, "修改成功", Toast.LENGTH_SHORT)
            .show();
        // Finishing returns the user to the screen that opened this one once the coupon is
        // applied.
        finish();
      }
    });
  }

  public final void redeemCode(String couponCode) {
    // The redemption is tied to the signed-in user's id from the User singleton.
    HashMap params = MapsKt.hashMapOf(TuplesKt.to("userId", User.Companion.getInstance()
        .getId()), TuplesKt.to("code", couponCode));
    networkClient.post("/coupons/redemptionCode", params, new ResponseCallback<String>(String.class) {
      @Override
      public void onError(String message) {
        Toast.makeText(CouponActivity.this, message, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onSuccess(String data, int responseCode) {
        Toast.makeText(CouponActivity.this, "兑换成功", Toast.LENGTH_SHORT)
            .show();
        // Reloading from page 1 replaces the list, so the redeemed coupon can appear and paging
        // starts over.
        loadCoupons(1);
      }
    });
  }

  // Looks up a view by id, caching the result for later calls.
  @Override
  public View findCachedView(int id) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = viewCache.get(id);
    // A missing id caches null, and because get then returns null the next call looks it up again.
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  public final void loadCoupons(final int pageNo) {
    // Status 1 here versus status 2 in CouponHistoryActivity is what separates the two lists
    // fetched from the same endpoint.
    HashMap params = MapsKt.hashMapOf(TuplesKt.to("status", 1), TuplesKt.to("pageNo", pageNo));
    networkClient.post("/coupons/" + User.Companion.getInstance()
        .getId(), params, new ResponseCallback<CouponInformationModel>(CouponInformationModel.class) {
      @Override
      public void onError(String message) {
        Toast.makeText(CouponActivity.this, message, Toast.LENGTH_SHORT).show();
        // Page 1 only comes from a refresh or resume, so the refresh indicator is the one to stop;
        // other pages end the load-more footer.
        if (pageNo == 1) {
          ((SmartRefreshLayout) findCachedView(R.id.coupon_refresh_layout)).finishRefresh();
        } else {
          ((SmartRefreshLayout) findCachedView(R.id.coupon_refresh_layout)).finishLoadMore();
        }
      }

      @Override
      public void onSuccess(CouponInformationModel data, int responseCode) {
        if (data != null) {
          // Stored before the list changes so the next load-more reads this page's pageNo and
          // totalPage.
          couponInformationModel = data;
          if (pageNo == 1) {
            ((SmartRefreshLayout) findCachedView(R.id.coupon_refresh_layout)).finishRefresh();
            // Page 1 replaces the adapter's list, while later pages are appended below.
            adapter.setCoupons(data.getCoupons());
          } else {
            ((SmartRefreshLayout) findCachedView(R.id.coupon_refresh_layout)).finishLoadMore();
            adapter.addCoupons(data.getCoupons());
          }
        }
      }
    });
  }

  public final void initViews() {
    ((TextView) findCachedView(R.id.navigation_title_textview)).setText("优惠券");
    findCachedView(R.id.navigation_back_imageview).setOnClickListener(this);
    findCachedView(R.id.coupon_history_view).setOnClickListener(this);
    findCachedView(R.id.coupon_exchange_textview).setOnClickListener(this);
    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    ((RecyclerView) findCachedView(R.id.coupon_recyclerview)).setLayoutManager(manager);
    // The activity is also the adapter's select listener, so item taps arrive in onCouponClick.
    adapter = new CouponAdapter(this, this);
    ((RecyclerView) findCachedView(R.id.coupon_recyclerview)).setAdapter(adapter);
    DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    Drawable decorationDrawable = ContextCompat
        .getDrawable(this, R.drawable.coupon_item_decoration_shape);
    if (decorationDrawable == null) {
      // Without the divider drawable, setup stops with an exception instead of adding a divider
      // that has no drawable.
      throw new NullPointerException();
    }
    decoration.setDrawable(
        decorationDrawable);
    ((RecyclerView) findCachedView(R.id.coupon_recyclerview)).addItemDecoration(decoration);
    ((SmartRefreshLayout) findCachedView(R.id.coupon_refresh_layout)).setOnRefreshListener(new OnRefreshListener() {
      @Override
      public final void onRefresh(RefreshLayout it) {
        loadCoupons(1);
      }
    });
    ((SmartRefreshLayout) findCachedView(R.id.coupon_refresh_layout)).setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
      @Override
      public final void onLoadMore(RefreshLayout it) {
        // Nothing to page on before a first page has arrived
        if (couponInformationModel == null) {
          ((SmartRefreshLayout) findCachedView(R.id.coupon_refresh_layout)).finishLoadMore();
          return;
        }
        // No further page to load once the last page has been reached
        if (couponInformationModel.getPageNo() == couponInformationModel.getTotalPage()) {
          ((SmartRefreshLayout) findCachedView(R.id.coupon_refresh_layout)).finishLoadMoreWithNoMoreData();
        } else {
          // For example, page 2 of 5 requests page 3, while page 5 of 5 takes the branch above and
          // shows the no-more-data footer.
          loadCoupons(couponInformationModel.getPageNo() + 1);
        }
      }
    });
  }

  @Override
  public void onClick(View view) {
    // Clicked views are matched by identity against the cached instances.
    if (view == findCachedView(R.id.navigation_back_imageview)) {
      finish();
      return;
    }
    if (view == findCachedView(R.id.coupon_exchange_textview)) {
      EditText tvCouponCode = (EditText) findCachedView(R.id.coupon_code_edittext);
      String couponCode = tvCouponCode.getText().toString();
      // Only an empty field is rejected, so text made only of spaces is still sent.
      if (couponCode.length() == 0) {
        Toast.makeText(this, "请输入兑换码", Toast.LENGTH_SHORT).show();
        return;
      }
      redeemCode(couponCode);
      return;
    }
    // Reached by any other registered view, which initViews limits to coupon_history_view, and
    // opens the history list.
    Intent intent = new Intent();
    intent.setClass(this, CouponHistoryActivity.class);
    startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_coupon);
    // The extras must be read before initViews, which runs next.
    replacing = getIntent().getBooleanExtra("isReplacing", false);
    orderId = getIntent().getStringExtra("orderId");
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Loading here rather than in onCreate refreshes the list every time the screen becomes
    // visible again.
    loadCoupons(1);
  }
}
