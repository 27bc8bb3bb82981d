/*
 * Shows the account-and-security screen: the phone number from the shared User instance and a
 * subtitle for its identify status. Each time the screen resumes, fetchUserInfo requests "/user/"
 * plus the access id, stores a non-null result as the shared User and redraws through
 * refreshAccountInfo; on an error it redraws from the user already held. Clicks on the back arrow,
 * identify item and bind item all go to onClick, which reads the same shared status to decide
 * whether to open IdentifyActivity. initViews must run after setContentView, since every lookup
 * goes through findCachedView.
 */
package com.dorronex.business.user;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.account.model.UserTokenModel;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.widget.item.ItemView;
import com.dorronex.widget.item.ItemWithoutSubtitleView;

import java.util.HashMap;

public final class UserCenterSettingAccountSecurityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id-to-view map, created on the first lookup rather than at construction.
     */
    private HashMap viewCache;

    private final HttpClient apiClient = HttpClient.getInstance();

    // Looks up views by id once and caches them.
    @Override
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // A view that is not found is stored as null, so get returns null again and the next call
        // repeats findViewById.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Only the back arrow, identify item and bind item get this activity as their click listener;
     * the phone item only displays a value.
     */
    public final void initViews() {
        ((ImageView) findCachedView(R.id.navigation_back_imageview)).setOnClickListener(this);
        TextView navigation_title_textview = (TextView) findCachedView(R.id.navigation_title_textview);
        navigation_title_textview.setText("账户与安全");
        ((ItemView) findCachedView(R.id.user_center_setting_account_security_identify_view)).setOnClickListener(this);
        ((ItemWithoutSubtitleView) findCachedView(R.id.user_center_setting_account_security_bind_view)).setOnClickListener(this);
    }

    public final void refreshAccountInfo() {
        ((ItemView) findCachedView(R.id.user_center_setting_account_security_phone_view)).setSubtitle(User.Companion.getInstance().getPhoneNumber());
        // Statuses 1 to 4 each set one subtitle, for example 3 gives "审核中"; any other value, such
        // as 0, matches no case and leaves the identify subtitle as it was.
        switch (User.Companion.getInstance().getIdentifyStatus()) {
            case 1: {
                final ItemView identifyView = (ItemView) this.findCachedView(R.id.user_center_setting_account_security_identify_view);
                final String s = "已认证";
                identifyView.setSubtitle(s);
                break;
            }
            case 2: {
                final ItemView identifyView = (ItemView) this.findCachedView(R.id.user_center_setting_account_security_identify_view);
                final String s = "未认证";
                identifyView.setSubtitle(s);
                break;
            }
            case 3: {
                final ItemView identifyView = (ItemView) this.findCachedView(R.id.user_center_setting_account_security_identify_view);
                final String s = "审核中";
                identifyView.setSubtitle(s);
                break;
            }
            case 4: {
                final ItemView identifyView = (ItemView) this.findCachedView(R.id.user_center_setting_account_security_identify_view);
                final String s = "审核失败";
                identifyView.setSubtitle(s);
                break;
            }
        }
    }

    public final void fetchUserInfo() {
        apiClient.get("/user/" + UserTokenModel.Companion.accessId(), new ResponseCallback(User.class) {
            public void handleUser(User user, int code) {
                // A null user keeps the stored instance and skips the redraw, so the screen keeps
                // whatever it last showed.
                if (user != null) {
                    User.Companion.setInstance(user);
                    UserCenterSettingAccountSecurityActivity.this.refreshAccountInfo();
                }
            }

            // On a failure the previously loaded user is shown, with the message.
            @Override
            public void onError(String msg) {
                Toast.makeText(UserCenterSettingAccountSecurityActivity.this, msg, Toast.LENGTH_SHORT).show();
                UserCenterSettingAccountSecurityActivity.this.refreshAccountInfo();
            }

            @Override
            public void onSuccess(Object result, int code) {
                // The cast relies on the callback having been built with User.class.
                handleUser((User) result, code);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch takes one view from the cache filled by initViews and compares it with the
        // clicked view; the first match decides the action.
        final ImageView navigation_back_imageview = (ImageView) this.findCachedView(R.id.navigation_back_imageview);
        if (Intrinsics.areEqual(v, navigation_back_imageview)) {
            finish();
        } else {
            final ItemView user_center_setting_account_security_identify_view = (ItemView) this.findCachedView(R.id.user_center_setting_account_security_identify_view);
            if (Intrinsics.areEqual(v, user_center_setting_account_security_identify_view)) {
                // Only statuses 2 and 4 open IdentifyActivity, and 0 shows an error toast; 1, 3
                // and any other value do nothing. The status read here is refreshed by onResume
                // after returning from IdentifyActivity.
                switch (User.Companion.getInstance().getIdentifyStatus()) {
                    case 2:
                    case 4: {
                        final Intent intent = new Intent();
                        intent.setClass(this, IdentifyActivity.class);
                        this.startActivity(intent);
                        break;
                    }
                    case 0: {
                        Toast.makeText(this, "认证状态错误", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            } else {
                final ItemWithoutSubtitleView user_center_setting_account_security_bind_view = (ItemWithoutSubtitleView) this.findCachedView(R.id.user_center_setting_account_security_bind_view);
                if (Intrinsics.areEqual(v, user_center_setting_account_security_bind_view)) {
                    // The bind item only shows a toast; no screen is opened from here.
                    Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, which finds every view by id in it.
        this.setContentView(R.layout.activity_user_center_setting_acount_scurity);
        this.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so changes made on other screens show up
        // when the user comes back.
        this.fetchUserInfo();
    }
}
