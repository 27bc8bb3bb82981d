/*
 * Runs the deposit-payment step of a three-step sign-up flow whose progress icons are deposit,
 * identity and car. The screen shows a fixed deposit amount and lets the user pick between two
 * PayMethod values. It then asks the server for a recharge id and passes that id to PayUtil to
 * start the payment. On every resume it first calls the error-recovery endpoint, then, whether
 * that call succeeds or fails, fetches the user status to decide whether to stay, close, or open
 * IdentifyActivity or CarManagerAddActivity. The click handler updates depositAmount and
 * payMethod, and requestRecharge reads them.
 */
package com.dorronex.business.user;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.business.account.model.User;
import com.dorronex.business.main.model.UserStatusModel;
import com.dorronex.pay.PayRechargeIdModel;
import com.dorronex.pay.PayUtil;
import com.dorronex.pay.PayUtil.PayMethod;
import com.dorronex.webview.WebViewActivity;

import java.util.HashMap;

import static com.dorronex.R.id.*;

/**
 * Deposit Recharge
 */

public final class DepositRechargeActivity extends BaseActivity
        implements View.OnClickListener, PayUtil.PayUtilInterface {

    /**
     * Shared client from HttpClient.getInstance(); each request here goes through it and reports
     * back through an anonymous ResponseCallback subclass.
     */
    private final HttpClient apiClient = HttpClient.getInstance();

    /**
     * Amount both shown and charged. initViews formats it with no decimals, so 99 shows as "99",
     * while requestRecharge sends String.valueOf(99.0), which is "99.0".
     */
    private double depositAmount = 99;
    /**
     * Selected payment method, ALIPAY until the user taps the other row; onClick keeps it in step
     * with the two check images.
     */
    private PayMethod payMethod = PayMethod.ALIPAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because findCachedView searches it and caches
        // what it finds.
        setContentView(R.layout.activity_deposit_recharge);

        initViews();
    }

    @Override
    protected void onResume() {
        // Runs on each resume, including the first one after onCreate and any return to this
        // screen, so the server state is read again each time.
        super.onResume();

        // Call the 'ErrorBackBus' endpoint, then check the user status
        recoverErrorBackBus();
    }

    @Override
    public void payFinish() {
    }

    /**
     * Request Recharge
     * @param amount payment amount
     * @param payMethod payment method
     */
    public final void requestRecharge(final double amount, final PayMethod payMethod) {
        // Builds the form body: userId from the User singleton, the amount as
        // String.valueOf(double) ("99.0" for 99), a fixed isDirect of "2", and bankType, where any
        // method other than ALIPAY is sent as "weixinpay".
        HashMap<String, String> params = MapsKt.hashMapOf(
                TuplesKt.to("userId", String.valueOf(User.Companion.getInstance().getId())),
                TuplesKt.to("number", String.valueOf(amount)),
                TuplesKt.to("isDirect", "2"),
                TuplesKt.to("bankType", payMethod == PayMethod.ALIPAY ? "alipay" : "weixinpay"));

        // The server answers with a recharge id; the payment itself starts only once that id has
        // arrived.
        apiClient.post("/pay/recharges", params, new ResponseCallback<PayRechargeIdModel>(PayRechargeIdModel.class) {
            @Override
            public void onSuccess(final PayRechargeIdModel result, final int statusCode) {
                // A null body ends here with no payment started and no message shown.
                if (result != null) {
                    // Passes the same amount and method that were sent to the server, plus this
                    // activity twice, since it is both an Activity and a PayUtilInterface.
                    PayUtil.Companion.pay(amount, result.getRechargeId(), payMethod, DepositRechargeActivity.this, DepositRechargeActivity.this);
                }
            }

            @Override
            public void onError(final String error) {
                // A failed request only shows a short toast; the user can tap the recharge button
                // again.
                Toast.makeText(DepositRechargeActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Call the 'ErrorBackBus' endpoint, then check the user status
     */
    public final void recoverErrorBackBus() {
        // The user id is part of the path, so user 42 calls /pay/doErrorBackBus/42; the response
        // body is never read.
        apiClient.get("/pay/doErrorBackBus/" + User.Companion.getInstance().getId(), new ResponseCallback<String>(String.class) {

            @Override
            public void onSuccess(String result, int statusCode) {
                // Success and failure both lead to checkUserStatus, so a failed recovery call
                // still refreshes the routing.
                checkUserStatus();
            }

            @Override
            public void onError(String error) {
                checkUserStatus();

                Toast.makeText(DepositRechargeActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Check the usr status
     */
    public final void checkUserStatus() {
        // The user id goes into the path, as in /user/42/status. A null result changes nothing,
        // and a status other than "00", "01", "12" or "14" also leaves the user on this screen to
        // pay.
        apiClient.get("/user/" + User.Companion.getInstance().getId() + "/status", new ResponseCallback<UserStatusModel>(UserStatusModel.class) {
            @Override
            public void onSuccess(UserStatusModel result, int statusCode) {
                if (result != null) {
                    // 00 and 01 close this screen; 14 and 12 open the next registration step
                    if (!"00".equals(result.getStatus()) && !"01".equals(result.getStatus())) {

                        if ("14".equals(result.getStatus())) {
                            // finish() runs before startActivity, so this screen leaves the back
                            // stack and Back from the next step does not return here.
                            finish();

                            Intent intent = new Intent();
                            intent.setClass(DepositRechargeActivity.this, IdentifyActivity.class);
                            startActivity(intent);

                        } else if ("12".equals(result.getStatus())) {
                            finish();

                            Intent intent = new Intent();
                            intent.setClass(DepositRechargeActivity.this, CarManagerAddActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        finish();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // On error the screen stays open; the status is checked again only on the next
                // resume.
                Toast.makeText(DepositRechargeActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void initViews() {
        // The title and back button are searched inside the navigation view rather than the whole
        // layout.
        TextView navigationTitleTextView = (TextView)this.findCachedView(deposit_recharge_navigation_view).findViewById(navigation_title_textview);
        navigationTitleTextView.setText("充值押金");

        ImageView navigationBack = (ImageView)this.findCachedView(deposit_recharge_navigation_view).findViewById(navigation_back_imageview);
        navigationBack.setOnClickListener(this);

        ((TextView) this.findCachedView(deposit_amount_textview)).setText(String.format("%.0f", depositAmount));

        // 显示流程的状态
        ((ImageView) findCachedView(account_progress_deposit_icon_imageview)).setImageResource(R.mipmap.account_progress_ongoing);
        ((ImageView) findCachedView(account_progress_identify_icon_imageview)).setImageResource(R.mipmap.account_progress_todo);
        ((ImageView) findCachedView(account_progress_car_icon_imageview)).setImageResource(R.mipmap.account_progress_todo);

        // Both payment rows sit inside paymethod_deposit_view; onClick finds them again the same
        // way to tell which one was tapped.
        LinearLayout alipayView = (LinearLayout)findCachedView(paymethod_deposit_view).findViewById(paymethod_alipay_view);
        alipayView.setOnClickListener(this);

        LinearLayout wxpayView = (LinearLayout)findCachedView(paymethod_deposit_view).findViewById(paymethod_wxpay_view);
        wxpayView.setOnClickListener(this);

        // Recharge the deposit
        TextView rechargeTextView = (TextView) this.findCachedView(deposit_recharge_textview);
        rechargeTextView.setOnClickListener(this);

        // Check the protocol text view
        TextView protocolTextView = (TextView) this.findCachedView(deposit_protocol_textview);
        protocolTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by reference. Each branch fetches its candidate from the cache and
        // compares it with the clicked view, and the first match wins.
        if (v.equals(findCachedView(navigation_back_imageview))) {
            finish();

        } else if (v.equals(findCachedView(paymethod_deposit_view).findViewById(paymethod_alipay_view))) {
            // Selecting a method swaps the two check images so that only the chosen row is marked;
            // tapping the selected row again just sets the same state.
            payMethod = PayMethod.ALIPAY;
            ((ImageView) findCachedView(paymethod_deposit_view).findViewById(paymethod_alipay_check_imageview)).setImageResource(R.mipmap.pay_method_check);
            ((ImageView) findCachedView(paymethod_deposit_view).findViewById(paymethod_wxpay_check_imageview)).setImageResource(R.mipmap.pay_method_uncheck);

        } else if (v.equals(findCachedView(paymethod_deposit_view).findViewById(paymethod_wxpay_view))) {
            payMethod = PayMethod.WXPAY;
            ((ImageView) findCachedView(paymethod_deposit_view).findViewById(paymethod_alipay_check_imageview)).setImageResource(R.mipmap.pay_method_uncheck);
            ((ImageView) findCachedView(paymethod_deposit_view).findViewById(paymethod_wxpay_check_imageview)).setImageResource(R.mipmap.pay_method_check);

        } else if (v.equals(findCachedView(deposit_recharge_textview))) {
            // Sends whichever method row was tapped last, or ALIPAY if none was, together with the
            // fixed depositAmount.
            requestRecharge(depositAmount, payMethod);

        } else if (v.equals(findCachedView(deposit_protocol_textview))) {
            Intent intent = new Intent();
            intent.setClass(DepositRechargeActivity.this, WebViewActivity.class);
            // The url extra is a relative page path; the title extra gives WebViewActivity its
            // header text.
            intent.putExtra("url", "/protocol/depositDescription.html");
            intent.putExtra("title", "押金说明");
            startActivity(intent);
        }
    }

    /**
     * Lazily created map from view id to the View found for it. It lives as long as the activity
     * and is never cleared.
     */
    private HashMap viewCache;

    /**
     * Calls findViewById only on the first request for an id. A null result is stored too but
     * reads back as null, so a missing id is searched again on each call.
     */
    @Override
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

}
