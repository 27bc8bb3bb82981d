/*
 * Shows the user's current parking order for payment and takes that payment. onResume builds a
 * one-second timer and calls checkErrorBackBus, which always goes on to checkUserStatus; only
 * status "23" leads to loadOrder, which stores the order, renders it through showOrder and starts
 * the timer. Each tick first counts leaveDuration down and then, once it is -1, counts
 * leaveOverDuration up. onClick reads orderModel and currentSelectedPayMethod to pay either from
 * the balance or through a recharge handed to PayUtil.
 */
package com.dorronex.business.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.main.model.OrderModel;
import com.dorronex.business.main.model.UserStatusModel;
import com.dorronex.business.user.CouponActivity;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.pay.PayRechargeIdModel;
import com.dorronex.pay.PayUtil;
import com.dorronex.util.CommonUtils;
import com.dorronex.widget.dialog.OrderSettleDetailDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

/**
 * 订单结算
 */

public final class OrderSettleActivity extends BaseActivity implements View.OnClickListener, PayUtil.PayUtilInterface {

    /**
     * Shared client used for every request here; each callback below updates views and fields
     * directly.
     */
    private final HttpClient network = HttpClient.getInstance();
    /**
     * Null until the first successful loadOrder; onClick ignores every view but the back button
     * while it is null.
     */
    private OrderModel orderModel;
    /**
     * Set by showOrder from the balance check and changed by the pay-method clicks; decides
     * between payWithBalance and recharge.
     */
    private PayUtil.PayMethod currentSelectedPayMethod;
    /**
     * Overtime in milliseconds, counted up once leaveDuration is -1; boxed, so each tick checks it
     * for null before adding.
     */
    private Long leaveOverDuration=0L;//超时时长
    /**
     * Remaining leave time in milliseconds; -1 marks that it has run out and the timer is counting
     * overtime instead.
     */
    private long leaveDuration;//离开时长
    /**
     * Replaced on each onResume; the task stays unscheduled until loadOrder succeeds.
     */
    private Timer timer;
    private TimerTask timerTask;
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_settle);

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cancelling the previous timer first keeps more than one timer from ticking the same
        // fields.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Each run hops to the UI thread through doAsync and uiThread, so the fields and views are
        // changed on one thread only.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The branch is chosen on the timer thread; the -1 value itself is only written on
                // the UI thread in the countdown branch.
                if (leaveDuration == -1) {
                    AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<TimerTask>, Unit>() {
                        @Override
                        public Unit invoke(AnkoAsyncContext<TimerTask> context) {
                            AsyncKt.uiThread(context, new Function1<TimerTask, Unit>() {
                                @Override
                                public Unit invoke(TimerTask it) {
                                    if (leaveOverDuration != null) {
                                        // Example: from 900000 ms, successive ticks show 901000,
                                        // 902000 and so on.
                                        leaveOverDuration += 1000;
                                        ((TextView) findCachedView(R.id.order_settle_leave_duration_textview)).setText(CommonUtils.formatDurationColon(leaveOverDuration));
                                    }
                                    return Unit.INSTANCE;
                                }
                            });
                            return Unit.INSTANCE;
                        }
                    });
                } else {
                    AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<TimerTask>, Unit>() {
                        @Override
                        public Unit invoke(AnkoAsyncContext<TimerTask> context) {
                            AsyncKt.uiThread(context, new Function1<TimerTask, Unit>() {
                                @Override
                                public Unit invoke(TimerTask it) {
                                    // The first tick runs with no delay, so the first value shown
                                    // is one second below the loaded value; 3000 shows 2000, then
                                    // 1000, then 0.
                                    leaveDuration -= 1000;
                                    // Example: from 0 the next tick gives -1000, so leaveDuration
                                    // becomes -1 and overtime restarts at 900000 ms (15 minutes),
                                    // ignoring the loaded overtime. This tick only changes the
                                    // title and colour; the next one shows the overtime.
                                    if (leaveDuration<0) {
                                        leaveDuration=-1;
                                        leaveOverDuration = 15*60*1000L;
                                        ((TextView) findCachedView(R.id.order_settle_title_textview)).setText("离开计时(已超时)");
                                        ((TextView) findCachedView(R.id.order_settle_leave_duration_textview)).setTextColor(
                                                ContextCompat.getColor(OrderSettleActivity.this, R.color.color_f3453a));
                                    } else {
                                        ((TextView) findCachedView(R.id.order_settle_leave_duration_textview)).setText(CommonUtils.formatDurationColon(leaveDuration));
                                    }
                                    return Unit.INSTANCE;
                                }
                            });
                            return Unit.INSTANCE;
                        }
                    });
                }
            }
        };
        // Restarts the whole request chain on every resume, so returning to the screen reloads the
        // order and reschedules the fresh task.
        checkErrorBackBus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the clock while the screen is away or gone; onResume builds a new timer and task.
        timer.cancel();
        timerTask = null;
    }

    // 缓存已查找过的视图
    @Override
    public View findCachedView(int id) {
        // The map is created lazily on first use. A null lookup is stored, but reading it back
        // counts as a miss, so a missing view is looked up again every time.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Routes every tappable view to onClick; the back image sits inside the navigation view and is
     * found through it.
     */
    private void setupViews() {
        ((TextView) findCachedView(R.id.order_settle_navigation_view)
                .findViewById(R.id.navigation_title_textview)).setText("支付订单");

        ((ImageView) findCachedView(R.id.order_settle_navigation_view)
                .findViewById(R.id.navigation_back_imageview)).setOnClickListener(this);

        ((TextView) findCachedView(R.id.order_settle_check_detail_textview)).setOnClickListener(this);

        ((LinearLayout) findCachedView(R.id.coupon_view)).setOnClickListener(this);

        ((LinearLayout) findCachedView(R.id.paymethod_wallet_view)).setOnClickListener(this);

        ((LinearLayout) findCachedView(R.id.paymethod_alipay_view)).setOnClickListener(this);

        ((LinearLayout) findCachedView(R.id.paymethod_wxpay_view)).setOnClickListener(this);

        ((TextView) findCachedView(R.id.order_pay_textview)).setOnClickListener(this);
    }

    /**
     * Requests the order by user id. On success it replaces orderModel, redraws, and copies both
     * durations from the order before the first tick can read them. Errors only show a toast and
     * leave the previous order and timer as they were.
     */
    public final void loadOrder() {
        network.get("/parkEvent/" + User.Companion.getInstance().getId(), new ResponseCallback(OrderModel.class) {
            @Override
            public void onSuccess(Object data, int code) {
                OrderModel order = (OrderModel) data;
                if (order != null) {
                    orderModel = order;
                    showOrder(order);
                    leaveDuration = order.getLeaveDuration();
                    leaveOverDuration = Long.valueOf(order.getLeaveOverDuration());
                    // Ticking starts with no delay and repeats every 1000 ms. A null order starts
                    // no timer at all. A task runs on one live timer once: it is dropped when
                    // scheduled or when onPause cancels the timer, and onResume builds the next.
                    if (timerTask != null) {
                        timer.schedule(timerTask, 0, 1000);
                        timerTask = null;
                    }
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(OrderSettleActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Redraws only the views from the order and the user's balance; it does not restart or stop
     * the timer.
     */
    private void showOrder(OrderModel order) {

        // A server value of -1 means the order is already in overtime, so the first tick goes
        // straight to counting leaveOverDuration up.
        if (order.getLeaveDuration() == -1) {
            ((TextView) findCachedView(R.id.order_settle_title_textview)).setText("离开计时(已超时)");
            ((TextView) findCachedView(R.id.order_settle_leave_duration_textview)).setTextColor(
                    ContextCompat.getColor(this, R.color.color_f3453a));
        } else {
            ((TextView) findCachedView(R.id.order_settle_title_textview)).setText("离开计时");
        }
        ((TextView) findCachedView(R.id.order_settle_cost_textview)).setText(String.format("%.1f", order.getCost()));

        // A zero coupon amount grays out the coupon text and hides the arrow; any other amount is
        // shown to one decimal, for example 2.0 as "2.0元".
        if (order.getCouponAmount() == 0) {
            ((TextView) findCachedView(R.id.order_settle_coupon_textview)).setText("无可用优惠券");
            ((TextView) findCachedView(R.id.order_settle_coupon_textview)).setTextColor(
                    ContextCompat.getColor(this, R.color.color_cccccc));

            ((ImageView) findCachedView(R.id.order_settle_next_imageview)).setVisibility(View.GONE);
        } else {
            ((TextView) findCachedView(R.id.order_settle_coupon_textview)).setText(String.format("%.1f元", order.getCouponAmount()));
            ((TextView) findCachedView(R.id.order_settle_coupon_textview)).setTextColor(
                    ContextCompat.getColor(this, R.color.color_f3453a));

            ((ImageView) findCachedView(R.id.order_settle_next_imageview)).setVisibility(View.VISIBLE);
        }


        // Picks the default payment. Example: balance 5.0 and cost 8.5 disable the wallet and
        // select ALIPAY; balance 10.0 and cost 8.5 select WALLET.
        if (User.Companion.getInstance().getBalance() < order.getCost()) {
            ((TextView) findCachedView(R.id.paymethod_wallet_textview)).setTextColor(ContextCompat.getColor(this, R.color.color_cccccc));
            ((ImageView) findCachedView(R.id.paymethod_wallet_check_imageview)).setImageResource(R.mipmap.pay_method_disable);
            ((ImageView) findCachedView(R.id.paymethod_alipay_check_imageview)).setImageResource(R.mipmap.pay_method_check);

            currentSelectedPayMethod = PayUtil.PayMethod.ALIPAY;
        } else {
            ((TextView) findCachedView(R.id.paymethod_wallet_textview)).setTextColor(ContextCompat.getColor(this, R.color.color_414D57));
            ((ImageView) findCachedView(R.id.paymethod_wallet_check_imageview)).setImageResource(R.mipmap.pay_method_check);
            ((ImageView) findCachedView(R.id.paymethod_alipay_check_imageview)).setImageResource(R.mipmap.pay_method_uncheck);

            currentSelectedPayMethod = PayUtil.PayMethod.WALLET;
        }
        ((ImageView) findCachedView(R.id.paymethod_wxpay_check_imageview)).setImageResource(R.mipmap.pay_method_uncheck);

        ((TextView) findCachedView(R.id.paymethod_wallet_textview)).setText(String.format("余额（%.1f元）", User.Companion.getInstance().getBalance()));

        ((TextView) findCachedView(R.id.order_pay_textview)).setText(String.format("确认支付 %.1f元", order.getCost()));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the cached instances; the back image is looked up
        // through the navigation view on each click.
        if (v == findCachedView(R.id.order_settle_navigation_view).findViewById(R.id.navigation_back_imageview)) {
            finish();
        } else if (orderModel == null) {
            // Every other view acts on the order, so none does anything until it has loaded.
        } else if (v == findCachedView(R.id.order_settle_check_detail_textview)) {
            new OrderSettleDetailDialog(this, R.style.Dialog, orderModel).show();
        } else if (v == findCachedView(R.id.coupon_view)) {
            Intent intent = new Intent();
            intent.setClass(this, CouponActivity.class);
            intent.putExtra("isReplacing", true);
            // Passes the order id so the coupon screen knows which order the coupon is for.
            intent.putExtra("orderId", orderModel.getId());
            startActivity(intent);
        } else if (v == findCachedView(R.id.paymethod_wallet_view)) {
            // The wallet can be chosen only when the balance covers the cost; otherwise the click
            // changes nothing.
            if (User.Companion.getInstance().getBalance() >= orderModel.getCost()) {
                ((ImageView) findCachedView(R.id.paymethod_wallet_check_imageview)).setImageResource(R.mipmap.pay_method_check);
                ((ImageView) findCachedView(R.id.paymethod_alipay_check_imageview)).setImageResource(R.mipmap.pay_method_uncheck);
                ((ImageView) findCachedView(R.id.paymethod_wxpay_check_imageview)).setImageResource(R.mipmap.pay_method_uncheck);

                currentSelectedPayMethod = PayUtil.PayMethod.WALLET;
            }
        } else if (v == findCachedView(R.id.paymethod_alipay_view)) {
            // Leaving the wallet redraws its icon as unchecked or disabled with the same balance
            // test used in showOrder.
            if (User.Companion.getInstance().getBalance() >= orderModel.getCost()) {
                ((ImageView) findCachedView(R.id.paymethod_wallet_check_imageview)).setImageResource(R.mipmap.pay_method_uncheck);
            } else {
                ((ImageView) findCachedView(R.id.paymethod_wallet_check_imageview)).setImageResource(R.mipmap.pay_method_disable);
            }
            ((ImageView) findCachedView(R.id.paymethod_alipay_check_imageview)).setImageResource(R.mipmap.pay_method_check);
            ((ImageView) findCachedView(R.id.paymethod_wxpay_check_imageview)).setImageResource(R.mipmap.pay_method_uncheck);

            currentSelectedPayMethod = PayUtil.PayMethod.ALIPAY;
        } else if (v == findCachedView(R.id.paymethod_wxpay_view)) {
            if (User.Companion.getInstance().getBalance() >= orderModel.getCost()) {
                ((ImageView) findCachedView(R.id.paymethod_wallet_check_imageview)).setImageResource(R.mipmap.pay_method_uncheck);
            } else {
                ((ImageView) findCachedView(R.id.paymethod_wallet_check_imageview)).setImageResource(R.mipmap.pay_method_disable);
            }
            ((ImageView) findCachedView(R.id.paymethod_alipay_check_imageview)).setImageResource(R.mipmap.pay_method_uncheck);
            ((ImageView) findCachedView(R.id.paymethod_wxpay_check_imageview)).setImageResource(R.mipmap.pay_method_check);

            currentSelectedPayMethod = PayUtil.PayMethod.WXPAY;
        } else if (v == findCachedView(R.id.order_pay_textview)) {
            // Any choice other than WALLET goes through recharge, which sends a bank type for
            // ALIPAY or otherwise one for WXPAY.
            if (currentSelectedPayMethod == PayUtil.PayMethod.WALLET) {
                payWithBalance();
            } else {
                recharge(orderModel.getCost(), currentSelectedPayMethod);
            }
        }
    }

    // 先请求异常返还接口，无论成功失败都检查用户状态后加载订单
    public final void checkErrorBackBus() {
        // Whatever the outcome, the status check and order load run only after this request
        // returns, and the error path adds a toast.
        network.get("/pay/doErrorBackBus/" + User.Companion.getInstance().getId(),
                new ResponseCallback(String.class) {
                    @Override
                    public void onSuccess(Object data, int code) {

                        checkUserStatus(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                loadOrder();
                                return Unit.INSTANCE;
                            }
                        });

                    }

                    @Override
                    public void onError(String message) {
                        checkUserStatus(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                loadOrder();
                                return Unit.INSTANCE;
                            }
                        });
                        Toast.makeText(OrderSettleActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                });
    }


    /**
     * The callback runs only for status "23"; "24" opens OrderConfirmActivity and closes this
     * screen. Null data, any other status or an error leave the order unloaded and the timer
     * unscheduled.
     */
    public final void checkUserStatus(final Function0<Unit> callback) {
        network.get("/user/" + User.Companion.getInstance().getId() + "/status",
                new ResponseCallback(UserStatusModel.class) {
                    @Override
                    public void onSuccess(Object data, int code) {
                        if (data != null) {
                            // Intrinsics.areEqual compares with equals and also accepts a null
                            // status, which matches neither value.
                            if(Intrinsics.areEqual(((UserStatusModel) data).getStatus(),"23")) {


                                if (callback != null) {
                                    callback.invoke();

                                }

                            } else if (Intrinsics.areEqual(((UserStatusModel) data).getStatus(),"24")) {

                                Intent intent = new Intent();
                                intent.setClass(OrderSettleActivity.this, OrderConfirmActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(OrderSettleActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * Sends the full order cost with the order and user ids. On success it moves to
     * OrderConfirmActivity and finishes; a failure only shows a toast and leaves the screen as it
     * was.
     */
    public final void payWithBalance() {
        HashMap<String, Object> params = MapsKt.hashMapOf(new Pair[]{
                TuplesKt.to("userId", User.Companion.getInstance().getId()),
                TuplesKt.to("parkEventId", orderModel.getId()),
                TuplesKt.to("number", orderModel.getCost())
        });

        network.post("/pay/doBalancePay", params, new ResponseCallback(String.class) {
            @Override
            public void onSuccess(Object data, int code) {
                Toast.makeText(OrderSettleActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.setClass(OrderSettleActivity.this, OrderConfirmActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(OrderSettleActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates a recharge for the amount and, once it gets the recharge id back, starts the
     * external payment through PayUtil, with this activity as both context and listener.
     */
    public final void recharge(double amount, final PayUtil.PayMethod payMethod) {
        // All values are sent as strings; for example an amount of 8.5 becomes "8.5" and the user
        // id is joined to an empty string.
        HashMap<String, Object> params = MapsKt.hashMapOf(new Pair[]{
                TuplesKt.to("userId", "" + User.Companion.getInstance().getId()),
                TuplesKt.to("number", String.valueOf(amount)),
                TuplesKt.to("isDirect", "0"),
                TuplesKt.to("bankType", payMethod == PayUtil.PayMethod.ALIPAY ? "alipay" : "weixinpay")
        });

        network.post("/pay/recharges", params, new ResponseCallback(PayRechargeIdModel.class) {
            @Override
            public void onSuccess(Object data, int code) {
                PayRechargeIdModel payRechargeIdModel = (PayRechargeIdModel) data;
                // A null model starts no payment and shows nothing.
                if (payRechargeIdModel != null) {
                    PayUtil.Companion.pay(amount, payRechargeIdModel.getRechargeId(), payMethod, OrderSettleActivity.this, OrderSettleActivity.this);
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(OrderSettleActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called by PayUtil when a payment finishes; here it takes no action.
     */
    @Override
    public void payFinish() {
    }
}
