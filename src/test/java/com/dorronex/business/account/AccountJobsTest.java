/*
 * Drives the login screen as a guest would, against the stub backend held in server. It covers an
 * SMS code login that first fails with a wrong code, the checks on the phone number and code
 * fields, and the agreement gate on both ways of logging in. It also covers WeChat login for an
 * account the server already knows and for a new one that must bind a phone number. Each test
 * reaches the login screen through loginScreen. The WeChat tests make the server map an auth code
 * to an openid before weChatAnswers hands that code to the app, and success is read from
 * UserTokenModel.Companion.isLogin and User.instance.
 */
package com.dorronex.business.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
        home().findViewById(R.id.main_navigation_user_imageview).performClick();
        return next();
    }

    /**
     * Replaces the whole text of a TextView on the given screen, and the tests use it on edit
     * texts, so the field's text watchers fire as they would for typing.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void logInWithPhoneNumberAndSmsCode() {
        Activity login = loginScreen();
        type(login, R.id.account_phone_number_edittext, "13700137000");
        login.findViewById(R.id.smscode_send_button).performClick();
        // The server records the code it sent for each number, so polling until it is non-null
        // waits for the send request to reach the server.
        waitFor(() -> server.smsCode("13700137000") != null);

        // Picks a code sure to be wrong: if the server sent 0000 the test types 1111, otherwise it
        // types 0000, and the login is then refused with some toast.
        type(login, R.id.account_smscode_edittext, "0000".equals(server.smsCode("13700137000")) ? "1111" : "0000");
        login.findViewById(R.id.login_button).performClick();
        settle();
        assertFalse(UserTokenModel.Companion.isLogin());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        // With the real code the login screen finishes, and both the saved token and User.instance
        // show the number.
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
        // A seven-digit number is refused on send with a different toast than the empty field got.
        type(login, R.id.account_phone_number_edittext, "1380013");
        login.findViewById(R.id.smscode_send_button).performClick();
        assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());

        // The login button turns on only when both fields look complete: a four-digit code with no
        // number keeps it off, an eleven-digit number turns it on, and cutting the code to three
        // digits turns it off again.
        type(login, R.id.account_smscode_edittext, "1234");
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        type(login, R.id.account_phone_number_edittext, "13800138000");
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        type(login, R.id.account_smscode_edittext, "123");
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void neitherWayOfLoggingInGoesOnWithoutTheAgreement() {
        Activity login = loginScreen();
        // This click leaves the agreement unaccepted, so the SMS login below is refused with the
        // agreement toast even with the right code.
        login.findViewById(R.id.agreement_button).performClick();
        type(login, R.id.account_phone_number_edittext, "13700137000");
        login.findViewById(R.id.smscode_send_button).performClick();
        waitFor(() -> server.smsCode("13700137000") != null);
        type(login, R.id.account_smscode_edittext, server.smsCode("13700137000"));
        login.findViewById(R.id.login_button).performClick();
        settle();
        assertFalse(UserTokenModel.Companion.isLogin());
        assertEquals("请先同意用户协议和停车公约", ShadowToast.getTextOfLatestToast());

        installWeChat();
        // Activities started so far are dropped, so a null next one shows that the WeChat click
        // launched nothing.
        shadowOf(app).clearNextStartedActivities();
        login.findViewById(R.id.weixin_login_view).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The WeChat app: installed on the device, and its answer to the auth request delivered as it delivers it. */
    private Activity weChatAnswers(Activity login, String authCode) {
        installWeChat();
        login.findViewById(R.id.weixin_login_view).performClick();
        // Clears the request the click started, so the next started activity read below is the one
        // MMessageActV2.send produces.
        shadowOf(app).clearNextStartedActivities();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = authCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // The response names the app id taken from AppConfig.
        args.content = "weixin://sendresp?appid=" + AppConfig.Companion.getWeiXinAppId();
        MMessageActV2.send(app, args);
        // The intent is captured rather than run, given the wx_token_key extra, and then started
        // by the test, which returns the screen it opened.
        Intent delivered = shadowOf(app).getNextStartedActivity();
        delivered.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return start(delivered);
    }

    @Test
    public void boundWeChatAccountLogsIn() {
        Activity login = loginScreen();
        // The assertion below shows that the server ties o-seed-1001 to the seed user, so this
        // login ends with SEED_PHONE.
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

        // An openid the server does not know opens the bind-number screen instead of finishing the
        // login.
        Activity bindPhone = next();
        assertTrue(bindPhone instanceof AccountBindPhoneNumberActivity);
        type(bindPhone, R.id.phone_number_edittext, "13600136000");
        // Typing all eleven digits shows the last one, 0, in phonne_number_10_textview, and the
        // code screen follows without any click.
        assertEquals("0", ((TextView) bindPhone.findViewById(R.id.phonne_number_10_textview)).getText().toString());

        Activity bindCode = next();
        assertTrue(bindCode instanceof AccountBindSmsCodeActivity);
        // Entering the code alone finishes the bind and the login; the test waits until
        // User.instance carries the new number, then expects the home screen.
        type(bindCode, R.id.sms_code_edittext, server.smsCode("13600136000"));
        waitFor(() -> User.instance != null && "13600136000".equals(User.instance.getPhoneNumber()));
        assertTrue(next() instanceof MainActivity);

        // A fresh auth code for the same openid, after the saved login is cleared, logs straight
        // in, which shows that the server kept the bind.
        server.wechatCode("auth-again", "o-new-7");
        UserTokenModel.Companion.clear();
        weChatAnswers(loginScreen(), "auth-again");
        waitFor(() -> UserTokenModel.Companion.isLogin());
    }
}
