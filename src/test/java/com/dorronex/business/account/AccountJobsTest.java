package com.dorronex.business.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.TextView;

import com.dorronex.AppRun;
import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.account.model.UserTokenModel;
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.config.AppConfig;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J2 log in with an SMS code, J3 log in with WeChat and bind a phone number. */
public class AccountJobsTest extends AppRun {

    /** From the launcher to the home screen, then the avatar opens the login screen for a guest. */
    private Activity loginScreen() {
        launch();
        passTime(1000);
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.main_navigation_user_imageview).performClick();
        return next();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void logInWithPhoneNumberAndSmsCode() {
        Activity login = loginScreen();
        type(login, R.id.account_phone_number_edittext, "13700137000");
        login.findViewById(R.id.smscode_send_button).performClick();
        waitFor(() -> server.smsCode("13700137000") != null);

        type(login, R.id.account_smscode_edittext, "0000".equals(server.smsCode("13700137000")) ? "1111" : "0000");
        login.findViewById(R.id.login_button).performClick();
        settle();
        assertFalse(UserTokenModel.Companion.isLogin());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        type(login, R.id.account_smscode_edittext, server.smsCode("13700137000"));
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        assertTrue(UserTokenModel.Companion.isLogin());
        assertEquals("13700137000", User.instance.getPhoneNumber());
    }

    @Test
    public void sendCodeChecksTheNumberAndLoginWaitsForBothFields() {
        Activity login = loginScreen();
        login.findViewById(R.id.smscode_send_button).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.account_phone_number_edittext, "1380013");
        login.findViewById(R.id.smscode_send_button).performClick();
        assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());

        type(login, R.id.account_smscode_edittext, "1234");
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        type(login, R.id.account_phone_number_edittext, "13800138000");
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        type(login, R.id.account_smscode_edittext, "123");
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
    }

    /** The WeChat app: installed on the device, and its answer to the auth request delivered as it delivers it. */
    private Activity weChatAnswers(Activity login, String authCode) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        login.findViewById(R.id.weixin_login_view).performClick();
        shadowOf(app).clearNextStartedActivities();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = authCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + AppConfig.Companion.getWeiXinAppId();
        MMessageActV2.send(app, args);
        Intent delivered = shadowOf(app).getNextStartedActivity();
        delivered.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return start(delivered);
    }

    @Test
    public void boundWeChatAccountLogsIn() {
        Activity login = loginScreen();
        server.wechatCode("auth-bound", "o-seed-1001");
        weChatAnswers(login, "auth-bound");
        waitFor(login::isFinishing);
        assertEquals(SEED_PHONE, User.instance.getPhoneNumber());
    }

    @Test
    public void unboundWeChatAccountBindsAPhoneNumberInTwoSteps() {
        Activity login = loginScreen();
        server.wechatCode("auth-new", "o-new-7");
        weChatAnswers(login, "auth-new");

        Activity bindPhone = next();
        assertTrue(bindPhone instanceof AccountBindPhoneNumberActivity);
        type(bindPhone, R.id.phone_number_edittext, "13600136000");
        assertEquals("0", ((TextView) bindPhone.findViewById(R.id.phonne_number_10_textview)).getText().toString());

        Activity bindCode = next();
        assertTrue(bindCode instanceof AccountBindSmsCodeActivity);
        type(bindCode, R.id.sms_code_edittext, server.smsCode("13600136000"));
        waitFor(() -> User.instance != null && "13600136000".equals(User.instance.getPhoneNumber()));
        assertTrue(next() instanceof MainActivity);

        server.wechatCode("auth-again", "o-new-7");
        UserTokenModel.Companion.clear();
        weChatAnswers(loginScreen(), "auth-again");
        waitFor(() -> UserTokenModel.Companion.isLogin());
    }

    /** WeChat's public signing certificate, which the WeChat SDK checks before it talks to the app. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
}
