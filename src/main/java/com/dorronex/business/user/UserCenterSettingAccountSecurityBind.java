/*
 * Shows the binding screen: the title and, in the WeChat item, the WeChat name from the shared
 * User, read once in initViews when the activity is created. Only the back arrow is wired to
 * onClick, which finishes the activity.
 */
package com.dorronex.business.user;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.config.BaseActivity;
import com.dorronex.widget.item.ItemWithoutAccessibityView;

import java.util.HashMap;

public final class UserCenterSettingAccountSecurityBind extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the first findCachedView call; a view that is not found is stored as null and
     * looked up again next time.
     */
    private HashMap viewCache;

    // Looks up views by id once and caches them.
    @Override
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final void initViews() {
        ((ImageView) findCachedView(R.id.navigation_back_imageview)).setOnClickListener(this);
        TextView navigation_title_textview = (TextView) findCachedView(R.id.navigation_title_textview);
        navigation_title_textview.setText("账户与安全");
        ItemWithoutAccessibityView user_center_setting_account_security_bind_wechat_itemview = (ItemWithoutAccessibityView) findCachedView(R.id.user_center_setting_account_security_bind_wechat_itemview);
        // Read only at creation, so a name that changes later shows only once the screen is
        // created again; a null name becomes an empty subtitle.
        String wechatName = User.Companion.getInstance().getWechatName();
        user_center_setting_account_security_bind_wechat_itemview.setSubtitle(wechatName == null ? "" : wechatName);
    }

    @Override
    public void onClick(View v) {
        final ImageView navigation_back_imageview = (ImageView) this.findCachedView(R.id.navigation_back_imageview);
        // The WeChat item never gets this listener, so the back arrow is the only view that
        // reaches here.
        if (Intrinsics.areEqual(v, navigation_back_imageview)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_center_setting_account_security_bind);
        this.initViews();
    }
}
