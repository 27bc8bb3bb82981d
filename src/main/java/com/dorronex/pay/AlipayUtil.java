/*
 * Builds and signs a payment order string from server-supplied settings and runs it through the
 * Alipay SDK's PayTask on a worker thread. Completion is then reported back on the handler's
 * thread. One lazily created instance is shared, so the listener stored by pay is the one notified
 * when a pending result message arrives. The pay call and the handler meet only through
 * SDK_PAY_FLAG messages whose obj carries the SDK result map.
 */
package com.dorronex.pay;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.dorronex.config.BaseActivity;
import com.dorronex.util.AesCrypto;

import java.util.Arrays;
import java.util.Map;

public final class AlipayUtil {

    public static final Companion Companion = new Companion(null);

    // 延迟创建的单例
    private static final Lazy intanceDelegate = LazyKt.lazy(new Function0<AlipayUtil>() {
        @Override
        public final AlipayUtil invoke() {
            return new AlipayUtil();
        }
    });

    @SuppressLint("HandlerLeak")
    private final Handler handler;

    private final int SDK_PAY_FLAG;

    private AlipayUtil() {
        this.SDK_PAY_FLAG = 1;
        // A Handler built with no Looper binds to the Looper of the thread running the
        // constructor, which is the thread of the first getIntance call; a thread without a Looper
        // makes construction throw.
        this.handler = new Handler() {
            /**
             * 支付结果的处理
             */
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg == null) {
                    return;
                }
                // Any non-null message, whatever result map it carries, ends in payFinish on the
                // listener set by the most recent pay call.
                getPayUtilListener().payFinish();
            }
        };
    }

    public AlipayUtil(DefaultConstructorMarker marker) {
        this();
    }

    public PayUtil.PayUtilInterface payUtilListener;

    public final PayUtil.PayUtilInterface getPayUtilListener() {
        PayUtil.PayUtilInterface payUtilListener = this.payUtilListener;
        // Reading before pay or setPayUtilListener has stored a listener throws Kotlin's
        // UninitializedPropertyAccessException instead of returning null.
        if (payUtilListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("payUtilListener");
        }
        return payUtilListener;
    }

    public final void pay(final double totalCost, final int rechargeId, PayAlipaySettingModel settingModel, final BaseActivity activity, PayUtil.PayUtilInterface payUtilListener) {
        Intrinsics.checkParameterIsNotNull(settingModel, "settingModel");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(payUtilListener, "payUtilListener");

        // Stored before the worker thread starts, so the listener is in place when the result
        // message reaches the handler.
        this.payUtilListener = payUtilListener;
        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final Ref.ObjectRef payInfo = new Ref.ObjectRef();
        String partner = settingModel.getPartner();
        String seller = settingModel.getSeller();
        StringBuilder sBuilder = new StringBuilder();
        Object[] args = new Object[]{totalCost};
        // The total is rendered with one decimal place, e.g. 9.96 gives "10.0" and 12.34 gives
        // "12.3".
        String format = String.format("%.1f", Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(this, *args)");
        sBuilder.append(format);
        String whoFee = sBuilder.toString();
        // rechargeId becomes the merchant order number as its decimal text, e.g. 1024 gives
        // "1024".
        String tradeNO = rechargeId + "";
        String notifyURL = settingModel.getNotifyURL();

        // 订单
        String orderInfo = "partner=" + partner + "&seller_id=" + seller +
                "&subject=" + "星河充值" + "&total_fee=" +
                whoFee + "&out_trade_no=" + tradeNO + "&notify_url=" + notifyURL +
                "&service=mobile.securitypay.pay&payment_type=1&_input_charset=utf-8&it_b_pay=30m&show_url=m.alipay.com&{biz_content={\"timeout_express\" : \"" + settingModel.getDefaultTimeout() + "\"}";

        payInfo.element = orderInfo;
        // 解密商户私钥
        String decryptingKey = AesCrypto.decrypt(settingModel.getPrivateKey().replace("\r", "").replace("\n", ""));
        // A null decrypted key throws IllegalStateException here, before any signing or thread
        // start.
        Intrinsics.checkExpressionValueIsNotNull(decryptingKey, "decryptingKey");
        // 对订单做签名,得到完整的符合支付宝参数规范的订单信息
        payInfo.element = orderInfo + '&' + "sign=" + SignUtils.sign(orderInfo, decryptingKey.replace("\r", "").replace("\n", ""), false);
        Runnable payRunnable = (Runnable) new Runnable() {
            public final void run() {
                // payV2 is a blocking call, so it runs on a separate thread rather than the
                // caller's.
                Map result = new PayTask((Activity) activity).payV2((String) payInfo.element, true);
                Message msg = new Message();
                msg.what = AlipayUtil.this.SDK_PAY_FLAG;
                msg.obj = result;
                // sendMessage hands the result to the handler's thread, where handleMessage calls
                // the listener.
                AlipayUtil.this.handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public final void setPayUtilListener(PayUtil.PayUtilInterface payUtilListener) {
        Intrinsics.checkParameterIsNotNull(payUtilListener, "<set-?>");
        this.payUtilListener = payUtilListener;
    }

    static final /* synthetic */ KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "intance", "getIntance()Lcom/dorronex/pay/AlipayUtil;"))};

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Every call returns the same instance, so a listener set through it is shared by all
         * callers.
         */
        public final AlipayUtil getIntance() {
            Lazy delegate = AlipayUtil.intanceDelegate;
            KProperty kProperty = AlipayUtil.$$delegatedProperties[0];
            return (AlipayUtil) delegate.getValue();
        }
    }
}
