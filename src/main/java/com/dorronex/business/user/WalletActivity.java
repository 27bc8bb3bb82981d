/*
 * Shows the signed-in user's wallet balance and deposit state, and routes taps to the recharge
 * screen, the deposit payment screen or a deposit refund. onCreate loads the layout and wires the
 * click listeners. Each onResume fetches the wallet again, stores it in walletModel and redraws it
 * through showBalance. onClick reads walletModel to decide what a tap on the deposit row does:
 * with a non-zero deposit status it opens a DepositWithdrawDialog, and confirming that dialog
 * calls returnDeposit, which reloads the wallet afterwards.
 */
package com.dorronex.business.user;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.user.model.WalletModel;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.widget.dialog.DepositWithdrawDialog;

import java.util.Arrays;
import java.util.HashMap;

public final class WalletActivity extends BaseActivity implements
  View.OnClickListener,
  DepositWithdrawDialog.ConfirmListener
{

  /**
   * Set once in the constructor from HttpClient.getInstance and used for both wallet requests.
   */
  private final HttpClient httpClient;
  /**
   * Stays null until the first successful load; onClick reads it to choose the deposit action.
   */
  private WalletModel walletModel;
  /**
   * Maps view ids to found views; created on first use by findCachedView.
   */
  private HashMap viewCache;

  /**
   * set the WalletActivity.walletModel value as new value
   * @param value new value
   */
  public static final void setWalletModel(WalletActivity receiver, WalletModel value) {
    receiver.walletModel = value;
  }

  /**
   * 显示余额
   */
  public final void showBalance(WalletModel model) {
    // Throws at once if model is null, before any view is touched.
    Intrinsics.checkParameterIsNotNull(model, "model");
    TextView wallet_balance_textview = (TextView) findCachedView(
        R.id.wallet_balance_textview);
    Intrinsics.checkExpressionValueIsNotNull(wallet_balance_textview,
        "wallet_balance_textview");
    Object[] formatArgs = new Object[]{model.getBalance()};
    // Rounds the balance to one decimal place, so 12.34 shows as "12.3" and 99.96 as "100.0".
    String balanceText = String.format("%.1f", Arrays.copyOf(formatArgs, formatArgs.length));
    Intrinsics.checkExpressionValueIsNotNull(balanceText,
        "java.lang.String.format(this, *args)");
    wallet_balance_textview.setText(balanceText);
    // Status 0 shows the prompt to pay a deposit; any other status shows the deposit amount's
    // string form followed by the yuan unit.
    if (model.getDepositStatus() == 0) {
      wallet_balance_textview = (TextView) this.findCachedView(
          R.id.wallet_deposit_textview);
      Intrinsics.checkExpressionValueIsNotNull(wallet_balance_textview,
          "wallet_deposit_textview");
      wallet_balance_textview.setText("充押金");
    } else {
      wallet_balance_textview = (TextView) this.findCachedView(
          R.id.wallet_deposit_textview);
      Intrinsics.checkExpressionValueIsNotNull(wallet_balance_textview,
          "wallet_deposit_textview");
      wallet_balance_textview
          .setText(model.getDepositAmount() + " 元");
    }
  }

  @Override
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    // If findViewById gave null, null is stored, the get returns null again and the lookup runs on
    // the next call too.
    View view = (View) this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }
    return view;
  }




  /**
   * Must run after setContentView, because every lookup here searches the inflated layout.
   */
  public final void initNavigation() {
    View navigationView = findCachedView(
        R.id.wallet_navigation_view);
    Intrinsics.checkExpressionValueIsNotNull(navigationView, "wallet_navigation_view");
    TextView titleView = (TextView) navigationView
        .findViewById(R.id.navigation_title_textview);
    Intrinsics.checkExpressionValueIsNotNull(titleView,
        "wallet_navigation_view.navigation_title_textview");
    // Sets the title text to "My wallet".
    titleView.setText("我的钱包");
    navigationView = this
        .findCachedView(R.id.wallet_navigation_view);
    Intrinsics.checkExpressionValueIsNotNull(navigationView, "wallet_navigation_view");
    ImageView backView = (ImageView) navigationView
        .findViewById(R.id.navigation_back_imageview);
    // The back icon, the recharge text and the deposit row share this one listener; onClick tells
    // them apart by comparing references.
    View.OnClickListener listener = this;
    backView.setOnClickListener(listener);
    TextView rechargeView = (TextView) this.findCachedView(
        R.id.wallet_recharge_textview);
    rechargeView.setOnClickListener(listener);
    LinearLayout depositView = (LinearLayout) this.findCachedView(
        R.id.wallet_deposit_view);
    depositView.setOnClickListener(listener);
  }

  @Override
  public void onConfirm() {
    // Called from the DepositWithdrawDialog that onClick opens when a deposit is on record.
    this.returnDeposit();
  }

  /**
   * 获取余额
   */
  public final void loadWallet() {
    // Requests the wallet of the current User instance by id; onResume calls this each time the
    // screen returns to the front.
    final String url =
        "/user/" + User.Companion.getInstance().getId()
            + "/wallet";
    this.httpClient.get(url, (ResponseCallback) (new ResponseCallback(WalletModel.class) {
      public void onResult(WalletModel result, int code) {
        if (result != null) {
          // Stored before redrawing so that later deposit taps act on the fresh status.
          WalletActivity.setWalletModel(WalletActivity.this, result);
          showBalance(result);
        }
      }

      @Override
      public void onError(String message) {
        Toast toast = Toast.makeText(WalletActivity.this, message, Toast.LENGTH_SHORT);
        toast.show();
      }

      @Override
      public void onSuccess(Object data, int code) {
        // The entry point for a response: it casts data to the type given to the callback and
        // hands it to onResult.
        this.onResult((WalletModel) data, code);
      }
    }));
  }

  public final void returnDeposit() {
    // Posts an empty body for the current user.
    String url = "/pay/returnDeposit/" + User.Companion.getInstance().getId();
    this.httpClient.post(url, MapsKt.emptyMap(), (ResponseCallback) (new ResponseCallback(String.class) {
      public void onResult(String result, int code) {
        // Reloads on any successful response, whatever its body, so that the deposit label and
        // balance reflect the refund.
        loadWallet();
      }

      @Override
      public void onError(String message) {
        Toast toast = Toast.makeText(WalletActivity.this, message, Toast.LENGTH_SHORT);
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
    View navigationView = this.findCachedView(
        R.id.wallet_navigation_view);
    Intrinsics.checkExpressionValueIsNotNull(navigationView, "wallet_navigation_view");
    Intent intent;
    Context context;
    Class target;
    // Each branch compares the tapped view by reference with a view fetched through the cache.
    if (Intrinsics.areEqual(v, (ImageView) navigationView
        .findViewById(R.id.navigation_back_imageview))) {
      this.finish();
      return;
    } else if (!Intrinsics.areEqual(v, (TextView) this
        .findCachedView(R.id.wallet_recharge_textview))) {
      if (!Intrinsics.areEqual(v, (LinearLayout) this.findCachedView(
          R.id.wallet_deposit_view))) {
        return;
      }

      // Before the wallet has loaded the deposit state is unknown, so the tap does nothing.
      if (walletModel == null) {
        return;
      }
      // A non-zero status opens the refund dialog, with this activity as its ConfirmListener;
      // status 0 falls through to open DepositRechargeActivity.
      if (walletModel.getDepositStatus() != 0) {
        DepositWithdrawDialog dlg = new DepositWithdrawDialog(this, R.style.Dialog, this);
        dlg.show();
        return;
      }
      intent = new Intent();
      context = this;
      target = DepositRechargeActivity.class;
    } else {
      intent = new Intent();
      context = this;
      target = WalletRechargeActivity.class;
    }

    // Both the recharge branch and the deposit branch end here, each with its own target class.
    intent.setClass(context, target);
    this.startActivity(intent);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_wallet);
    this.initNavigation();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloads on every resume, so returning from the recharge or deposit screens shows the updated
    // figures.
    this.loadWallet();
  }

  public WalletActivity() {
    this.httpClient = HttpClient.getInstance();
  }
}
