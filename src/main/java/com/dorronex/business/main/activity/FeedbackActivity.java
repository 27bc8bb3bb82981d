package com.dorronex.business.main.activity;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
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
import java.util.Map;

/**
 * Screen for sending feedback. Both fields are read from the layout and are posted only when
 * neither is empty.
 */
public final class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private HashMap viewCache6;
    private final HttpClient api = HttpClient.getInstance();

    /**
     * Posts both texts under the keys feedbackDesc and contactInfo. On success it shows a toast
     * and closes the screen. On error it shows the server message and stays open, so the user can
     * submit again. Null arguments throw before any request is sent.
     */
    public final void submitFeedback(String description, String contactWay) {
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(contactWay, "contactWay");
        HashMap map = MapsKt.hashMapOf(TuplesKt.to("feedbackDesc", description), TuplesKt.to("contactInfo", contactWay));
        api.post("/user/feedback", (Map) map, (ResponseCallback) new ResponseCallback(String.class) {
            public void handleSuccess(String result, int code) {
                Toast.makeText((Context) FeedbackActivity.this, (CharSequence) "\u63d0\u4ea4\u6210\u529f\uff0c\u8c22\u8c22\u60a8\u7684\u5efa\u8bae", 0).show();
                FeedbackActivity.this.finish();
            }

            @Override
            public void onError(String message) {
                Toast.makeText((Context) FeedbackActivity.this, (CharSequence) message, 0).show();
            }

            @Override
            public void onSuccess(Object result, int code) {
                handleSuccess((String) result, code);
            }
        });
    }

    @Override
    public View findCachedView(int i) {
        // The cache is created on the first lookup.
        if (this.viewCache6 == null) {
            this.viewCache6 = new HashMap();
        }
        // A null entry counts as a miss, so an id missing from the layout is looked up with
        // findViewById on every call.
        View view = (View) this.viewCache6.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(i);
        this.viewCache6.put(Integer.valueOf(i), foundView);
        return foundView;
    }

    public final void initViews() {
        ((ImageView) findCachedView(R.id.navigation_back_imageview)).setOnClickListener((android.view.View.OnClickListener) this);
        ((ImageView) findCachedView(R.id.navigation_right_action_imageview)).setImageResource(R.mipmap.feedback_use_guide);
        ((ImageView) findCachedView(R.id.navigation_right_action_imageview)).setOnClickListener((android.view.View.OnClickListener) this);
        ((Button) findCachedView(R.id.feedback_finish_button)).setOnClickListener((android.view.View.OnClickListener) this);
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen, and the right action opens the usage guide.
        if (Intrinsics.areEqual(view, (ImageView) findCachedView(R.id.navigation_back_imageview))) {
            finish();
        } else if (Intrinsics.areEqual(view, (ImageView) findCachedView(R.id.navigation_right_action_imageview))) {
            Intent intent = new Intent();
            intent.setClass((Context) this, WebViewActivity.class);
            // The guide is passed as a relative path with an empty title.
            intent.putExtra("url", "/protocol/userGuide.html");
            intent.putExtra("title", "");
            startActivity(intent);
        } else if (Intrinsics.areEqual(view, (Button) findCachedView(R.id.feedback_finish_button))) {
            EditText editText = (EditText) findCachedView(R.id.feedback_description_edittext);
            Intrinsics.checkExpressionValueIsNotNull((Object) editText, "feedback_description_edittext");
            String description = editText.getText().toString();
            EditText contactEditText = (EditText) findCachedView(R.id.feedback_contact_way_edittext);
            Intrinsics.checkExpressionValueIsNotNull((Object) contactEditText, "feedback_contact_way_edittext");
            String contactWay = contactEditText.getText().toString();
            // The description is checked before the contact info, so each tap shows at most one
            // prompt. Only empty text is rejected; whitespace-only input passes.
            if (description.length() == 0) {
                Toast.makeText((Context) this, (CharSequence) "\u8bf7\u8f93\u5165\u53cd\u9988\u4fe1\u606f", 0).show();
            } else if (contactWay.length() != 0 ? false : true) {
                Toast.makeText((Context) this, (CharSequence) "\u8bf7\u8f93\u5165\u8054\u7cfb\u65b9\u5f0f", 0).show();
            } else {
                submitFeedback(description, contactWay);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before initViews, because every view lookup depends on it.
        setContentView((int) R.layout.activity_feedback);
        initViews();
    }
}
