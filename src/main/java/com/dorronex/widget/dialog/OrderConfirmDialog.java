/*
 * A full-screen dialog showing an order's car number, park number and date, all taken from the
 * OrderModel given to the constructor. The window setup removes the decor padding and sets
 * MATCH_PARENT both ways, and the close icon hides the dialog.
 */
package com.dorronex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.main.model.OrderModel;
import com.dorronex.util.CommonUtils;

public final class OrderConfirmDialog extends Dialog {

	private final OrderModel orderModel;

	public OrderConfirmDialog(final Context context, final int theme, final OrderModel orderModel) {
		super(context, theme);
		this.orderModel = orderModel;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without zero padding and MATCH_PARENT size, the dialog would keep the theme's default
		// inset and width.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);
		final View view = View.inflate(getContext(), R.layout.dialog_order_confirm, null);
		view.findViewById(R.id.order_information_close_imageview).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {
				hide();
			}
		});
		// Content is set before the text views are filled, and they are read from the inflated
		// view directly.
		setContentView(view);
		final TextView carNumberView = (TextView) view.findViewById(R.id.order_confirm_dialog_car_number_textview);
		carNumberView.setText(orderModel.getCarNumber());
		final TextView parkNumberView = (TextView) view.findViewById(R.id.order_confirm_dialog_park_number_textview);
		parkNumberView.setText(orderModel.getParkNumber());
		final TextView dateView = (TextView) view.findViewById(R.id.order_confirm_dialog_date_textview);
		// The pattern gives year, month and day with single-letter M and d, so month and day carry
		// no leading zero. For example, March 5 renders with 3 and 5.
		dateView.setText(CommonUtils.formatDateTime(orderModel.getDate(), "yyyy年M月d日"));
	}
}
