/*
 * Lets the user build a vehicle plate number and post it to the server for the current user. A
 * province is picked from a panel that the province header opens and closes. Typed characters are
 * shown, uppercased, one per box in seven display boxes. A new-energy switch raises the allowed
 * typed length from six to seven. Submitting joins the province text and every box, checks the
 * total length against the mode, and then calls addCar. The two flags and the box list are shared
 * between the text watcher and the click handler, and all of them depend on initViews having run
 * first.
 */
package com.dorronex.business.user

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.dorronex.R
import com.dorronex.business.account.model.User
import com.dorronex.config.BaseActivity
import com.dorronex.network.HttpClient
import com.dorronex.network.ResponseCallback

class CarManagerAddActivity : BaseActivity(), TextWatcher, View.OnClickListener {

    /**
     * Shared client from getInstance; only addCar uses it.
     */
    private val networkClient: HttpClient = HttpClient.getInstance()
    /**
     * True while the province panel is shown. The province header flips it, and picking a province
     * resets it to false.
     */
    private var isProvinceExpanded = false
    /**
     * New-energy mode: the edit field takes seven characters and submit expects eight in total;
     * otherwise six and seven.
     */
    private var isNewEnergy = false
    /**
     * The seven display boxes, filled by initViews; a box's index is the position of the plate
     * character it shows.
     */
    private val carNumberTextViews = ArrayList<TextView>()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_manager_add)
        // Comes after setContentView because every lookup in initViews needs the inflated layout.
        initViews()
    }

    /**
     * Makes this activity the click listener for the back button, province header, new-energy
     * switch, submit button and every province cell, so onClick has to tell these apart.
     */
    fun initViews() {
        (findCachedView(R.id.navigation_back_imageview) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.navigation_title_textview) as TextView).text = "绑定车牌"

        // 车牌号码
        (findCachedView(R.id.car_manager_add_province_view) as LinearLayout).setOnClickListener(this) // 展开地区
        val edittext = findCachedView(R.id.car_manager_add_edittext) as EditText
        // Starts at six characters for a normal plate, and onClick swaps in seven for new-energy.
        // The length filter comes before the character filter.
        edittext.filters = arrayOf(InputFilter.LengthFilter(6), AlphanumericInputFilter())
        edittext.addTextChangedListener(this)
        (findCachedView(R.id.car_manager_add_new_energy_view) as LinearLayout).setOnClickListener(this) // 新能源车牌
        (findCachedView(R.id.commit_imageview) as ImageView).setOnClickListener(this) // 提交

        // Add order fixes which plate position each box shows, so keep the ids in sequence 0 to 6.
        carNumberTextViews.add(findCachedView(R.id.car_number_0_textview) as TextView)
        carNumberTextViews.add(findCachedView(R.id.car_number_1_textview) as TextView)
        carNumberTextViews.add(findCachedView(R.id.car_number_2_textview) as TextView)
        carNumberTextViews.add(findCachedView(R.id.car_number_3_textview) as TextView)
        carNumberTextViews.add(findCachedView(R.id.car_number_4_textview) as TextView)
        carNumberTextViews.add(findCachedView(R.id.car_number_5_textview) as TextView)
        carNumberTextViews.add(findCachedView(R.id.car_number_6_textview) as TextView)
        
        (findCachedView(R.id.province_shanghai_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_beijing_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_tianjin_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_chongqing_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_hebei_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_henan_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_yunnan_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_liaoning_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_hunan_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_anhui_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_shandong_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_xinjiang_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_jiangsu_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_zhejiang_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_jiangxi_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_fujian_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_hubei_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_guangxi_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_gansu_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_shanxi_0_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_neimenggu_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_shanxi_1_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_jilin_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_heilongjiang_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_guizhou_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_guangdong_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_qinghai_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_xizang_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_sichuan_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_ningxia_textview) as TextView).setOnClickListener(this)
        (findCachedView(R.id.province_hainan_textview) as TextView).setOnClickListener(this)
    }

    /**
     * Redraws all boxes from the whole text on each change. Example: "ab12" shows A, B, 1, 2 in
     * boxes 0 to 3 and clears boxes 4 to 6. Only the boxes are uppercased; the field keeps the
     * case as typed.
     */
    override fun afterTextChanged(s: Editable?) {
        s?.let {
            for ((index, textview) in carNumberTextViews.withIndex()) {
                // True while the box index still has a matching character in the text.
                if (index <= s.length - 1)
                    textview.setText("${Character.toUpperCase(s[index])}")
                else
                    textview.setText("")
            }
        }
    }

    /**
     * This method and onTextChanged are required by TextWatcher but left empty; all work is done
     * in afterTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onClick(v: View?) {
        // Compares the clicked view with each looked-up view, and any view not matched falls to
        // else, which treats it as a province cell.
        when (v) {
            findCachedView(R.id.navigation_back_imageview) -> finish()
            findCachedView(R.id.car_manager_add_province_view) -> {
                // Expanded shows the panel with a grey header and the normal arrow; collapsed
                // shows the red header and the highlight arrow, the same look the else branch
                // restores.
                isProvinceExpanded = !isProvinceExpanded
                (findCachedView(R.id.car_number_province_view) as LinearLayout)
                    .visibility = if ( isProvinceExpanded ) View.VISIBLE else View.GONE
                (findCachedView(R.id.car_manager_add_province_view) as LinearLayout)
                    .setBackgroundResource(
                        if ( isProvinceExpanded ) R.color.color_939393 else R.color.color_f3453a
                    )
                (findCachedView(R.id.car_manager_add_province_imageview) as ImageView)
                    .setImageResource(
                        if ( isProvinceExpanded ) R.mipmap.car_manager_add_arrow_normal
                        else R.mipmap.car_manager_add_arrow_highlight
                    )
            }
            findCachedView(R.id.car_manager_add_new_energy_view) -> {
                // Drives the last box's look and the field's limit below: on allows seven typed
                // characters, off allows six.
                isNewEnergy = !isNewEnergy
                // Clears the seventh box when the mode changes; the field's own text is not
                // touched here.
                carNumberTextViews.last().setText("")
                (findCachedView(R.id.car_manager_add_new_energy_imageview) as ImageView)
                    .setImageResource(
                        if ( isNewEnergy ) R.mipmap.car_manager_new_energy_check
                        else R.mipmap.car_manager_new_energy_uncheck
                    )
                carNumberTextViews.last().setBackgroundResource(
                    if ( isNewEnergy ) R.mipmap.car_manager_add_normal else R.mipmap.car_manager_add_new_energy
                )
                (findCachedView(R.id.car_manager_add_edittext) as EditText).filters =
                    arrayOf(
                        InputFilter.LengthFilter( if ( isNewEnergy ) 7 else 6 ),
                        AlphanumericInputFilter()
                    )
            }
            findCachedView(R.id.commit_imageview) -> {
                // The plate begins with the chosen province's text, and every box is appended
                // after it, with empty boxes adding nothing.
                var carNumber = (findCachedView(R.id.car_manager_add_province_textview) as TextView).text
                carNumberTextViews.forEach {
                    carNumber = "$carNumber${it.text}"
                }
                // Example: a one-character province plus six typed characters gives 7, which is
                // accepted with new-energy off; with it on, seven typed characters give 8. Fewer
                // characters, or an empty province text, fall short and show the toast.
                if  ( (isNewEnergy && carNumber.length == 8) || (!isNewEnergy && carNumber.length == 7) ) {
                    // The template turns the CharSequence into the String that addCar takes.
                    addCar("$carNumber")
                } else {
                    Toast.makeText(this, "请输入正确车牌号", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // Among the registered views only province cells reach here. Picking one copies
                // its text into the header, hides the panel and restores the collapsed look, so
                // the next header tap opens it again.
                isProvinceExpanded = false
                (findCachedView(R.id.car_manager_add_province_textview) as TextView).text = (v as TextView).text
                (findCachedView(R.id.car_number_province_view) as LinearLayout).visibility = View.GONE
                (findCachedView(R.id.car_manager_add_province_view) as LinearLayout)
                    .setBackgroundResource(R.color.color_f3453a)
                (findCachedView(R.id.car_manager_add_province_imageview) as ImageView)
                    .setImageResource(R.mipmap.car_manager_add_arrow_highlight)
            }
        }
    }

    // 绑定车辆
    fun addCar(carNumber: String) {
        // The plate is the single form field, sent under the key carNumber.
        val form = hashMapOf<String, Any?>("carNumber" to carNumber)
        // The current user's id from User.instance is part of the request path.
        val path = "/car/${User.instance.id}/add"
                networkClient.post(path, form, object : ResponseCallback<String>(String::class.java) {
            // The response body is not read: any success shows a toast and closes the screen.
            override fun onSuccess(response: String?, code: Int) {
                Toast.makeText(this@CarManagerAddActivity, "添加成功", Toast.LENGTH_SHORT).show()
                finish()
            }
            // Shows the server's error text as given and keeps the screen open so the plate can be
            // submitted again.
            override fun onError(error: String?) {
                Toast.makeText(this@CarManagerAddActivity, error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Accepts an insertion only if every character in it is an ASCII letter or digit.
     */
    class AlphanumericInputFilter : InputFilter {
        private val allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            source?.let {
                // Scans the whole source instead of only the start until end slice, so one bad
                // character anywhere rejects the insertion.
                for (index in 0 until source.length) {
                    val char = source[index]
                    if (!allowedChars.contains(char)) {
                        // An empty result drops the entire insertion. For example, pasting "AB-1"
                        // inserts nothing at all rather than "AB1".
                        return ""
                    }
                }
            }
            // Returning null tells Android to keep the inserted text unchanged.
            return null
        }
    }
}
