/*
 * Feeds raw reply bodies straight to ResponseCallback.parse through Recorder, which keeps the last
 * success model and code or the last error message, and checks which callback each body reaches.
 * The cases show that a String callback gets the whole body only on code 200, and that model
 * callbacks need an object in data on any 2xx code. Other codes, a missing or null data, and an
 * empty body all reach onError. Code 403 also clears the saved login and starts the login screen.
 */
package com.dorronex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorronex.business.account.AccountLoginActivity;
import com.dorronex.business.account.model.SmsCodeModel;
import com.dorronex.business.account.model.UserTokenModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reply rules every job rests on: ResponseCallback.parse. */
@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {

    /**
     * Package-private so HttpClientTest can pass it as a callback; its fields stay null or zero
     * until the matching callback runs.
     */
    static class Recorder<T> extends ResponseCallback<T> {
        T model;
        int code;
        String error;

        Recorder(Class<T> type) {
            super(type);
        }

        @Override
        public void onError(String message) {
            error = message;
        }

        @Override
        public void onSuccess(T model, int code) {
            this.model = model;
            this.code = code;
        }
    }

    @Test
    public void rawStringSucceedsOnlyOnCode200() {
        Recorder<String> ok = new Recorder<>(String.class);
        ok.parse("{\"code\":200,\"msg\":\"ok\",\"data\":null}");
        // For a String callback the model is the whole reply text, not its data field.
        assertEquals("{\"code\":200,\"msg\":\"ok\",\"data\":null}", ok.model);

        Recorder<String> other = new Recorder<>(String.class);
        // Code 201 is a failure for a String callback, although a model callback accepts 202
        // below.
        other.parse("{\"code\":201,\"msg\":\"不行\",\"data\":{}}");
        assertNull(other.model);
        assertEquals("不行", other.error);
    }

    @Test
    public void modelNeedsAnObjectInDataOn2xx() {
        Recorder<SmsCodeModel> ok = new Recorder<>(SmsCodeModel.class);
        ok.parse("{\"code\":202,\"msg\":\"\",\"data\":{\"code\":\"1234\"}}");
        assertEquals("1234", ok.model.getCode());
        // The reply's own code reaches onSuccess unchanged.
        assertEquals(202, ok.code);

        Recorder<SmsCodeModel> noData = new Recorder<>(SmsCodeModel.class);
        noData.parse("{\"code\":200,\"msg\":\"无数据\",\"data\":null}");
        assertNull(noData.model);
        assertEquals("无数据", noData.error);
    }

    @Test
    public void successWithNoDataFieldReachesOnError() {
        Recorder<SmsCodeModel> noField = new Recorder<>(SmsCodeModel.class);
        noField.parse("{\"code\":200,\"msg\":\"无数据\"}");
        assertNull(noField.model);
        assertEquals("无数据", noField.error);
    }

    @Test
    public void refusalAndEmptyBodyReachOnError() {
        Recorder<SmsCodeModel> refused = new Recorder<>(SmsCodeModel.class);
        refused.parse("{\"code\":500,\"msg\":\"服务器错误\",\"data\":{}}");
        assertEquals("服务器错误", refused.error);

        Recorder<SmsCodeModel> empty = new Recorder<>(SmsCodeModel.class);
        // An empty body gives the fixed network-failure message, since there is no msg to pass on.
        empty.parse("");
        assertEquals("网络失败", empty.error);
    }

    @Test
    public void code403ClearsTheLoginAndOpensTheLoginScreen() {
        UserTokenModel.Companion.save(new UserTokenModel("t", 7, "user"));
        Recorder<SmsCodeModel> expired = new Recorder<>(SmsCodeModel.class);
        expired.parse("{\"code\":403,\"msg\":\"\",\"data\":{}}");

        assertEquals("授权过期", expired.error);
        assertFalse(UserTokenModel.Companion.isLogin());
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started activities on the application's shadow, so the login screen
        // is read from there.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
