/*
 * Drives a screen where a four-digit SMS code is typed to log in with a phone number and open id,
 * both read from the launching intent. A hidden EditText, capped at four characters, takes the
 * typing. A text watcher copies each character into one of four TextViews, moves a highlight
 * background between them and moves a blinking indicator view, whose alpha an endlessly reversing
 * animator drives while the keyboard is shown. When a change leaves four characters, the code is
 * posted to /login; on success the token is saved, then the user record is fetched and stored, and
 * MainActivity is started.
 */
package com.dorronex.business.account

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dorronex.R
import com.dorronex.R.id as ViewIds
import com.dorronex.business.account.model.SmsCodeModel
import com.dorronex.business.account.model.User
import com.dorronex.business.account.model.UserTokenModel
import com.dorronex.business.main.activity.MainActivity
import com.dorronex.config.BaseActivity
import com.dorronex.network.HttpClient
import com.dorronex.network.ResponseCallback
import com.dorronex.util.DisplayHelper
import com.dorronex.util.KeyboardVisibilityListener

class AccountBindSmsCodeActivity : BaseActivity(),
        ValueAnimator.AnimatorUpdateListener, TextWatcher, View.OnClickListener,
        KeyboardVisibilityListener.KeyboardCallback {

    private val screenUtil              = DisplayHelper.getInstance(this)
    private val networkClient           = HttpClient.getInstance()
    /**
     * Runs from 1 to 0; with the REVERSE repeat mode set in initAnimator, it fades the indicator
     * out and back in without end.
     */
    private val alphaAnimator           = ValueAnimator.ofFloat(1f, 0f)
    /**
     * Filled in initViews in slot order 0 to 3; the slot indexing in afterTextChanged and
     * onTextChanged relies on that order.
     */
    private val smsCodeTextViews        = ArrayList<TextView>()

    /**
     * Both are assigned in loadIntentExtras during onCreate, before any listener that reads them
     * is registered.
     */
    private lateinit var phoneNumber: String
    private lateinit var weiXinAuthOpenId: String

    private fun sendVerifyCode(phone: String) {
        val params = hashMapOf("phoneNumber" to phone)
        // Only a toast results; the returned SmsCodeModel is not read.
        networkClient.post("/login/verifyCodes", params, object : ResponseCallback<SmsCodeModel>(SmsCodeModel::class.java) {
            override fun onSuccess(data: SmsCodeModel?, statusCode: Int) {
                Toast.makeText(this@AccountBindSmsCodeActivity, "发送成功", Toast.LENGTH_SHORT).show()
            }
            override fun onError(msg: String) {
                Toast.makeText(this@AccountBindSmsCodeActivity, msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun loginWithCode(phone: String, code: String, openId: String) {
        val params = hashMapOf(
                "phoneNumber" to phone,
                "code" to code,
                "openId" to openId)

        networkClient.post("/login", params, object : ResponseCallback<UserTokenModel>(UserTokenModel::class.java) {
            override fun onSuccess(data: UserTokenModel, statusCode: Int) {
                // The token is saved first because loadUserInfo builds its request path from
                // UserTokenModel.accessId().
                UserTokenModel.save(data)
                loadUserInfo()
            }

            override fun onError(msg: String) {
                Toast.makeText(this@AccountBindSmsCodeActivity, msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bind_sms_code)
        // Extras are loaded before initViews registers listeners, so phoneNumber and
        // weiXinAuthOpenId are set before any callback can use them.
        loadIntentExtras()
        initViews()
        initAnimator()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed: it opens the login screen instead of running the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val intent = Intent()
            intent.setClass(this, AccountLoginActivity::class.java)
            startActivity(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun loadIntentExtras() {
        // A missing key yields the text "null", because Kotlin's toString on a null value returns
        // that.
        phoneNumber = intent!!.extras.get("phoneNumber").toString()
        weiXinAuthOpenId = intent!!.extras.get("openId").toString()
    }

    fun initViews() {
        // The listener reports back through onKeyboardShown and onKeyboardHidden; the instance is
        // not kept in a field.
        KeyboardVisibilityListener(this@AccountBindSmsCodeActivity, this)
        findViewById<ImageView>(ViewIds.account_bind_sms_code_close_imageview).setOnClickListener(this)
        // The length limit keeps the text length between 0 and 4, which the slot indexing in the
        // text callbacks depends on.
        findViewById<EditText>(ViewIds.sms_code_edittext).filters = arrayOf(InputFilter.LengthFilter(4))
        findViewById<EditText>(ViewIds.sms_code_edittext).addTextChangedListener(this)
        smsCodeTextViews.add(findViewById(ViewIds.sms_code_0_textview))
        smsCodeTextViews.add(findViewById(ViewIds.sms_code_1_textview))
        smsCodeTextViews.add(findViewById(ViewIds.sms_code_2_textview))
        smsCodeTextViews.add(findViewById(ViewIds.sms_code_3_textview))
        findViewById<TextView>(ViewIds.sms_code_send_textview).setOnClickListener(this)
    }

    fun initAnimator() {
        alphaAnimator.duration = 500
        alphaAnimator.repeatCount = ValueAnimator.INFINITE
        alphaAnimator.repeatMode = ValueAnimator.REVERSE
        alphaAnimator.addUpdateListener(this)
    }

    override fun onKeyboardShown() {
        // Maps text length to a slot. Length 0 gives slot 0, lengths 1 to 3 give the next empty
        // slot, and length 4 clamps to slot 3 because there is no fifth slot. For example, "12"
        // highlights slot 2.
        val index = if (findViewById<EditText>(ViewIds.sms_code_edittext).text.toString().length == 0) 0 else
            if (findViewById<EditText>(ViewIds.sms_code_edittext).text.toString().length == 4) 3 else
                findViewById<EditText>(ViewIds.sms_code_edittext).text.toString().length
        smsCodeTextViews[index].setBackgroundResource(R.mipmap.sms_code_input_highlight)

        findViewById<View>(ViewIds.sms_code_input_indictor_view).visibility = View.VISIBLE
        alphaAnimator.start()
    }

    override fun onKeyboardHidden() {
        // The animator is stopped before the indicator is hidden, so its updates no longer change
        // the indicator's alpha.
        alphaAnimator.end()
        findViewById<View>(ViewIds.sms_code_input_indictor_view).visibility = View.INVISIBLE

        // Uses the same length-to-slot mapping as onKeyboardShown, so the slot highlighted there
        // is the one reset here.
        val index = if (findViewById<EditText>(ViewIds.sms_code_edittext).text.toString().length == 0) 0 else
            if (findViewById<EditText>(ViewIds.sms_code_edittext).text.toString().length == 4) 3 else
                findViewById<EditText>(ViewIds.sms_code_edittext).text.toString().length
        smsCodeTextViews[index].setBackgroundResource(R.mipmap.sms_code_input_normal)
    }

    fun loadUserInfo() {
        networkClient.get("/user/" + UserTokenModel.accessId(),
            object : ResponseCallback<User>(User::class.java) {
                override fun onSuccess(data: User?, statusCode: Int) {
                    // A null body does nothing: no user is stored and no navigation happens.
                    data?.let {
                        User.setInstance(it)
                        val intent = Intent()
                        intent.setClass(this@AccountBindSmsCodeActivity, MainActivity::class.java)
                        startActivity(intent)
                    }
                }

                override fun onError(msg: String) {
                    Toast.makeText(this@AccountBindSmsCodeActivity, msg, Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun afterTextChanged(s: Editable?) {
        // The length after the edit, from 0 to 4 because of the length filter.
        var index = s!!.length

        if (index == 0) {
            // 回删，保留最后一个光标
            smsCodeTextViews[index].text = ""
            return
        }

        // Rewrites slot index-1 with the last character and clears the slot after it. Typing a
        // third digit gives length 3, so slot 2 gets the digit. Deleting from three digits to two
        // rewrites slot 1 and clears slot 2, which erases the removed digit.
        smsCodeTextViews[index - 1].text = s.last().toString()

        if (index < 4) {
            // 未填满，保留最后一个光标
            smsCodeTextViews[index].text = ""
            return

        } else {
            // 填满，自动登录
            loginWithCode(phoneNumber, findViewById<EditText>(ViewIds.sms_code_edittext).text.toString(), weiXinAuthOpenId)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // The animated value is parsed through its string form into an alpha between 0 and 1.
        val alpha = animation!!.animatedValue.toString().toFloat()
        findViewById<View>(ViewIds.sms_code_input_indictor_view).alpha = alpha
    }

    override fun onClick(v: View?) {
        // Each view is looked up again for the comparison; only the close image and the send text
        // have this listener.
        if (v == findViewById<ImageView>(ViewIds.account_bind_sms_code_close_imageview)) {
            val intent = Intent()
            intent.setClass(this, AccountLoginActivity::class.java)
            startActivity(intent)
        } else if (v == findViewById<TextView>(ViewIds.sms_code_send_textview)) {
            sendVerifyCode(phoneNumber)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        // A count of 0 means characters were removed, so start becomes the highlighted slot and
        // the slot after it goes back to normal. Deleting from "123" gives start 2: slot 2 is
        // highlighted and slot 3 is normal.
        val index = if (count == 0) {
            smsCodeTextViews[start].setBackgroundResource(R.mipmap.sms_code_input_highlight)

            if (start + 1 < 4) {
                smsCodeTextViews[start + 1].setBackgroundResource(R.mipmap.sms_code_input_normal)
            }

            start
        } else {
            smsCodeTextViews[start].setBackgroundResource(R.mipmap.sms_code_input_normal)

            if (start + count < 4) {
                smsCodeTextViews[start + count].setBackgroundResource(R.mipmap.sms_code_input_highlight)
            }

            start + count
        }

        // An index of 4 means every slot is filled, so there is no slot left to mark.
        if (index > 3) {
            findViewById<View>(ViewIds.sms_code_input_indictor_view).visibility = View.INVISIBLE
        } else {
            findViewById<View>(ViewIds.sms_code_input_indictor_view).visibility = View.VISIBLE

            // Each slot is 74dp to the right of the previous one, starting at 36dp; slot 2 gets a
            // left margin of 36+148=184dp.
            val leftMargin = screenUtil.dpToPx(36 + 74 * index)
            val params = findViewById<View>(ViewIds.sms_code_input_indictor_view).layoutParams as RelativeLayout.LayoutParams
            params.leftMargin = leftMargin
            findViewById<View>(ViewIds.sms_code_input_indictor_view).layoutParams = params
        }
    }
}
