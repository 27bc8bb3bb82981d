/*
 * A full-screen dialog showing the overtime duration and overtime price from an
 * OrderAbnormalModel. It uses the same window setup as the other detail dialogs: decor padding
 * zeroed, MATCH_PARENT width and height, and a close icon that hides it.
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

public final class OrderOvertimeDetailDialog extends Dialog {

	private final OrderAbnormalModel orderAbnormalModel;

	public OrderOvertimeDetailDialog(final Context context, final int theme, final OrderAbnormalModel orderAbnormalModel) {
		super(context, theme);
		this.orderAbnormalModel = orderAbnormalModel;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing decor padding and then sizing to MATCH_PARENT lets the layout cover the whole
		// screen.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);
		final View view = View.inflate(getContext(), R.layout.dialog_order_overtime_detail, null);
		view.findViewById(R.id.order_overtime_detail_dialog_close_imageview).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {
				hide();
			}
		});
		setContentView(view);
		final TextView durationView = (TextView) view.findViewById(R.id.order_overtime_detail_dialog_duration_textview);
		// The duration is formatted by CommonUtils.formatDurationChinese, as the booking durations
		// are elsewhere.
		durationView.setText(CommonUtils.formatDurationChinese(orderAbnormalModel.getOvertimeDuration()));
		final TextView priceView = (TextView) view.findViewById(R.id.order_overtime_detail_dialog_price_textview);
		// Prints one decimal place, rounding half up in the default locale. For example, 8.25
		// shows as "8.3 元".
		priceView.setText(String.format("%.1f 元", orderAbnormalModel.getOvertimePrice()));
	}
}
