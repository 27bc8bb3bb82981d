/*
 * Lets the user choose a preset recharge amount and a payment method, then creates a recharge
 * order on the server and hands it to PayUtil to pay. Tapping one of the four amount tiles stores
 * the amount in a field and restyles all the tiles. The two method rows set payMethod and swap the
 * check icons. The recharge button sends those two fields to startRecharge, whose response
 * supplies the recharge id for PayUtil.Companion.pay. On each resume it calls the doErrorBackBus
 * endpoint and then reloads the balance, whether that call succeeds or fails.
 */
package com.dorronex.business.user;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.TuplesKt;

import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.user.model.WalletModel;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.pay.PayRechargeIdModel;
import com.dorronex.pay.PayUtil;
import com.dorronex.webview.WebViewActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class WalletRechargeActivity extends BaseActivity
    implements View.OnClickListener, PayUtil.PayUtilInterface {

  private final HttpClient httpClient;
  /**
   * Stays 0.0 until an amount tile is tapped, and is sent unchanged by the recharge button.
   */
  private double amount;
  /**
   * Starts as ALIPAY, set in the constructor; only the two payment-method rows change it.
   */
  private PayUtil.PayMethod payMethod;
  /**
   * Maps view ids to found views, created on first use by findCachedView.
   */
  private HashMap viewCache;

  /**
   * 开始充值
   *
   * @param amount 充值金额
   * @param payMethod 支付方式
   */
  public final void startRecharge(double amount,
      PayUtil.PayMethod payMethod) {
    Intrinsics.checkParameterIsNotNull(payMethod, "payMethod");
    // Only ALIPAY maps to "alipay"; every other method is sent as "weixinpay".
    String bankType = payMethod == PayUtil.PayMethod.ALIPAY
        ? "alipay"
        : "weixinpay";
    // Every value is a string: an amount of 100.0 is sent as "100.0", and the user id is turned
    // into text by joining it to an empty string.
    HashMap params = MapsKt.hashMapOf(
        TuplesKt.to("userId", "" + User.Companion.getInstance().getId()),
        TuplesKt.to("number", "" + amount),
        TuplesKt.to("isDirect", "1"),
        TuplesKt.to("bankType", bankType));
    String url = "/pay/recharges";
    // Posts the order, and the response is handled as a PayRechargeIdModel that carries the
    // recharge id.
    this.httpClient.post(url, (Map) params,
        (ResponseCallback) (new ResponseCallback(PayRechargeIdModel.class) {
      public void onResult(PayRechargeIdModel result, int code) {
        // A null result starts no payment and shows no message.
        if (result != null) {
          // Uses the amount and method passed as parameters, not the fields, so taps made after
          // the request don't change this payment. The activity is passed both as the context and
          // as the PayUtilInterface.
          PayUtil.Companion
              .pay(amount, result.getRechargeId(), payMethod, WalletRechargeActivity.this
                  , WalletRechargeActivity.this);
        }

      }

      @Override
      public void onError(String message) {
        Toast toast = Toast.makeText(WalletRechargeActivity.this, message, Toast.LENGTH_SHORT);
        toast.show();
      }

      @Override
      public void onSuccess(Object data, int code) {
        // Casts data to the callback's declared type and forwards it to onResult.
        this.onResult((PayRechargeIdModel) data, code);
      }
    }));
  }

  @Override
  public void payFinish() {
  }

  /**
   * 显示余额
   *
   * @param model 余额信息
   */
  public final void showBalance(WalletModel model) {
    // Throws if model is null.
    Intrinsics.checkParameterIsNotNull(model, "model");
    TextView wallet_recharge_balance_textview = (TextView) findCachedView(R.id.wallet_recharge_balance_textview);
    Intrinsics.checkExpressionValueIsNotNull(wallet_recharge_balance_textview, "wallet_recharge_balance_textview");
    Object[] formatArgs = new Object[]{model.getBalance()};
    // Rounds to one decimal, so 57.25 becomes "57.2" or "57.3" depending on how the double is
    // stored; 57.2 shows as "57.2".
    String balanceText = String.format("%.1f", Arrays.copyOf(formatArgs, formatArgs.length));
    Intrinsics.checkExpressionValueIsNotNull(balanceText, "java.lang.String.format(this, *args)");
    wallet_recharge_balance_textview.setText(balanceText);
  }

  @Override
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    // A null lookup is stored but still reads back as null, so it is retried on the next call.
    View view = (View) this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }
    return view;
  }


  /**
   * Wires all nine tappable views (back, four amounts, two methods, recharge button, protocol
   * link) to this activity; it must follow setContentView.
   */
  public final void initNavigation() {
    View navigationView = this.findCachedView(R.id.wallet_recharge_navigation_view);
    Intrinsics.checkExpressionValueIsNotNull(navigationView, "wallet_recharge_navigation_view");
    TextView titleView = (TextView) navigationView.findViewById(R.id.navigation_title_textview);
    Intrinsics.checkExpressionValueIsNotNull(titleView, "wallet_recharge_navigati…navigation_title_textview");
    // Sets the title text to "Recharge".
    titleView.setText("充值");
    navigationView = this.findCachedView(R.id.wallet_recharge_navigation_view);
    Intrinsics.checkExpressionValueIsNotNull(navigationView, "wallet_recharge_navigation_view");
    ImageView backView = (ImageView) navigationView.findViewById(R.id.navigation_back_imageview);
    View.OnClickListener listener = this;
    backView.setOnClickListener(listener);
    TextView textView = (TextView) this.findCachedView(R.id.wallet_recharge_amount_500_textview);
    textView.setOnClickListener(listener);
    textView = (TextView) this.findCachedView(R.id.wallet_recharge_amount_200_textview);
    textView.setOnClickListener(listener);
    textView = (TextView) this.findCachedView(R.id.wallet_recharge_amount_100_textview);
    textView.setOnClickListener(listener);
    textView = (TextView) this.findCachedView(R.id.wallet_recharge_amount_50_textview);
    textView.setOnClickListener(listener);
    LinearLayout payMethodView = (LinearLayout) this.findCachedView(R.id.paymethod_alipay_view);
    payMethodView.setOnClickListener(listener);
    payMethodView = (LinearLayout) this.findCachedView(R.id.paymethod_wxpay_view);
    payMethodView.setOnClickListener(listener);
    textView = (TextView) this.findCachedView(R.id.wallet_recharge_immediately_textview);
    textView.setOnClickListener(listener);
    textView = (TextView) this.findCachedView(R.id.wallet_recharge_protocol_textview);
    textView.setOnClickListener(listener);
  }

  /**
   * 获取余额
   */
  public final void loadWallet() {
    // Unlike WalletActivity, it keeps no wallet model; it only redraws the balance text.
    final String url =
        "/user/" + User.Companion.getInstance().getId()
            + "/wallet";
    this.httpClient.get(url, (ResponseCallback) (new ResponseCallback(WalletModel.class) {
      public void onResult(WalletModel result, int code) {
        if (result != null) {
          showBalance(result);
        }

      }

      @Override
      public void onError(String message) {
        Toast toast = Toast.makeText(WalletRechargeActivity.this, message, Toast.LENGTH_SHORT);
        toast.show();
      }

      @Override
      public void onSuccess(Object data, int code) {
        this.onResult((WalletModel) data, code);
      }
    }));
  }

  /**
   * 请求 doErrorBackBus 接口，无论成功失败都重新获取余额
   */
  public final void confirmErrorBack() {
    // Issues a GET for the current user; both outcomes end in loadWallet, so the balance shown
    // never depends on this call succeeding.
    String url = "/pay/doErrorBackBus/" + User.Companion.getInstance().getId();
    this.httpClient.get(url, (ResponseCallback) (new ResponseCallback(String.class) {
      public void onResult(String result, int code) {
        // The response body is ignored.
        loadWallet();
      }

      @Override
      public void onError(String message) {
        // Reloads before showing the error, so the balance still refreshes after a failure.
        loadWallet();
        Toast toast = Toast.makeText(WalletRechargeActivity.this, message, Toast.LENGTH_SHORT);
        toast.show();
      }

      @Override
      public void onSuccess(Object data, int code) {
        this.onResult((String) data, code);
      }
    }));
  }

  @Override
  public void onClick(View v) {
    // Looks up the back icon by id from the activity's own views, not through the navigation view
    // as initNavigation does.
    if (Intrinsics.areEqual(v, (ImageView) findCachedView(R.id.navigation_back_imageview))) {
      this.finish();
    } else {
      TextView amountView;
      Context context;
      if (Intrinsics.areEqual(v, (TextView) this.findCachedView(R.id.wallet_recharge_amount_500_textview))) {
        // Each amount branch stores its value, gives the tapped tile white text on the selected
        // shape, and resets the other three to color_414D57 on the normal shape, so only one tile
        // looks selected.
        this.amount = 500.0D;
        amountView = (TextView) this.findCachedView(R.id.wallet_recharge_amount_500_textview);
        context = this;
        amountView.setTextColor(ContextCompat.getColor(context, R.color.color_ffffff));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_500_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_selected_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_200_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_200_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_100_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_100_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_50_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_50_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
      } else if (Intrinsics.areEqual(v, (TextView) this.findCachedView(R.id.wallet_recharge_amount_200_textview))) {
        // Same pattern as the 500 branch, for 200.
        this.amount = 200.0D;
        amountView = (TextView) this.findCachedView(R.id.wallet_recharge_amount_200_textview);
        context = this;
        amountView.setTextColor(ContextCompat.getColor(context, R.color.color_ffffff));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_200_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_selected_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_500_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_500_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_100_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_100_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_50_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_50_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
      } else if (Intrinsics.areEqual(v, (TextView) this.findCachedView(R.id.wallet_recharge_amount_100_textview))) {
        // Same pattern, for 100.
        this.amount = 100.0D;
        amountView = (TextView) this.findCachedView(R.id.wallet_recharge_amount_100_textview);
        context = this;
        amountView.setTextColor(ContextCompat.getColor(context, R.color.color_ffffff));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_100_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_selected_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_200_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_200_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_500_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_500_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_50_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_50_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
      } else if (Intrinsics.areEqual(v, (TextView) this.findCachedView(R.id.wallet_recharge_amount_50_textview))) {
        // Same pattern, for 50.
        this.amount = 50.0D;
        amountView = (TextView) this.findCachedView(R.id.wallet_recharge_amount_50_textview);
        context = this;
        amountView.setTextColor(ContextCompat.getColor(context, R.color.color_ffffff));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_50_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_selected_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_200_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_200_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_100_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_100_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_500_textview)).setTextColor(ContextCompat.getColor(context, R.color.color_414D57));
        ((TextView) this.findCachedView(R.id.wallet_recharge_amount_500_textview)).setBackgroundResource(R.drawable.wallet_recharge_amount_normal_shape);
      } else {
        ImageView checkView;
        // Each method row sets payMethod and swaps the check and uncheck icons so that exactly one
        // row is marked.
        if (Intrinsics.areEqual(v, (LinearLayout) this.findCachedView(R.id.paymethod_alipay_view))) {
          this.payMethod = PayUtil.PayMethod.ALIPAY;
          ((ImageView) this.findCachedView(R.id.paymethod_alipay_check_imageview)).setImageResource(R.mipmap.pay_method_check);
          checkView = (ImageView) this.findCachedView(R.id.paymethod_wxpay_check_imageview);
          checkView.setImageResource(R.mipmap.pay_method_uncheck);
        } else if (Intrinsics.areEqual(v, (LinearLayout) this.findCachedView(R.id.paymethod_wxpay_view))) {
          this.payMethod = PayUtil.PayMethod.WXPAY;
          checkView = (ImageView) this.findCachedView(R.id.paymethod_alipay_check_imageview);
          checkView.setImageResource(R.mipmap.pay_method_uncheck);
          ((ImageView) this.findCachedView(R.id.paymethod_wxpay_check_imageview)).setImageResource(R.mipmap.pay_method_check);
        } else if (Intrinsics.areEqual(v, (TextView) this.findCachedView(R.id.wallet_recharge_immediately_textview))) {
          // Sends the current fields; with no tile tapped, amount is still 0.0.
          this.startRecharge(this.amount, this.payMethod);
        } else if (Intrinsics.areEqual(v, (TextView) this.findCachedView(R.id.wallet_recharge_protocol_textview))) {
          // Opens WebViewActivity with a relative page path in the "url" extra and the title
          // "Recharge agreement".
          Intent intent = new Intent();
          context = this;
          Class target = WebViewActivity.class;
          intent.setClass(context, target);
          intent.putExtra("url", "/protocol/rechargeProtocol.html");
          intent.putExtra("title", "充值协议");
          this.startActivity(intent);
        }
      }
    }

  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_wallet_recharge);
    this.initNavigation();
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Runs on first display and again after returning, for example from a payment app, and loads
    // the balance through the chained loadWallet call.
    this.confirmErrorBack();
  }


  public WalletRechargeActivity() {
    this.httpClient = HttpClient.getInstance();
    // Gives payMethod its default, so the recharge button always has a method to send.
    this.payMethod = PayUtil.PayMethod.ALIPAY;
  }

}
