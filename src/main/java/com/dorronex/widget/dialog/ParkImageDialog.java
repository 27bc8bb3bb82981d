/*
 * A full-screen dialog that shows one image from a URL in a PinchImageView, and a tap on the image
 * hides the dialog. onCreate sets the window size, inflates the layout and attaches the click
 * handler. onStart loads the image, by which point that view is the dialog's content.
 */
package com.dorronex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dorronex.R;
import com.dorronex.util.imagescale.PinchImageView;
import com.dorronex.util.CommonUtils;

public final class ParkImageDialog extends Dialog {

	/**
	 * Used only as the source passed to CommonUtils.loadImage in onStart.
	 */
	private final String imageUrl;

	public ParkImageDialog(final Context context, final int theme, final String imageUrl) {
		super(context, theme);
		this.imageUrl = imageUrl;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero padding and MATCH_PARENT size let the image browser fill the screen.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);
		final View view = View.inflate(getContext(), R.layout.dialog_park_image_browser, null);
		((PinchImageView) view.findViewById(R.id.park_browser_imageview)).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {
				hide();
			}
		});
		setContentView(view);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The view is found on the content set in onCreate, which always runs before the first
		// onStart.
		CommonUtils.loadImage((PinchImageView) findViewById(R.id.park_browser_imageview), getContext(), imageUrl);
	}
}
