/*
 * A confirmation dialog with cancel and confirm buttons. Both buttons hide it, and confirm then
 * calls the ConfirmListener given to the constructor. onCreate inflates the layout and registers
 * the dialog as the click listener of both buttons.
 */
package com.dorronex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorronex.R;

public final class DepositWithdrawDialog extends Dialog implements View.OnClickListener {

	public interface ConfirmListener {

		void onConfirm();
	}

	private final ConfirmListener listener;

	public DepositWithdrawDialog(final Context context, final int theme, final ConfirmListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	public void onClick(final View v) {
		// Clicks are matched by comparing the clicked view with findViewById results from the
		// content set in onCreate.
		if (v == findViewById(R.id.deposit_withdraw_cancel_textview)) {
			hide();
		} else if (v == findViewById(R.id.deposit_withdraw_confirm_textview)) {
			hide();
			// Runs after hide, so the listener sees the dialog already out of view. A null
			// listener would throw here.
			listener.onConfirm();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = View.inflate(getContext(), R.layout.dialog_deposit_withdraw, null);
		view.findViewById(R.id.deposit_withdraw_cancel_textview).setOnClickListener(this);
		view.findViewById(R.id.deposit_withdraw_confirm_textview).setOnClickListener(this);
		setContentView(view);
	}
}
