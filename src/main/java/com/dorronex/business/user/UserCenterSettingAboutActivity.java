/*
 * Shows the About screen: a title, the app version from DeviceInfo, and two links that each open
 * WebViewActivity with a relative page path and a title. initViews sets text and listeners once
 * after the layout is set. onClick tells the tapped view apart by comparing it with views from
 * findCachedView's cache.
 */
package com.dorronex.business.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.config.BaseActivity;
import com.dorronex.util.DeviceInfo;
import com.dorronex.webview.WebViewActivity;

import java.util.HashMap;

import static com.dorronex.R.id.*;

/**
 * About
 */
public final class UserCenterSettingAboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initViews, whose lookups search this layout.
        setContentView(R.layout.activity_user_center_setting_about);

        initViews();
    }

    /**
     * Init Views
     */
    public final void initViews() {

        // Back
        ImageView navigationBack = (ImageView)findCachedView(navigation_back_imageview);
        navigationBack.setOnClickListener(this);

        // Title
        TextView navigationTitle = (TextView)findCachedView(navigation_title_textview);
        navigationTitle.setText("关于我们");

        // APP version
        TextView appVersion = (TextView)findCachedView(user_center_about_version_textview);
        // The version is read once at creation and shown after a "v " prefix.
        appVersion.setText("v " + DeviceInfo.getAppVersion());

        // User Agreement
        TextView userAgreement = (TextView)findCachedView(user_center_about_agreement_user_textview);
        userAgreement.setOnClickListener(this);

        // Parking Agreement
        TextView parkingAgreement = (TextView)findCachedView(user_center_about_agreement_parking_textview);
        parkingAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that match none of the three views are ignored.
        if (v.equals(findCachedView(navigation_back_imageview))) {
            finish();

        } else if (v.equals(findCachedView(user_center_about_agreement_user_textview))) {
            Intent intent = new Intent();
            intent.setClass(UserCenterSettingAboutActivity.this, WebViewActivity.class);
            // url is a relative page path and title is the header passed to WebViewActivity; the
            // parking link below uses the same two extras.
            intent.putExtra("url", "/protocol/userAgreement.html");
            intent.putExtra("title", "用户协议");
            startActivity(intent);

        } else if (v.equals(findCachedView(user_center_about_agreement_parking_textview))) {
            Intent intent = new Intent();
            intent.setClass(UserCenterSettingAboutActivity.this, WebViewActivity.class);
            intent.putExtra("url", "/protocol/parkingConvention.html");
            intent.putExtra("title", "停车公约");
            startActivity(intent);
        }
    }

    /**
     * Lazily created id-to-View map, never cleared.
     */
    private HashMap viewCache;

    /**
     * Calls findViewById once per found id and serves later calls from the map.
     */
    @Override
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

}
