/*
 * A full-screen dialog showing three figures from an OrderAbnormalModel: the booked duration, the
 * charged duration and the booked price. onCreate strips the decor padding and sizes the window to
 * match its parent, then fills three text views. The close icon hides the dialog.
 */
package com.dorronex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.main.model.OrderAbnormalModel;
import com.dorronex.util.CommonUtils;

public final class OrderCancelDetailDialog extends Dialog {

	private final OrderAbnormalModel orderAbnormalModel;

	public OrderCancelDetailDialog(final Context context, final int theme, final OrderAbnormalModel orderAbnormalModel) {
		super(context, theme);
		this.orderAbnormalModel = orderAbnormalModel;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero decor padding plus MATCH_PARENT width and height make the dialog fill the screen
		// instead of keeping the theme's inset size.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);
		final View view = View.inflate(getContext(), R.layout.dialog_order_cancel_detail, null);
		view.findViewById(R.id.order_cancel_detail_dialog_close_imageview).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {
				hide();
			}
		});
		// The text views below are looked up on the inflated view itself, after it becomes the
		// content.
		setContentView(view);
		final TextView bookDurationView = (TextView) view.findViewById(R.id.order_cancel_detail_dialog_book_duration_textview);
		// Both durations go through CommonUtils.formatDurationChinese.
		bookDurationView.setText(CommonUtils.formatDurationChinese(orderAbnormalModel.getBookDuration()));
		final TextView chargeDurationView = (TextView) view.findViewById(R.id.order_cancel_detail_dialog_charge_duration_textview);
		chargeDurationView.setText(CommonUtils.formatDurationChinese(orderAbnormalModel.getBookChargeDuration()));
		final TextView bookPriceView = (TextView) view.findViewById(R.id.order_cancel_detail_dialog_book_price_textview);
		// Prints one decimal place in the default locale, rounding half up. For example, 12.36
		// shows as "12.4 元", and some locales use a comma as the decimal mark.
		bookPriceView.setText(String.format("%.1f 元", orderAbnormalModel.getBookPrice()));
	}
}
