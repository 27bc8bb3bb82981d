/*
 * Runs the settings screen: it opens account security and about, shows and clears the app cache,
 * and logs out. initViews registers the activity as the click listener and as CacheManager's clear
 * listener, then reads the cache size into cacheSize and shows it formatted as the cache item's
 * subtitle. onClick checks the clicked view against each cached view in turn. logout posts to the
 * server and, only on success, clears the stored token and opens MainActivity with a "type" extra
 * of "logout".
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
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.util.CacheManager;
import com.dorronex.util.CommonUtils;
import com.dorronex.widget.item.ItemWithoutAccessibityView;
import com.dorronex.widget.item.ItemWithoutSubtitleView;

import java.util.HashMap;

public final class UserCenterSettingActivity extends BaseActivity implements View.OnClickListener, CacheManager.CacheClearListener {

    /**
     * Cache size as last read, either in initViews or right after a clear; the clear branch tests
     * this stored value, not a fresh reading.
     */
    private double cacheSize;

    /**
     * Id-to-view map, created on the first lookup.
     */
    private HashMap viewCache;

    private final HttpClient apiClient = HttpClient.getInstance();

    // Looks up views by id once and caches them.
    @Override
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A view that is not found is stored as null, so it is looked up again on the next call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final void initViews() {
        ((ImageView) findCachedView(R.id.navigation_back_imageview)).setOnClickListener(this);
        final TextView navigation_title_textview = (TextView) this.findCachedView(R.id.navigation_title_textview);
        navigation_title_textview.setText("\u8bbe\u7f6e");
        final ItemWithoutSubtitleView user_center_setting_account_security_itemview = (ItemWithoutSubtitleView) this.findCachedView(R.id.user_center_setting_account_security_itemview);
        user_center_setting_account_security_itemview.setOnClickListener(this);
        final ItemWithoutAccessibityView user_center_setting_cache_clear_itemview = (ItemWithoutAccessibityView) this.findCachedView(R.id.user_center_setting_cache_clear_itemview);
        user_center_setting_cache_clear_itemview.setOnClickListener(this);
        // From here on CacheManager can call onCacheCleared on this activity.
        CacheManager.companion.setListener(this);
        this.cacheSize = CacheManager.companion.getCacheSize(this);
        ((ItemWithoutAccessibityView) this.findCachedView(R.id.user_center_setting_cache_clear_itemview)).setSubtitle(CommonUtils.formatFileSize(this.cacheSize));
        final ItemWithoutSubtitleView user_center_setting_about_itemview = (ItemWithoutSubtitleView) this.findCachedView(R.id.user_center_setting_about_itemview);
        user_center_setting_about_itemview.setOnClickListener(this);
        final ItemWithoutSubtitleView user_center_setting_about_itemview2 = (ItemWithoutSubtitleView) this.findCachedView(R.id.user_center_setting_about_itemview);
        user_center_setting_about_itemview2.setOnClickListener(this);
        final TextView user_center_setting_logout_textview = (TextView) this.findCachedView(R.id.user_center_setting_logout_textview);
        user_center_setting_logout_textview.setOnClickListener(this);
    }

    @Override
    public void onCacheCleared() {
        Toast.makeText(this, "\u6e05\u9664\u5b8c\u6bd5", Toast.LENGTH_SHORT).show();
    }

    public final void logout() {
        // The request body is an empty map; the user id in the path names the account being logged
        // out.
        final HashMap parameters = new HashMap();
        apiClient.post("/user/" + User.Companion.getInstance().getId() + "/logout", parameters, new ResponseCallback(String.class) {
            public void handleLogout(String response, int code) {
                // The token is cleared only here, after the server answers with success; the
                // response text and code are not used.
                UserTokenModel.Companion.clear();
                Intent intent = new Intent();
                intent.putExtra("type", "logout");
                intent.setClass(UserCenterSettingActivity.this, MainActivity.class);
                UserCenterSettingActivity.this.startActivity(intent);
            }

            @Override
            public void onError(String msg) {
                // On failure only the message is shown; the token is kept and no screen is opened.
                Toast.makeText(UserCenterSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result, int code) {
                handleLogout((String) result, code);
            }
        });
    }

    @Override
    public void onClick(View v) {
        final ImageView navigation_back_imageview = (ImageView) this.findCachedView(R.id.navigation_back_imageview);
        // Each branch takes one view from the cache filled by initViews and compares it with the
        // clicked view; the first match decides the action.
        if (Intrinsics.areEqual(v, navigation_back_imageview)) {
            finish();
        } else {
            final ItemWithoutSubtitleView user_center_setting_account_security_itemview = (ItemWithoutSubtitleView) this.findCachedView(R.id.user_center_setting_account_security_itemview);
            if (Intrinsics.areEqual(v, user_center_setting_account_security_itemview)) {
                final Intent intent = new Intent();
                intent.setClass(this, UserCenterSettingAccountSecurityActivity.class);
                this.startActivity(intent);
            } else {
                final ItemWithoutAccessibityView user_center_setting_cache_clear_itemview = (ItemWithoutAccessibityView) this.findCachedView(R.id.user_center_setting_cache_clear_itemview);
                if (Intrinsics.areEqual(v, user_center_setting_cache_clear_itemview)) {
                    // With a cacheSize of 0 the toast is shown and nothing is cleared; with any
                    // other value clearAll runs, the size is read again and the subtitle updated.
                    // A later click after a clear that reads 0 then lands in this branch.
                    if (this.cacheSize == 0) {
                        Toast.makeText(this, "\u5e94\u7528\u65e0\u7f13\u5b58", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CacheManager.companion.clearAll(this);
                    // Reading the size again after clearAll keeps cacheSize and the subtitle in
                    // step with what is left.
                    this.cacheSize = CacheManager.companion.getCacheSize(this);
                    ((ItemWithoutAccessibityView) this.findCachedView(R.id.user_center_setting_cache_clear_itemview)).setSubtitle(CommonUtils.formatFileSize(this.cacheSize));
                } else {
                    final ItemWithoutSubtitleView user_center_setting_about_itemview = (ItemWithoutSubtitleView) this.findCachedView(R.id.user_center_setting_about_itemview);
                    if (Intrinsics.areEqual(v, user_center_setting_about_itemview)) {
                        final Intent intent = new Intent();
                        intent.setClass(this, UserCenterSettingAboutActivity.class);
                        this.startActivity(intent);
                    } else {
                        final TextView user_center_setting_logout_textview = (TextView) this.findCachedView(R.id.user_center_setting_logout_textview);
                        if (Intrinsics.areEqual(v, user_center_setting_logout_textview)) {
                            // The request runs asynchronously, so nothing on screen changes until
                            // its callback runs.
                            this.logout();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_center_setting);
        this.initViews();
    }
}
