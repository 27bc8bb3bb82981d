/*
 * A full-screen dialog that shows how an order was settled, split into a booking part and a
 * parking part. Each part has a duration, formatted by CommonUtils.formatDurationChinese, and a
 * price with one decimal place followed by 元. The order model is taken in the constructor and read
 * only in onCreate, where all four text views are filled. The close icon hides the dialog instead
 * of dismissing it.
 */
package com.dorronex.widget.dialog;

import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.main.model.OrderModel;
import com.dorronex.util.CommonUtils;

import java.util.Arrays;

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

        // Clearing the decor view's padding and setting both window dimensions to MATCH_PARENT
        // lets the inflated layout reach the window edges instead of sitting inside the default
        // dialog inset.
        View decorView = getWindow().getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);

        View view = View.inflate(getContext(), R.layout.dialog_order_settle_detail, null);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        view.findViewById(R.id.order_settle_detail_dialog_close_imageview)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // hide() keeps the dialog attached, so a later show() displays it again
                        // without running onCreate a second time.
                        OrderSettleDetailDialog.this.hide();
                    }
                });
        setContentView(view);

        TextView bookDurationView = view.findViewById(R.id.order_settle_detail_dialog_book_duration_textview);
        Intrinsics.checkExpressionValueIsNotNull(bookDurationView, "view.order_settle_detail…og_book_duration_textview");
        bookDurationView.setText(CommonUtils.formatDurationChinese(orderModel.getBookDuration()));
        TextView bookPriceView = view.findViewById(R.id.order_settle_detail_dialog_book_price_textview);
        Intrinsics.checkExpressionValueIsNotNull(bookPriceView, "view.order_settle_detail…ialog_book_price_textview");
        // String.format uses the default locale, so with a price of 12.34 the text is "12.3 元",
        // though some locales print a comma as the decimal separator.
        Object[] bookPriceArgs = {orderModel.getBookPrice()};
        String bookPriceText = String.format("%.1f 元", Arrays.copyOf(bookPriceArgs, bookPriceArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(bookPriceText, "java.lang.String.format(this, *args)");
        bookPriceView.setText(bookPriceText);
        TextView parkDurationView = view.findViewById(R.id.order_settle_detail_dialog_park_duration_textview);
        Intrinsics.checkExpressionValueIsNotNull(parkDurationView, "view.order_settle_detail…og_park_duration_textview");
        parkDurationView.setText(CommonUtils.formatDurationChinese(orderModel.getParkDuration()));
        TextView parkPriceView = view.findViewById(R.id.order_settle_detail_dialog_park_price_textview);
        Intrinsics.checkExpressionValueIsNotNull(parkPriceView, "view.order_settle_detail…ialog_park_price_textview");
        Object[] parkPriceArgs = {orderModel.getParkPrice()};
        String parkPriceText = String.format("%.1f 元", Arrays.copyOf(parkPriceArgs, parkPriceArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(parkPriceText, "java.lang.String.format(this, *args)");
        parkPriceView.setText(parkPriceText);
    }
}
