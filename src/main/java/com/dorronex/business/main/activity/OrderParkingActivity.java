/*
 * Shows the signed-in user's current parking order and keeps its elapsed times counting once per
 * second. onResume builds a fresh Timer and TimerTask and calls loadParkEvent; when the order
 * arrives, the view is filled and the task is scheduled. Each tick moves to a background thread
 * and then back to the UI thread, where it rewrites the duration text views. onPause cancels the
 * timer, and the settle button posts a leave request and then hands over to OrderSettleActivity.
 */
package com.dorronex.business.main.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.main.model.OrderModel;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.util.CommonUtils;
import com.dorronex.util.DisplayHelper;
import com.dorronex.widget.dialog.OrderConfirmDialog;
import com.dorronex.widget.dialog.ParkImageDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class OrderParkingActivity extends BaseActivity implements View.OnClickListener {
    private final HttpClient httpClient = HttpClient.getInstance();
    private final DisplayHelper helper = DisplayHelper.getInstance(this);
    /**
     * Both are replaced on every onResume, because a java.util.Timer cannot schedule new work once
     * it has been cancelled in onPause.
     */
    private Timer timer;
    private TimerTask timerTask;
    private OrderModel orderModel;
    /**
     * The timer thread writes this field and the UI-thread tick reads it, so volatile makes each
     * increment visible to the UI thread.
     */
    private volatile long duration;
    private Long overDuration = 0L;
    /**
     * Remaining time before closing, in milliseconds; null means the countdown has reached zero
     * and the view already shows the closed label.
     */
    private Long closeTime = 0L;
    /**
     * Created lazily by findCachedView, because field initialisers run before the layout exists.
     */
    private HashMap<Integer, View> viewCache;

    private void initNavigation() {
        ((TextView) findCachedView(R.id.order_parking_navigation_view).findViewById(R.id.navigation_title_textview)).setText("停车信息");
        ((ImageView) findCachedView(R.id.order_parking_navigation_view).findViewById(R.id.navigation_back_imageview)).setOnClickListener(this);
        ((SelectableRoundedImageView) findCachedView(R.id.park_imageview)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.route_textview)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.confirm_textview)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.settle_textview)).setOnClickListener(this);
    }

    /**
     * Fills the static parts of the order. The cost is shown with one decimal, so 12.34 becomes
     * "￥12.3".
     */
    private void fillOrderInfo(OrderModel orderModel) {
        SelectableRoundedImageView parkIv = (SelectableRoundedImageView) findCachedView(R.id.park_imageview);
        CommonUtils.loadImage(parkIv, this, orderModel.getParkImageUrl());
        ((TextView) findCachedView(R.id.park_number_textview)).setText(orderModel.getParkNumber());
        ((TextView) findCachedView(R.id.park_name_textview)).setText(orderModel.getParkName());
        ((TextView) findCachedView(R.id.parking_activity_cost_textview)).setText(String.format("￥%.1f", orderModel.getCost()));
        // Type 1 gets a fixed zero over-duration and a fixed label for the close time. The tick
        // only updates these two views for type 2.
        if (orderModel.getParkType() == 1) {
            ((TextView) findCachedView(R.id.over_duration_textview)).setText(CommonUtils.formatDurationColon(0L));
            ((TextView) findCachedView(R.id.close_time_textview)).setText("全时");
        }
    }

    // Caches view lookups by id
    @Override
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A missing id stores null, which reads as a miss, so that id is looked up again on every
        // call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Requests the order for the current user id and starts the counters from the server's values.
     */
    public void loadParkEvent() {
        httpClient.get("/parkEvent/" + User.Companion.getInstance().getId(), new ResponseCallback<OrderModel>(OrderModel.class) {
            @Override
            public void onSuccess(OrderModel data, int code) {
                if (data != null) {
                    orderModel = data;
                    fillOrderInfo(orderModel);

                    // Every resume reloads these values, which replaces whatever the ticks had
                    // added locally while the activity was paused.
                    duration = orderModel.getParkDuration();
                    overDuration = orderModel.getParkOverDuration();
                    closeTime = orderModel.getRemainingDuration();
                    // The ticking only starts once the order has arrived, with no delay and a 1000
                    // ms period. A null response leaves the timer idle. A task runs on one live
                    // timer once: it is dropped when scheduled or when onPause cancels the timer,
                    // and onResume builds the next.
                    if (timerTask != null) {
                        timer.schedule(timerTask, 0, 1000);
                        timerTask = null;
                    }
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(OrderParkingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The params map is empty; only the user id in the path identifies the request.
     */
    public void leavePark() {
        Map<String, Object> params = new HashMap<>();
        httpClient.post("/user/" + User.Companion.getInstance().getId() + "/parkPlace/leave", params, new ResponseCallback<String>(String.class) {
            @Override
            public void onSuccess(String data, int code) {
                Intent intent = new Intent();
                intent.setClass(OrderParkingActivity.this, OrderSettleActivity.class);
                startActivity(intent);
                // finish removes this screen from the back stack, so going back from the settle
                // screen does not return to a ticking order.
                finish();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(OrderParkingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched by identity against the cached views that initNavigation
        // registered. The image, route and confirm views do nothing until the order has loaded.
        if (v == findCachedView(R.id.navigation_back_imageview)) {
            finish();
        } else if (v == findCachedView(R.id.park_imageview) && orderModel != null) {
            ParkImageDialog parkImageDialog = new ParkImageDialog(OrderParkingActivity.this,
                    R.style.Dialog, orderModel.getParkImageUrl());
            parkImageDialog.show();
        } else if (v == findCachedView(R.id.route_textview) && orderModel != null) {
            ParkImageDialog parkImageDialog = new ParkImageDialog(OrderParkingActivity.this,
                    R.style.Dialog, orderModel.getRouteImageUrl());
            parkImageDialog.show();
        } else if (v == findCachedView(R.id.confirm_textview) && orderModel != null) {
            OrderConfirmDialog orderConfirmDialog = new OrderConfirmDialog(OrderParkingActivity.this,
                    R.style.Dialog, orderModel);
            orderConfirmDialog.show();
        } else if (v == findCachedView(R.id.settle_textview)) {
            leavePark();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initNavigation, or every cached lookup would find nothing.
        setContentView(R.layout.activity_order_parking);
        initNavigation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a task that has already been scheduled is stopped here. Clearing timerTask also
        // stops a response that arrives after pausing from scheduling the old task.
        timer.cancel();
        timerTask = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The increment happens on the timer thread before the UI update. With a server
                // duration of 60000, the first run, which has no delay, already shows 61000.
                duration += 1000;
                // doAsync moves to a background thread and uiThread then posts the tick back. Text
                // views may only be changed on the main thread.
                AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<TimerTask>, Unit>() {
                    @Override
                    public Unit invoke(AnkoAsyncContext<TimerTask> context) {
                        Function1<TimerTask, Unit> tick = new Function1<TimerTask, Unit>() {
                            @Override
                            public Unit invoke(TimerTask it) {
                                ((TextView) findCachedView(R.id.park_duration_textview)).setText(CommonUtils.formatDurationColon(duration));
                                // Only type 2 orders count over-duration up and closing time down.
                                if (orderModel.getParkType() == 2) {
                                    if (overDuration != null) {
                                        long newOverDuration = overDuration + 1000;
                                        overDuration = newOverDuration;
                                        ((TextView) findCachedView(R.id.over_duration_textview)).setText(CommonUtils.formatDurationColon(newOverDuration));
                                    }
                                    if (closeTime != null) {
                                        // For example, closeTime 2500 shows 1500, then 500. The
                                        // next tick gives -500, which is not positive, so the
                                        // closed label is shown. A starting value of 1000 reaches
                                        // 0 and shows the closed label on the first tick.
                                        long newCloseTime = closeTime - 1000;
                                        if (newCloseTime > 0) {
                                            closeTime = newCloseTime;
                                            ((TextView) findCachedView(R.id.close_time_textview)).setText(CommonUtils.formatDurationColon(newCloseTime));
                                        } else {
                                            ((TextView) findCachedView(R.id.close_time_textview)).setText("已关闭");
                                            // Setting closeTime to null skips this block on later
                                            // ticks, so the closed label stays.
                                            closeTime = null;
                                        }
                                    }
                                }
                                return Unit.INSTANCE;
                            }
                        };
                        AsyncKt.uiThread(context, tick);
                        return Unit.INSTANCE;
                    }
                });
            }
        };
        // The task built above stays unscheduled until this request succeeds.
        loadParkEvent();
    }
}
