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

/**
 * Bindings screen. It shows the wechat name of the shared User, read once when the views are
 * built.
 */
public final class UserCenterSettingAccountSecurityBind extends BaseActivity implements View.OnClickListener {

    private HashMap _$_findViewCache;

    // Looks up views by id once and caches them.
    @Override
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Values come from the shared User at creation and are not refreshed on resume. Changes made
     * elsewhere appear only after this screen is recreated.
     */
    public final void initViews() {
        ((ImageView) _$_findCachedViewById(R.id.navigation_back_imageview)).setOnClickListener(this);
        TextView navigation_title_textview = (TextView) _$_findCachedViewById(R.id.navigation_title_textview);
        navigation_title_textview.setText("账户与安全");
        ItemWithoutAccessibityView user_center_setting_account_security_bind_wechat_itemview = (ItemWithoutAccessibityView) _$_findCachedViewById(R.id.user_center_setting_account_security_bind_wechat_itemview);
        String wechatName = User.Companion.getInstance().getWechatName();
        // A null name becomes an empty subtitle, so setSubtitle never receives null.
        user_center_setting_account_security_bind_wechat_itemview.setSubtitle(wechatName == null ? "" : wechatName);
    }

    /**
     * Only the back arrow is given this listener, so the check matches every click that reaches
     * here.
     */
    @Override
    public void onClick(View v) {
        final ImageView navigation_back_imageview = (ImageView) this._$_findCachedViewById(R.id.navigation_back_imageview);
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
