package com.dorronex.widget.dialog;

import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.main.model.OrderModel;
import com.dorronex.util.CommonUtils;

import java.util.Arrays;

/**
 * Full-screen dialog showing the booked and parked duration and price of one order. The order is
 * fixed when the dialog is built.
 */
public final class OrderSettleDetailDialog extends Dialog {

    private final OrderModel orderModel;

    public OrderSettleDetailDialog(Context context, int themeResId, OrderModel orderModel) {
        super(context, themeResId);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(orderModel, "orderModel");
        this.orderModel = orderModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        // Removing the decor padding lets the content reach the window edges. Without it, the
        // default inset leaves a margin around the layout.
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);

        View view = View.inflate(getContext(), R.layout.dialog_order_settle_detail, null);
        Intrinsics.checkExpressionValueIsNotNull((Object) view, "view");
        ((ImageView) view.findViewById(R.id.order_settle_detail_dialog_close_imageview))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // hide() keeps the dialog created, so a later show() reuses the filled
                        // views without running onCreate again.
                        OrderSettleDetailDialog.this.hide();
                    }
                });
        setContentView(view);

        // Each lookup is null-checked, so a layout lacking one of these ids throws here rather
        // than at setText.
        TextView textView = (TextView) view.findViewById(R.id.order_settle_detail_dialog_book_duration_textview);
        Intrinsics.checkExpressionValueIsNotNull((Object) textView, "view.order_settle_detail…og_book_duration_textview");
        textView.setText((CharSequence) CommonUtils.formatDurationChinese(orderModel.getBookDuration()));
        TextView textView2 = (TextView) view.findViewById(R.id.order_settle_detail_dialog_book_price_textview);
        Intrinsics.checkExpressionValueIsNotNull((Object) textView2, "view.order_settle_detail…ialog_book_price_textview");
        Object[] objArr = {orderModel.getBookPrice()};
        // "%.1f" needs a float or double argument. It rounds to one decimal and uses the default
        // locale, e.g. 3.456 becomes "3.5 元" and 12 as a double becomes "12.0 元".
        String format = String.format("%.1f 元", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(this, *args)");
        textView2.setText((CharSequence) format);
        TextView textView3 = (TextView) view.findViewById(R.id.order_settle_detail_dialog_park_duration_textview);
        Intrinsics.checkExpressionValueIsNotNull((Object) textView3, "view.order_settle_detail…og_park_duration_textview");
        textView3.setText((CharSequence) CommonUtils.formatDurationChinese(orderModel.getParkDuration()));
        TextView textView4 = (TextView) view.findViewById(R.id.order_settle_detail_dialog_park_price_textview);
        Intrinsics.checkExpressionValueIsNotNull((Object) textView4, "view.order_settle_detail…ialog_park_price_textview");
        Object[] objArr2 = {orderModel.getParkPrice()};
        String format2 = String.format("%.1f 元", Arrays.copyOf(objArr2, objArr2.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) format2, "java.lang.String.format(this, *args)");
        textView4.setText((CharSequence) format2);
    }
}
