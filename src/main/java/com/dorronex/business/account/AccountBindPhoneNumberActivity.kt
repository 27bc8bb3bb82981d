/*
 * Collects an 11-digit phone number through an EditText whose text is mirrored into eleven digit
 * boxes, then requests an SMS code and opens AccountBindSmsCodeActivity with the number and the
 * openId taken from the launching intent. onCreate runs loadOpenId, initViews and initAnimator in
 * that order, so the openId and the box list are ready before any typing or callback. Keyboard
 * callbacks show or hide an input indicator that the animator makes blink, and onTextChanged
 * slides that indicator under the box where the next digit goes.
 */
package com.dorronex.business.account

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorronex.R
import com.dorronex.R.id.account_bind_phone_number_close_imageview
import com.dorronex.R.id.phone_number_edittext
import com.dorronex.R.id.phone_number_input_indictor_view
import com.dorronex.R.id.phonne_number_0_textview
import com.dorronex.R.id.phonne_number_1_textview
import com.dorronex.R.id.phonne_number_2_textview
import com.dorronex.R.id.phonne_number_3_textview
import com.dorronex.R.id.phonne_number_4_textview
import com.dorronex.R.id.phonne_number_5_textview
import com.dorronex.R.id.phonne_number_6_textview
import com.dorronex.R.id.phonne_number_7_textview
import com.dorronex.R.id.phonne_number_8_textview
import com.dorronex.R.id.phonne_number_9_textview
import com.dorronex.R.id.phonne_number_10_textview
import com.dorronex.business.account.model.SmsCodeModel
import com.dorronex.config.BaseActivity
import com.dorronex.network.HttpClient
import com.dorronex.network.ResponseCallback
import com.dorronex.util.DisplayHelper
import com.dorronex.util.KeyboardVisibilityListener
import com.dorronex.util.KeyboardVisibilityListener.KeyboardCallback

class AccountBindPhoneNumberActivity : BaseActivity(),
        ValueAnimator.AnimatorUpdateListener,
        TextWatcher,
        View.OnClickListener,
        KeyboardCallback {

    /**
     * Set only by loadOpenId; reading it earlier throws UninitializedPropertyAccessException. The
     * success callback reads it, which is safe because that can only happen after onCreate.
     */
    private lateinit var weiXinAuthOpenId: String

    private val displayHelper: DisplayHelper = DisplayHelper.getInstance(this)
    private val httpClient: HttpClient = HttpClient.getInstance()
    /**
     * Emits alpha values from 1.0 down to 0.0, which onAnimationUpdate applies to the indicator
     * view.
     */
    private val alphaAnimator: ValueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
    /**
     * Index i is the box for the digit at position i, so the add order in initViews fixes the
     * mapping that afterTextChanged relies on.
     */
    private val phoneNumberTextViews: ArrayList<TextView> = ArrayList()

    /**
     * 请求url/login/verifyCodes用
     */
    private fun requestVerifyCode(phoneNumber: String) {
        val requestParameters = hashMapOf<String, Any>("phoneNumber" to phoneNumber)
        httpClient.post("/login/verifyCodes", requestParameters, object : ResponseCallback<SmsCodeModel>(SmsCodeModel::class.java) {
            override fun onSuccess(model: SmsCodeModel, statusCode: Int) {
                val intent = Intent()
                intent.setClass(this@AccountBindPhoneNumberActivity, AccountBindSmsCodeActivity::class.java)
                intent.putExtra("phoneNumber", phoneNumber)
                // The next screen gets both the number and the openId, so the openId must be
                // loaded before a request can succeed.
                intent.putExtra("openId", weiXinAuthOpenId)
                startActivity(intent)
            }

            // A failed request leaves the user on this screen.
            override fun onError(errorMessage: String) {

            }
        })
    }

    /**
     * Mirrors the typed number into the digit boxes: the box at length - 1 gets the newest digit and
     * the box after it is cleared, which also blanks a deleted digit. Reaching 11 characters sends a
     * verification code request.
     */
    override fun afterTextChanged(s: Editable) {
        val number = s.toString()
        val length = number.length
        // An empty field can only follow deleting the single remaining digit, so box 0 is the only
        // one to clear.
        if (length == 0) {
            phoneNumberTextViews[length].text = ""
        } else {
            phoneNumberTextViews[length - 1].text = s.last().toString()
            // For "138", length 3 puts '8' in box 2 and clears box 3. After deleting back to "13",
            // box 1 is rewritten and box 2 cleared. At 11 there is no box 11, and the LengthFilter
            // keeps the length from going higher.
            if (length < 11) {
                phoneNumberTextViews[length].text = ""
            } else {
                // This fires on every edit that leaves exactly 11 characters, not only the first
                // one.
                requestVerifyCode(number)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    fun loadOpenId() {
        val intent = intent
        val extras = intent.extras
        // The `!!` throws if the intent carries no extras. A missing key becomes the string
        // "null", because toString() on a null value returns that text.
        weiXinAuthOpenId = extras!!["openId"].toString()
    }

    fun initViews() {
        // Registers this activity for onKeyboardShown and onKeyboardHidden. The listener object is
        // not kept in a field.
        KeyboardVisibilityListener(this, this)
        findViewById<ImageView>(account_bind_phone_number_close_imageview).setOnClickListener(this)

        val phoneNumberEdittext = findViewById<EditText>(phone_number_edittext)
        // Capping input at 11 characters matches the eleven boxes, indices 0 to 10.
        phoneNumberEdittext.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        findViewById<EditText>(phone_number_edittext).addTextChangedListener(this)

        phoneNumberTextViews.add(findViewById(phonne_number_0_textview))
        phoneNumberTextViews.add(findViewById(phonne_number_1_textview))
        phoneNumberTextViews.add(findViewById(phonne_number_2_textview))
        phoneNumberTextViews.add(findViewById(phonne_number_3_textview))
        phoneNumberTextViews.add(findViewById(phonne_number_4_textview))
        phoneNumberTextViews.add(findViewById(phonne_number_5_textview))
        phoneNumberTextViews.add(findViewById(phonne_number_6_textview))
        phoneNumberTextViews.add(findViewById(phonne_number_7_textview))
        phoneNumberTextViews.add(findViewById(phonne_number_8_textview))
        phoneNumberTextViews.add(findViewById(phonne_number_9_textview))
        phoneNumberTextViews.add(findViewById(phonne_number_10_textview))
    }

    /**
     * Pulses the indicator alpha from 1 to 0 and back, 500ms each way, until onKeyboardHidden ends
     * it or onDestroy cancels it.
     */
    fun initAnimator() {
        alphaAnimator.duration = 500
        alphaAnimator.repeatCount = ValueAnimator.INFINITE
        alphaAnimator.repeatMode = ValueAnimator.REVERSE
        alphaAnimator.interpolator = LinearInterpolator()
        alphaAnimator.addUpdateListener(this)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_account_bind_phone_number)

        loadOpenId()
        initViews()
        initAnimator()
    }

    override fun onDestroy() {
        // The endless blink stops with the screen.
        alphaAnimator.cancel()
        super.onDestroy()
    }

    /**
     * Stops the blink before hiding the indicator, so a pending update cannot change its alpha
     * while it is invisible.
     */
    override fun onKeyboardHidden() {
        alphaAnimator.end()
        findViewById<View>(phone_number_input_indictor_view).visibility = View.INVISIBLE
    }

    override fun onKeyboardShown() {
        findViewById<View>(phone_number_input_indictor_view).visibility = View.VISIBLE
        alphaAnimator.start()
    }

    override fun onClick(v: View) {
        // Only the close image registers this listener, so any click here closes the screen.
        finish()
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // animatedValue is a boxed Float from ofFloat, so its text parses back to the same value.
        val alpha = animation.animatedValue.toString().toFloat()
        findViewById<View>(phone_number_input_indictor_view).alpha = alpha
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // index is the position of the next digit: start + count after an insert, and start after
        // a deletion, where count is 0. Typing a 4th digit gives start 3 and count 1, so index 4
        // and a margin of 29*4+14 = 130dp. Deleting that digit gives index 3, or 101dp.
        var index = start
        if (count != 0) {
            index += count
        }
        // A full field gives index 11, which hides the indicator because no box is left.
        if (index <= 10) {
            findViewById<View>(phone_number_input_indictor_view).visibility = View.VISIBLE
            val px = displayHelper.dpToPx(29 * index + 14)
            // The cast holds only while the indicator's parent is a RelativeLayout; any other
            // parent throws ClassCastException.
            val layoutParams = findViewById<View>(phone_number_input_indictor_view).layoutParams as RelativeLayout.LayoutParams
            layoutParams.leftMargin = px
            // Assigning the params back makes the new margin take effect with a relayout.
            findViewById<View>(phone_number_input_indictor_view).layoutParams = layoutParams
        } else {
            findViewById<View>(phone_number_input_indictor_view).visibility = View.INVISIBLE
        }
    }
}
