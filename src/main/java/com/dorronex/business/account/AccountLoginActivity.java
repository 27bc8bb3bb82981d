/*
 * Drives the login screen, where a user signs in either with a phone number plus a four-digit SMS
 * code or through WeChat authorization, then loads the user profile and closes. Both paths post to
 * the HTTP client, save the returned token, and then call loadCurrentUser, which reads the access
 * id from that saved token, so saving must come first. Text watchers, focus changes and keyboard
 * visibility feed four value animators that move, shrink and recolor the field labels, all sharing
 * one view cache and the keyboardVisible flag. The send button drives a 60-second countdown that
 * re-enables it when done.
 */
package com.dorronex.business.account;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.business.account.model.SmsCodeModel;
import com.dorronex.business.account.model.User;
import com.dorronex.business.account.model.UserTokenModel;
import com.dorronex.business.account.model.WeiXinAuthModel;
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.util.HexUtil;
import com.dorronex.util.KeyboardVisibilityListener;
import com.dorronex.util.DisplayHelper;
import com.dorronex.webview.WebViewActivity;
import com.dorronex.wxapi.WXEntryActivity;
import com.dorronex.wxapi.WxApiHolder;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Acts as its own listener for animators, text, clicks, focus, keyboard visibility and WeChat auth
 * codes, so each callback branches on which view or animator invoked it.
 */
public final class AccountLoginActivity extends BaseActivity implements ValueAnimator.AnimatorUpdateListener, TextWatcher, View.OnClickListener, View.OnFocusChangeListener, KeyboardVisibilityListener.KeyboardCallback, WXEntryActivity.AuthCodeCallback {

    /**
     * Updated by the keyboard callbacks and read by onFocusChange, which does nothing while the
     * keyboard is hidden.
     */
    private HttpClient apiClient;
    private DisplayHelper screenUtil;
    private boolean keyboardVisible;

    private ValueAnimator phoneNumberAnimatorLargeToSmall;
    private ValueAnimator phoneNumberAnimatorSmallToLarge;
    private ValueAnimator smscodeAnimatorLargeToSmall;
    private ValueAnimator smscodeAnimatorSmallToLarge;

    /**
     * Created lazily by findCachedView, keyed by view id.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Stays null until the first send; onDestroy checks for that.
     */
    private SmsCountDownTimer smsCountDownTimer;

    public AccountLoginActivity() {
        // The shared HttpClient singleton is taken at construction, before onCreate runs.
        apiClient = HttpClient.getInstance();
    }

    private void login(String phoneNumber, String smsCode) {
        HashMap<String, Object> params = MapsKt.hashMapOf(TuplesKt.to("phoneNumber", phoneNumber),
                TuplesKt.to("code", smsCode));
        // On a non-null token the token is saved before loadCurrentUser, because the profile
        // request builds its path from the saved access id; a null body does nothing and leaves
        // the screen open.
        apiClient.post("/login", params, new ResponseCallback<UserTokenModel>(UserTokenModel.class) {

            @Override
            public void onSuccess(UserTokenModel data, int httpCode) {
                if (data != null) {
                    UserTokenModel.Companion.save(data);
                    loadCurrentUser();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(AccountLoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestSmsCode(String phoneNumber) {
        HashMap<String, Object> params = MapsKt.hashMapOf(TuplesKt.to("phoneNumber", phoneNumber));
        // The result goes to SmsCodeCallback, whose success and error handlers are empty, so this
        // screen never learns whether the code was sent.
        apiClient.post("/login/verifyCodes", params, new SmsCodeCallback(SmsCodeModel.class));
    }

    private final void weChatLogin(String code) {
        HashMap<String, Object> params = MapsKt.hashMapOf(TuplesKt.to("code", code));
        apiClient.post("/weChat/login", params, new ResponseCallback<WeiXinAuthModel>(WeiXinAuthModel.class) {

            @Override
            public void onSuccess(WeiXinAuthModel data, int httpCode) {
                // Only HTTP 200 counts as a completed login; any other success status means the
                // WeChat account has no phone yet, so the returned openId is handed to the
                // bind-phone screen instead.
                if (httpCode == 200) {
                    UserTokenModel.Companion.save(data);
                    loadCurrentUser();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(AccountLoginActivity.this, AccountBindPhoneNumberActivity.class);
                    intent.putExtra("openId", data.getOpenId());
                    AccountLoginActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(AccountLoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAuthCode(String authCode) {
        weChatLogin(authCode);
    }

    /**
     * Inner class so it can reach the activity's view cache; it reads the send button through
     * findCachedView on every tick.
     */
    final class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            ((Button) findCachedView(R.id.smscode_send_button)).setTextColor(ContextCompat.getColor(AccountLoginActivity.this, R.color.color_ff7777));
            ((Button) findCachedView(R.id.smscode_send_button)).setText("发送动态码");
            ((Button) findCachedView(R.id.smscode_send_button)).setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ((Button) findCachedView(R.id.smscode_send_button)).setTextColor(ContextCompat.getColor(AccountLoginActivity.this, R.color.color_16c15e));
            ((Button) findCachedView(R.id.smscode_send_button)).setText("" + (millisUntilFinished / 1000) + "s");
            ((Button) findCachedView(R.id.smscode_send_button)).setEnabled(false);
        }
    }

    private void startSmsCountdown() {
        // Sixty seconds in one-second ticks; each click makes a new timer and overwrites the
        // field.
        smsCountDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
        smsCountDownTimer.start();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The length filters set in initViews cap input at 11 and 4 characters, so the button is
        // enabled only when both fields are full.
        String phone = ((EditText) findCachedView(R.id.account_phone_number_edittext)).getText().toString();
        String sms = ((EditText) findCachedView(R.id.account_smscode_edittext)).getText().toString();
        ((Button) findCachedView(R.id.login_button)).setEnabled(phone.length() == 11 && sms.length() == 4);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Looks up a view by id and caches it for later calls.
    @Override
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final void initViews() {
        // Passing this as the callback is what makes onKeyboardShown and onKeyboardHidden fire.
        new KeyboardVisibilityListener(this, this);
        findCachedView(R.id.close_imageview).setOnClickListener(this);

        ((EditText) findCachedView(R.id.account_phone_number_edittext)).setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(11)});
        findCachedView(R.id.account_phone_number_edittext).setOnFocusChangeListener(this);
        ((EditText) findCachedView(R.id.account_phone_number_edittext)).addTextChangedListener(this);

        ((EditText) findCachedView(R.id.account_smscode_edittext)).setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(4)});
        ((EditText) findCachedView(R.id.account_smscode_edittext)).addTextChangedListener(this);

        // The agreement starts accepted; the SMS and WeChat login paths both require it to stay
        // selected.
        findCachedView(R.id.agreement_button).setSelected(true);

        findCachedView(R.id.agreement_button).setOnClickListener(this);
        findCachedView(R.id.agreement_user).setOnClickListener(this);
        findCachedView(R.id.agreement_park).setOnClickListener(this);
        findCachedView(R.id.smscode_send_button).setOnClickListener(this);
        findCachedView(R.id.weixin_login_view).setOnClickListener(this);
        // onClick tells these apart by comparing the clicked view against the cached instances.
        findCachedView(R.id.login_button).setOnClickListener(this);
    }

    public final void initAnimators() {
        // Each pair runs the factor between 0 (large, resting label) and -1 (small, raised label)
        // over 250 ms; onAnimationUpdate maps the factor to size, color and offset.
        phoneNumberAnimatorLargeToSmall = ValueAnimator.ofFloat(0, -1);
        phoneNumberAnimatorLargeToSmall.setDuration(250);
        phoneNumberAnimatorLargeToSmall.addUpdateListener(this);

        phoneNumberAnimatorSmallToLarge = ValueAnimator.ofFloat(-1, 0);
        phoneNumberAnimatorSmallToLarge.setDuration(250);
        phoneNumberAnimatorSmallToLarge.addUpdateListener(this);

        smscodeAnimatorLargeToSmall = ValueAnimator.ofFloat(0, -1);
        smscodeAnimatorLargeToSmall.setDuration(250);
        smscodeAnimatorLargeToSmall.addUpdateListener(this);

        smscodeAnimatorSmallToLarge = ValueAnimator.ofFloat(-1, 0);
        smscodeAnimatorSmallToLarge.setDuration(250);
        smscodeAnimatorSmallToLarge.addUpdateListener(this);
    }

    public final void loadCurrentUser() {
        // Depends on a token already saved by login or weChatLogin; errors are silently ignored
        // and the screen stays open.
        apiClient.get("/user/" + UserTokenModel.Companion.accessId(), new ResponseCallback<User>(User.class) {

            @Override
            public void onSuccess(User data, int httpCode) {
                if (data != null) {
                    User.Companion.setInstance(data);
                    // Closing the activity is the only visible sign of a completed login.
                    AccountLoginActivity.this.finish();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    public void onKeyboardShown() {
        keyboardVisible = true;
        // Only the focused field's label moves, and only while that field is empty; if the phone
        // field is focused the SMS branch is not checked.
        if (findCachedView(R.id.account_phone_number_edittext).isFocused() && ((EditText) findCachedView(R.id.account_phone_number_edittext)).getText().length() == 0) {
            ((TextView) findCachedView(R.id.phone_number_textview)).setTextColor(ContextCompat.getColor(this, R.color.color_1a1a1a));
            phoneNumberAnimatorLargeToSmall.start();
        } else if (findCachedView(R.id.account_smscode_edittext).isFocused() && ((EditText) findCachedView(R.id.account_smscode_edittext)).getText().length() == 0) {
            smscodeAnimatorLargeToSmall.start();
        }
    }

    @Override
    public void onKeyboardHidden() {
        keyboardVisible = false;
        if (findCachedView(R.id.account_phone_number_edittext).isFocused() && ((EditText) findCachedView(R.id.account_phone_number_edittext)).getText().length() == 0) {
            phoneNumberAnimatorSmallToLarge.start();
        } else if (findCachedView(R.id.account_smscode_edittext).isFocused() && ((EditText) findCachedView(R.id.account_smscode_edittext)).getText().length() == 0) {
            smscodeAnimatorSmallToLarge.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Reads the animated value through its string form, giving a float between 0 and -1.
        float factor = Float.parseFloat(valueAnimator.getAnimatedValue().toString());

        // Either phone-number animator updates the phone label; every other animator is treated as
        // an SMS one.
        if (valueAnimator == phoneNumberAnimatorLargeToSmall || valueAnimator == phoneNumberAnimatorSmallToLarge) {
            ((TextView) findCachedView(R.id.phone_number_textview)).setTextSize(16 + 4 * factor);
            // Shade runs from 204 at factor 0 to 26 at factor -1 and is used for all three color
            // channels, so the label darkens as it shrinks; at factor -0.5 it is 115.
            int shade = (int) (204 + 178 * factor);
            String toHexColor = "#" + HexUtil.toHex(shade) + HexUtil.toHex(shade) + HexUtil.toHex(shade);
            ((TextView) findCachedView(R.id.phone_number_textview)).setTextColor(Color.parseColor(toHexColor));
            // Both shifts scale with the factor: the label rises by up to 12 dp while the send
            // button drops by up to 8 dp.
            findCachedView(R.id.phone_number_textview).setTranslationY(screenUtil.dpToPx(12) * factor);
            findCachedView(R.id.smscode_send_button).setTranslationY(screenUtil.dpToPx(-8) * factor);

            // Exact comparisons work because the animator ends exactly on its endpoint values, so
            // the cursor shows once the label is fully raised and hides once it is back at rest.
            if (factor == -1f) {
                ((EditText) findCachedView(R.id.account_phone_number_edittext)).setCursorVisible(true);
            } else if (factor == 0f) {
                ((EditText) findCachedView(R.id.account_phone_number_edittext)).setCursorVisible(false);
            }

        } else {
            ((TextView) findCachedView(R.id.smscode_textview)).setTextSize(16 + 4 * factor);
            // Same mapping as for the phone label, but the SMS branch moves only its label and
            // leaves the send button in place.
            int shade = (int) (204 + 178 * factor);
            String toHexColor = "#" + HexUtil.toHex(shade) + HexUtil.toHex(shade) + HexUtil.toHex(shade);
            ((TextView) findCachedView(R.id.smscode_textview)).setTextColor(Color.parseColor(toHexColor));
            findCachedView(R.id.smscode_textview).setTranslationY(screenUtil.dpToPx(12) * factor);

            if (factor == -1f) {
                ((EditText) findCachedView(R.id.account_smscode_edittext)).setCursorVisible(true);
            } else if (factor == 0f) {
                ((EditText) findCachedView(R.id.account_smscode_edittext)).setCursorVisible(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == findCachedView(R.id.close_imageview)) {
            Intent intent = new Intent();
            // MainActivity is told to treat this as a logout; this screen itself is not finished
            // here.
            intent.putExtra("type", "logout");
            intent.setClass(AccountLoginActivity.this, MainActivity.class);
            this.startActivity(intent);
        } else if (view == findCachedView(R.id.agreement_button)) {
            // Toggling this selection is what allows or blocks both login paths below.
            findCachedView(R.id.agreement_button).setSelected(!findCachedView(R.id.agreement_button).isSelected());
        } else if (view == findCachedView(R.id.agreement_user)) {
            Intent intent = new Intent();
            intent.setClass(AccountLoginActivity.this, WebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", "/protocol/userAgreement.html");
            this.startActivity(intent);
        } else if (view == findCachedView(R.id.agreement_park)) {
            Intent intent = new Intent();
            intent.setClass(AccountLoginActivity.this, WebViewActivity.class);
            intent.putExtra("title", "停车公约");
            intent.putExtra("url", "/protocol/parkingConvention.html");
            this.startActivity(intent);
        } else if (view == findCachedView(R.id.smscode_send_button)) {
            String phoneNumber = ((EditText) findCachedView(R.id.account_phone_number_edittext)).getText().toString();
            if(phoneNumber.length() == 0) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else if (phoneNumber.length() >= 11) {
                startSmsCountdown();
                requestSmsCode(phoneNumber);
            } else {
                Toast.makeText(this, "手机号错误", Toast.LENGTH_SHORT).show();
            }
        } else if (view == findCachedView(R.id.weixin_login_view)) {
            // The agreement check comes before the install check, so with both failing only the
            // agreement message appears.
            if (!findCachedView(R.id.agreement_button).isSelected()) {
                Toast.makeText(this, "请先同意用户协议和停车公约", Toast.LENGTH_SHORT).show();
            } else if (WxApiHolder.companion.getApi().isWXAppInstalled()) {
                // Registration must come before login so the returned auth code reaches
                // onAuthCode.
                WXEntryActivity.Companion.register(this);
                WxApiHolder.companion.login();
            } else {
                Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            }
        } else if (view == findCachedView(R.id.login_button)) {
            String phoneNumber = ((EditText) findCachedView(R.id.account_phone_number_edittext)).getText().toString();
            String smsCode = ((EditText) findCachedView(R.id.account_smscode_edittext)).getText().toString();
            // Either way of logging in needs the agreement selected.
            if (!findCachedView(R.id.agreement_button).isSelected()) {
                Toast.makeText(this, "请先同意用户协议和停车公约", Toast.LENGTH_SHORT).show();
                return;
            }
            login(phoneNumber, smsCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every cached lookup goes through
        // findViewById.
        setContentView(R.layout.activity_login);
        // onAnimationUpdate needs this helper for its dp conversions.
        screenUtil = DisplayHelper.getInstance(this);
        initViews();
        initAnimators();
    }

    @Override
    protected void onDestroy() {
        // A countdown still running when the screen goes is stopped with it.
        if (smsCountDownTimer != null) {
            smsCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus moves made with the keyboard hidden are left to the keyboard callbacks.
        if (!keyboardVisible) {
            return;
        }
        // Only the phone field registers this listener, so gaining focus means the phone field got
        // it: each empty label is animated, the phone label in one direction and the SMS label in
        // the other, and losing focus reverses both.
        if (hasFocus) {
            if (((EditText) findCachedView(R.id.account_phone_number_edittext)).getText().length() == 0) {
                phoneNumberAnimatorLargeToSmall.start();
            }
            if (((EditText) findCachedView(R.id.account_smscode_edittext)).getText().length() == 0) {
                smscodeAnimatorSmallToLarge.start();
            }
        } else {
            if (((EditText) findCachedView(R.id.account_phone_number_edittext)).getText().length() == 0) {
                phoneNumberAnimatorSmallToLarge.start();
            }
            if (((EditText) findCachedView(R.id.account_smscode_edittext)).getText().length() == 0) {
                smscodeAnimatorLargeToSmall.start();
            }
        }
    }
}
