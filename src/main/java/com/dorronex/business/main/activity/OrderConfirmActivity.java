/*
 * Shows the current user's parking event with a live leave timer, lets the user confirm leaving,
 * and then opens a QR scanner for the order. onResume creates a fresh Timer and TimerTask and
 * calls loadOrder. Once the order arrives, its callback fills the labels, copies the two durations
 * into fields and schedules the task once per second. Each tick reads leaveDuration to choose
 * between counting down and counting overtime up, then posts the label update to the UI thread.
 * The confirm control calls confirmLeave, which starts the scanner once the camera permission is
 * available, and onPause cancels the timer.
 */
package com.dorronex.business.main.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.main.model.OrderModel;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.util.CommonUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Last order received by loadOrder. confirmLeave and onRequestPermissionsResult read its id
     * and skip the scanner while it is null.
     */
    private OrderModel orderModel;
    private HashMap viewCache;
    private final HttpClient api = HttpClient.getInstance();
    /**
     * The two request codes differ so that the permission result and the scanner result can be
     * told apart.
     */
    private final int cameraRequestCode = 1;
    private final int scanRequestCode = 2;
    /**
     * Milliseconds left before the leave deadline, where -1 marks overtime and makes later ticks
     * count leaveOverDuration up instead. loadOrder and the countdown on the UI thread both write
     * it.
     */
    private Long leaveDuration = Long.valueOf(0);
    private Long leaveOverDuration = Long.valueOf(0);
    /**
     * timerTask is non-null only between onResume and its scheduling in loadOrder, and timer is
     * replaced on every resume.
     */
    private TimerTask timerTask;
    private Timer timer;

    private final void initNavigation() {
        // The title and back button sit inside the navigation view, so they are looked up through
        // it.
        TextView textView = (TextView) findCachedView(R.id.order_confirm_navigation_view).findViewById(R.id.navigation_title_textview);
        Intrinsics.checkExpressionValueIsNotNull(textView, "order_confirm_navigation…navigation_title_textview");
        textView.setText("保安确认");
        ((ImageView) findCachedView(R.id.order_confirm_navigation_view).findViewById(R.id.navigation_back_imageview)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.confirm_textview)).setOnClickListener(this);
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }

    public final void loadOrder() {
        // Fetches the event for the current user's id. If onPause has already run, timerTask is
        // null and nothing is scheduled, so a late response only refreshes the labels and fields.
        this.api.get("/parkEvent/" + User.Companion.getInstance().getId(), new ResponseCallback(OrderModel.class) {
            public void handleSuccess(OrderModel model, int code) {
                if (model != null) {
                    OrderConfirmActivity.this.orderModel = model;
                    OrderConfirmActivity.this.showOrderInfo(model);
                    // The first tick runs at delay 0 and counts down from these values. For
                    // example, a leave duration of 2500 shows 1500, then 500, and on the third
                    // tick switches to overtime.
                    OrderConfirmActivity.this.leaveDuration = Long.valueOf(model.getLeaveDuration());
                    OrderConfirmActivity.this.leaveOverDuration = Long.valueOf(model.getLeaveOverDuration());
                    Timer currentTimer = OrderConfirmActivity.this.timer;
                    if (currentTimer == null) {
                        // Throws if onResume has not yet created the timer.
                        Intrinsics.throwUninitializedPropertyAccessException("timer");
                    }
                    TimerTask currentTask = OrderConfirmActivity.this.timerTask;
                    // A TimerTask can be scheduled only once and a cancelled Timer cannot be
                    // reused. That is why onResume builds both anew before calling loadOrder, and
                    // the task is dropped once scheduled or when onPause cancels the timer.
                    if (currentTask != null) {
                        currentTimer.schedule(currentTask, 0L, 1000L);
                        OrderConfirmActivity.this.timerTask = null;
                    }
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(OrderConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result, int code) {
                handleSuccess((OrderModel) result, code);
            }
        });
    }

    public final void confirmLeave() {
        // Reports leaving for the current user's id. On success it goes on to the scanner, passing
        // isEnter false and the order id from the last loaded model.
        this.api.get("/confirm2Leave/" + User.Companion.getInstance().getId(), new ResponseCallback(String.class) {
            public void handleSuccess(String result, int code) {
                Toast.makeText(OrderConfirmActivity.this, "确认成功", Toast.LENGTH_SHORT).show();
                // Below API 23 the permission is granted at install time. Otherwise a missing
                // grant hands the scan over to onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(OrderConfirmActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    OrderConfirmActivity.this.requestPermissions(new String[]{"android.permission.CAMERA"},
                            OrderConfirmActivity.this.cameraRequestCode);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(OrderConfirmActivity.this, QRScanActivity.class);
                intent.putExtra("isEnter", false);
                OrderModel model = OrderConfirmActivity.this.orderModel;
                if (model == null) {
                    // Needs a model from loadOrder for its id; if none has arrived, no scanner
                    // opens (the leave card on the home screen opens it once the order loads).
                    return;
                }
                intent.putExtra("orderId", model.getId());
                OrderConfirmActivity.this.startActivityForResult(intent, OrderConfirmActivity.this.scanRequestCode);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(OrderConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result, int code) {
                handleSuccess((String) result, code);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled here. Once the camera is granted it opens the
        // scanner with the same extras as confirmLeave.
        if (requestCode == this.cameraRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setClass(this, QRScanActivity.class);
            intent.putExtra("isEnter", false);
            OrderModel model = this.orderModel;
            if (model == null) {
                return;
            }
            intent.putExtra("orderId", model.getId());
            startActivityForResult(intent, this.scanRequestCode);
        }
    }

    @Override
    public void onClick(View v) {
        if (Intrinsics.areEqual(v, findCachedView(R.id.order_confirm_navigation_view).findViewById(R.id.navigation_back_imageview))) {
            finish();
        } else if (Intrinsics.areEqual(v, findCachedView(R.id.confirm_textview))) {
            confirmLeave();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        initNavigation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume, which runs before every onPause, has created the timer by now. Clearing
        // timerTask stops a later loadOrder response from scheduling onto the cancelled timer,
        // which would throw IllegalStateException.
        Timer currentTimer = this.timer;
        if (currentTimer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timer");
        }
        currentTimer.cancel();
        this.timerTask = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread at each tick, so the branch follows the latest value:
                // after the countdown stores -1, the next tick counts overtime. A null value falls
                // into the countdown branch, whose update then does nothing.
                Long duration = OrderConfirmActivity.this.leaveDuration;
                Function1 task;
                if (duration == null || duration.longValue() != -1) {
                    // Counts the remaining leave time down and switches to overtime when it runs out
                    task = new Function1<AnkoAsyncContext<TimerTask>, Unit>() {
                        @Override
                        public Unit invoke(AnkoAsyncContext<TimerTask> context) {
                            // doAsync runs this on a background thread, and uiThread posts the
                            // update to the main thread, where the duration fields are read and
                            // written.
                            AsyncKt.uiThread(context, new Function1<TimerTask, Unit>() {
                                @Override
                                public Unit invoke(TimerTask it) {
                                    Long current = OrderConfirmActivity.this.leaveDuration;
                                    if (current != null) {
                                        // Subtracts one second per tick. From 1000 the label shows
                                        // the formatted 0 and stores 0; the next tick gives -1000,
                                        // which is below zero and switches to overtime.
                                        long remaining = current.longValue() - 1000;
                                        if (remaining < 0L) {
                                            OrderConfirmActivity.this.leaveDuration = Long.valueOf(-1L);
                                            // Overtime restarts from 900000 ms, and this tick
                                            // leaves the duration text unchanged. The next tick
                                            // shows 901000 formatted.
                                            OrderConfirmActivity.this.leaveOverDuration = Long.valueOf(900000L);
                                            TextView titleTextView = (TextView) OrderConfirmActivity.this.findCachedView(R.id.order_confirm_title_textview);
                                            Intrinsics.checkExpressionValueIsNotNull(titleTextView, "order_confirm_title_textview");
                                            titleTextView.setText("离开计时(已超时)");
                                            ((TextView) OrderConfirmActivity.this.findCachedView(R.id.order_confirm_leave_duration_textview))
                                                    .setTextColor(ContextCompat.getColor(OrderConfirmActivity.this, R.color.color_f3453a));
                                            return Unit.INSTANCE;
                                        }
                                        TextView durationTextView = (TextView) OrderConfirmActivity.this.findCachedView(R.id.order_confirm_leave_duration_textview);
                                        Intrinsics.checkExpressionValueIsNotNull(durationTextView, "order_confirm_leave_duration_textview");
                                        durationTextView.setText(CommonUtils.formatDurationColon(remaining));
                                        OrderConfirmActivity.this.leaveDuration = Long.valueOf(remaining);
                                    }
                                    return Unit.INSTANCE;
                                }
                            });
                            return Unit.INSTANCE;
                        }
                    };
                } else {
                    // Counts the overtime up
                    task = new Function1<AnkoAsyncContext<TimerTask>, Unit>() {
                        @Override
                        public Unit invoke(AnkoAsyncContext<TimerTask> context) {
                            AsyncKt.uiThread(context, new Function1<TimerTask, Unit>() {
                                @Override
                                public Unit invoke(TimerTask it) {
                                    Long overDuration = OrderConfirmActivity.this.leaveOverDuration;
                                    if (overDuration != null) {
                                        TextView durationTextView = (TextView) OrderConfirmActivity.this.findCachedView(R.id.order_confirm_leave_duration_textview);
                                        Intrinsics.checkExpressionValueIsNotNull(durationTextView, "order_confirm_leave_duration_textview");
                                        // Adds one second per tick, starting from the server's
                                        // overtime value or the 900000 stored when the countdown
                                        // ended.
                                        long elapsed = overDuration.longValue() + 1000;
                                        durationTextView.setText(CommonUtils.formatDurationColon(elapsed));
                                        OrderConfirmActivity.this.leaveOverDuration = Long.valueOf(elapsed);
                                    }
                                    return Unit.INSTANCE;
                                }
                            });
                            return Unit.INSTANCE;
                        }
                    };
                }
                // Passes this TimerTask as the receiver, so the async context and uiThread
                // callback refer to it.
                AsyncKt.doAsync(this, null, task);
            }
        };
        // Called only after both the timer and the task exist, because its callback schedules one
        // on the other.
        loadOrder();
    }

    private final void showOrderInfo(OrderModel model) {
        // A server value of -1 means the order is already in overtime, so the overtime title and
        // red duration colour are set at once. The ticks then count leaveOverDuration up from the
        // model's value.
        if (model.getLeaveDuration() == -1) {
            TextView textView = (TextView) findCachedView(R.id.order_confirm_title_textview);
            Intrinsics.checkExpressionValueIsNotNull(textView, "order_confirm_title_textview");
            textView.setText("离开计时(已超时)");
            ((TextView) findCachedView(R.id.order_confirm_leave_duration_textview)).setTextColor(ContextCompat.getColor(this, R.color.color_f3453a));
        } else {
            TextView titleTextView = (TextView) findCachedView(R.id.order_confirm_title_textview);
            Intrinsics.checkExpressionValueIsNotNull(titleTextView, "order_confirm_title_textview");
            titleTextView.setText("离开计时");
        }
        TextView carNumberTextView = (TextView) findCachedView(R.id.order_confirm_car_number_textview);
        Intrinsics.checkExpressionValueIsNotNull(carNumberTextView, "order_confirm_car_number_textview");
        carNumberTextView.setText(model.getCarNumber());
        TextView parkNumberTextView = (TextView) findCachedView(R.id.order_confirm_park_number_textview);
        Intrinsics.checkExpressionValueIsNotNull(parkNumberTextView, "order_confirm_park_number_textview");
        parkNumberTextView.setText(model.getParkNumber());
        TextView dateTextView = (TextView) findCachedView(R.id.order_confirm_date_textview);
        Intrinsics.checkExpressionValueIsNotNull(dateTextView, "order_confirm_date_textview");
        // The pattern writes the year, month and day with Chinese unit characters, without leading
        // zeros on month or day.
        dateTextView.setText(CommonUtils.formatDateTime(model.getDate(), "yyyy年M月d日"));
    }
}
