/*
 * An activity that receives WeChat SDK callbacks: onCreate hands its launching intent to the
 * shared IWXAPI from WxApiHolder, which calls back onReq or onResp. Every request or response
 * finishes the activity at once. Only a successful SendAuth response passes its authorization code
 * to the static callback stored through Companion.register or setCallback. WxApiHolder must be
 * registered before this activity starts, and the callback must be set before login is sent.
 */
package com.dorronex.wxapi;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.View;

import com.dorronex.config.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

public final class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private HashMap viewCache;
    public static final Companion Companion = new Companion(null);
    /**
     * This is static so that it outlives each new activity instance the SDK launches. It keeps
     * whatever was registered last, because nothing here clears it.
     */
    private static AuthCodeCallback pendingCallback;

    public static final void setCallback(AuthCodeCallback pendingCallback) {
        WXEntryActivity.pendingCallback = pendingCallback;
    }

    /**
     * A null result from findViewById is cached too, but get then returns null again, so missing
     * views are looked up anew on every call.
     */
    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getApi throws an uninitialized-property exception if WxApiHolder.companion.register has
        // not run yet.
        WxApiHolder.companion.getApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
        // Responses other than SendAuth.Resp, such as share results, are set to null here and so
        // are ignored below.
        if (!(resp instanceof SendAuth.Resp)) {
            resp = null;
        }
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        // A cancelled or denied login carries an error code and no code, and is dropped too.
        if (authResp != null && authResp.errCode == BaseResp.ErrCode.ERR_OK) {
            AuthCodeCallback authCodeCallback = pendingCallback;
            if (authCodeCallback != null) {
                String code = authResp.code;
                Intrinsics.checkExpressionValueIsNotNull(code, "it.code");
                authCodeCallback.onAuthCode(code);
            }
        }
    }

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void register(AuthCodeCallback authCodeCallback) {
            WXEntryActivity.setCallback(authCodeCallback);
        }
    }

    public interface AuthCodeCallback {
        void onAuthCode(String authCode);
    }
}
