/*
 * Holds the process-wide IWXAPI and builds the WeChat SDK requests for login, web-page sharing and
 * payment. register has to run first: it creates the API with the configured app id and registers
 * that app. Until then getApi throws, because api is still null. Each request method fills one SDK
 * request object and sends it through getApi. Login results come back to WXEntryActivity.onResp.
 */
package com.dorronex.wxapi;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorronex.R;
import com.dorronex.business.main.model.ShareInformationModel;
import com.dorronex.config.AppConfig;
import com.dorronex.config.BaseApplication;
import com.dorronex.pay.PayWeiXinSettingModel;
import com.dorronex.webview.WebViewActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WxApiHolder {
    /**
     * The field is public, so code can assign it directly as well as through setApi.
     */
    public static IWXAPI api;
    public static final Companion companion = new Companion(null);

    public static final IWXAPI getApi() {
        IWXAPI iwxapi = api;
        if (iwxapi == null) {
            Intrinsics.throwUninitializedPropertyAccessException("api");
        }
        return iwxapi;
    }

    public static final void setApi(IWXAPI iwxapi) {
        api = iwxapi;
    }

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final IWXAPI getApi() {
            return WxApiHolder.getApi();
        }

        public final void register(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // The third argument, true, asks the SDK to check the app signature when it creates
            // the API.
            setApi(WXAPIFactory.createWXAPI(context, AppConfig.Companion.getWeiXinAppId(), true));
            getApi().registerApp(AppConfig.Companion.getWeiXinAppId());
        }

        public final void shareWebPage(WebViewActivity.ShareType shareType, ShareInformationModel shareInformationModel) {
            Intrinsics.checkParameterIsNotNull(shareType, "shareType");
            Intrinsics.checkParameterIsNotNull(shareInformationModel, "shareInformation");
            WXWebpageObject wXWebpageObject = new WXWebpageObject();
            // The model's URL is added to a fixed host prefix, so getWebPageUrl has to return a
            // path that starts with "/" for the link to be well formed.
            wXWebpageObject.webpageUrl = "http://www.share-host.example:8000" + shareInformationModel.getWebPageUrl();
            WXMediaMessage wXMediaMessage = new WXMediaMessage(wXWebpageObject);
            wXMediaMessage.title = shareInformationModel.getTitle();
            wXMediaMessage.description = shareInformationModel.getDescription();
            Context context = BaseApplication.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "BaseApplication.getContext()");
            Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            // The launcher icon is scaled to a 150×150 thumbnail, and the filter flag is false, so
            // scaling uses nearest-neighbour sampling.
            wXMediaMessage.setThumbImage(Bitmap.createScaledBitmap(decodeResource, 150, 150, false));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = wXMediaMessage;
            // TIMELINE posts to the user's public feed. Every other ShareType value sends to a
            // chat session.
            req.scene = shareType == WebViewActivity.ShareType.TIMELINE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            getApi().sendReq(req);
        }

        /**
         * Each PayReq field except appId and packageValue comes from the server-prepared setting
         * model. The sign must have been computed over exactly these values, so no field may be
         * changed here on its own.
         */
        public final void pay(double totalCost, int rechargeId, PayWeiXinSettingModel payWeiXinSettingModel) {
            Intrinsics.checkParameterIsNotNull(payWeiXinSettingModel, "settingModel");
            PayReq payReq = new PayReq();
            payReq.appId = AppConfig.Companion.getWeiXinAppId();
            payReq.packageValue = "Sign=WXPay";
            payReq.partnerId = payWeiXinSettingModel.getPartnerId();
            payReq.prepayId = payWeiXinSettingModel.getPrePayId();
            payReq.nonceStr = payWeiXinSettingModel.getNonceStr();
            payReq.timeStamp = payWeiXinSettingModel.getTimestampStr();
            payReq.sign = payWeiXinSettingModel.getSign();
            getApi().sendReq(payReq);
        }

        public final void setApi(IWXAPI iWXAPI) {
            Intrinsics.checkParameterIsNotNull(iWXAPI, "<set-?>");
            WxApiHolder.setApi(iWXAPI);
        }

        public final void login() {
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks for access to the user's profile. The state value
            // comes back unchanged in the SendAuth response.
            req.scope = "snsapi_userinfo";
            req.state = "sampleapp";
            getApi().sendReq(req);
        }
    }
}
