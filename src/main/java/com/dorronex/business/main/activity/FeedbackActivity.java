/*
 * Collects a feedback description and a contact method from two text fields and posts them to the
 * server. onCreate inflates the layout and calls initViews, which wires the back, guide and submit
 * controls to onClick. The submit branch checks both fields before handing them to submitFeedback,
 * whose success callback closes the screen. Every view lookup goes through the memoizing
 * findCachedView.
 */
package com.dorronex.business.main.activity;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.webview.WebViewActivity;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Lazily created map from view id to the view found for it; only findCachedView fills it.
     */
    private HashMap viewCache;
    private final HttpClient api = HttpClient.getInstance();

    /**
     * Sends both strings under the keys feedbackDesc and contactInfo, and the parameter checks
     * throw if either is null. The request is asynchronous, so the screen stays open until a
     * callback fires. Success shows a toast and finishes the activity, while an error only shows
     * the server message and keeps the typed input for a retry.
     */
    public final void submitFeedback(String description, String contactWay) {
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(contactWay, "contactWay");
        HashMap map = MapsKt.hashMapOf(TuplesKt.to("feedbackDesc", description), TuplesKt.to("contactInfo", contactWay));
        api.post("/user/feedback", map, new ResponseCallback(String.class) {
            public void handleSuccess(String result, int code) {
                Toast.makeText(FeedbackActivity.this, "\u63d0\u4ea4\u6210\u529f\uff0c\u8c22\u8c22\u60a8\u7684\u5efa\u8bae", Toast.LENGTH_SHORT).show();
                FeedbackActivity.this.finish();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result, int code) {
                handleSuccess((String) result, code);
            }
        });
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }

    /**
     * Must run after setContentView, or the lookups return null and the listener calls throw.
     */
    public final void initViews() {
        ((ImageView) findCachedView(R.id.navigation_back_imageview)).setOnClickListener(this);
        ((ImageView) findCachedView(R.id.navigation_right_action_imageview)).setImageResource(R.mipmap.feedback_use_guide);
        ((ImageView) findCachedView(R.id.navigation_right_action_imageview)).setOnClickListener(this);
        ((Button) findCachedView(R.id.feedback_finish_button)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (Intrinsics.areEqual(view, (ImageView) findCachedView(R.id.navigation_back_imageview))) {
            finish();
        } else if (Intrinsics.areEqual(view, (ImageView) findCachedView(R.id.navigation_right_action_imageview))) {
            Intent intent = new Intent();
            intent.setClass(this, WebViewActivity.class);
            intent.putExtra("url", "/protocol/userGuide.html");
            intent.putExtra("title", "");
            startActivity(intent);
        } else if (Intrinsics.areEqual(view, (Button) findCachedView(R.id.feedback_finish_button))) {
            EditText editText = (EditText) findCachedView(R.id.feedback_description_edittext);
            Intrinsics.checkExpressionValueIsNotNull(editText, "feedback_description_edittext");
            String description = editText.getText().toString();
            EditText contactEditText = (EditText) findCachedView(R.id.feedback_contact_way_edittext);
            Intrinsics.checkExpressionValueIsNotNull(contactEditText, "feedback_contact_way_edittext");
            String contactWay = contactEditText.getText().toString();
            // Only emptiness is checked, description first, so whitespace-only text passes and at
            // most one toast shows per click.
            if (description.length() == 0) {
                Toast.makeText(this, "\u8bf7\u8f93\u5165\u53cd\u9988\u4fe1\u606f", Toast.LENGTH_SHORT).show();
            } else if (contactWay.length() == 0) {
                Toast.makeText(this, "\u8bf7\u8f93\u5165\u8054\u7cfb\u65b9\u5f0f", Toast.LENGTH_SHORT).show();
            } else {
                submitFeedback(description, contactWay);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feedback);
        initViews();
    }
}
