/*
 * A two-button confirmation dialog whose reminder text is the title passed to the constructor.
 * Cancel hides it. Confirm hides it and then calls ConfirmListener.onConfirm.
 */
package com.dorronex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorronex.R;

public final class OrderCancelConfirmDialog extends Dialog implements View.OnClickListener {

	public interface ConfirmListener {

		void onConfirm();
	}

	private final ConfirmListener listener;

	/**
	 * Shown in the reminder text view, not as the window's title.
	 */
	private final String title;

	public OrderCancelConfirmDialog(final Context context, final int theme, final String title, final ConfirmListener listener) {
		super(context, theme);
		this.listener = listener;
		this.title = title;
	}

	@Override
	public void onClick(final View v) {
		if (v == findViewById(R.id.cancel_textview)) {
			hide();
		} else if (v == findViewById(R.id.confirm_textview)) {
			hide();
			// The listener runs only after the dialog is hidden. It must be non-null by this
			// point.
			listener.onConfirm();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = View.inflate(getContext(), R.layout.dialog_order_cancel_confirm, null);
		((TextView) view.findViewById(R.id.cancel_reminder_textview)).setText(title);
		view.findViewById(R.id.cancel_textview).setOnClickListener(this);
		view.findViewById(R.id.confirm_textview).setOnClickListener(this);
		setContentView(view);
	}
}
