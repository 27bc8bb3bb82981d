/*
 * A dialog whose whole content is one inflated help layout, and a tap anywhere on that layout
 * hides the dialog.
 */
package com.dorronex.widget.dialog;

import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorronex.R;

public final class ParkRecommendDialog extends Dialog {
    public ParkRecommendDialog(Context context, int themeResId) {
        super(context, themeResId);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(getContext(), R.layout.dialog_park_recommend_help, null);
        // The listener sits on the root view, so any tap on the content counts, not only a close
        // button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                hide();
            }
        });
        setContentView(view);
    }
}
