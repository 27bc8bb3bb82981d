/*
 * Dispatches a recharge payment by method. For ALIPAY it fetches signing settings from the server
 * and passes them, with the caller's activity and listener, to the shared AlipayUtil instance. For
 * WXPAY it posts order details to the server and passes the returned settings to WxApiHolder. Both
 * paths are asynchronous and continue only in the ResponseCallback success handler, and only with
 * a non-null model. The HttpClient instance is fetched once when the class is initialized and is
 * used by both paths.
 */
package com.dorronex.pay;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.wxapi.WxApiHolder;

import java.util.HashMap;
import java.util.Map;

/**
 *支付 接口
 */
public final class PayUtil {
    public static final Companion Companion = new Companion(null);

    private static final HttpClient httpUtil;

    static {
        httpUtil = HttpClient.getInstance();
    }

    public static enum PayMethod {
        WALLET(),
        ALIPAY(),
        WXPAY();

        private PayMethod() {
        }
    }

    /** Static form of Companion.pay, for Kotlin callers. */
    public static void pay(double totalCost, int rechargeId, PayMethod payMethod, BaseActivity activity, PayUtilInterface payUtilListener) {
        Companion.pay(totalCost, rechargeId, payMethod, activity, payUtilListener);
    }

    /**支付 信息 回调接口**/
    public interface PayUtilInterface {
        public void payFinish();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Nothing is paid until the GET to /setting/alipay succeeds; a null model or an error
         * response ends the flow without calling payUtilListener.
         */
        public final void getAlipaySettingParameters(final double totalCost, final int rechargeId, final BaseActivity activity, final PayUtilInterface payUtilListener) {

            httpUtil.get("/setting/alipay", new ResponseCallback<PayAlipaySettingModel>(PayAlipaySettingModel.class) {
                @Override
                public void onError(String str) {
                }

                @Override
                public void onSuccess(PayAlipaySettingModel payAlipaySetting, int code) {
                    if (payAlipaySetting != null) {
                        AlipayUtil.Companion.getIntance().pay(totalCost, rechargeId, payAlipaySetting, activity, payUtilListener);
                    }
                }

            });
        }

        public final void getWeiXinPaySettingParameters(final double totalCost, final int rechargeId) {
            Map params = new HashMap();
            params.put("body", "星河充值");
            // The amount is sent as a rounded whole number of hundredths, e.g. 12.5 becomes 1250;
            // Math.round on a double yields a long.
            params.put("totalFee", Math.round(100 * totalCost));
            // rechargeId serves as the order number, matching the out_trade_no used on the Alipay
            // path.
            params.put("outTradeNo", rechargeId);
            params.put("spbillCreateIp", "203.0.113.24");
            httpUtil.post("/setting/weixinpay", params, new ResponseCallback<PayWeiXinSettingModel>(PayWeiXinSettingModel.class) {

                @Override
                public void onSuccess(PayWeiXinSettingModel payWeiXinSetting, int code) {
                    if (payWeiXinSetting != null) {
                        // Only totalCost, rechargeId and the returned settings are passed on; the
                        // activity and listener are not part of this path.
                        WxApiHolder.companion.pay(totalCost, rechargeId, payWeiXinSetting);
                    }
                }

                @Override
                public void onError(String str) {

                }
            });
        }

        public final void pay(double totalCost, int rechargeId, PayMethod payMethod, BaseActivity activity, PayUtilInterface payUtilListener) {
            Intrinsics.checkParameterIsNotNull(payMethod, "payMethod");
            Intrinsics.checkParameterIsNotNull(activity, "activity");

            switch (payMethod) {
                case ALIPAY:
                    // A missing listener throws a NullPointerException here, before the settings
                    // request is sent.
                    if (payUtilListener == null) {
                        Intrinsics.throwNpe();
                    }
                    getAlipaySettingParameters(totalCost, rechargeId, activity, payUtilListener);
                    return;

                case WXPAY:
                    getWeiXinPaySettingParameters(totalCost, rechargeId);
                    return;
                case WALLET:
            }
        }
    }
};
