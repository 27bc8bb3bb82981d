/*
 * The JvmName makes Java see these properties as static getters of FragmentOrderAbnormalKt, each
 * taking the fragment as its argument.
 */
@file:JvmName("FragmentOrderAbnormalKt")

package kotlinx.android.synthetic.main.fragment_order_abnormal

/*
 * The views of layout fragment_order_abnormal that the fragment inflating it reads, each looked up by its id
 * in the fragment's view (stands in for the Kotlin Android Extensions synthetic properties).
 */

import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronex.R

/**
 * Each read runs findViewById again, with no caching. view!! throws NullPointerException if the
 * fragment has no view yet or its view has been destroyed.
 */
val Fragment.order_abnormal_detail_textview: TextView
    get() = view!!.findViewById(R.id.order_abnormal_detail_textview)

val Fragment.order_abnormal_pay_textview: TextView
    get() = view!!.findViewById(R.id.order_abnormal_pay_textview)

val Fragment.order_abnormal_title_textview: TextView
    get() = view!!.findViewById(R.id.order_abnormal_title_textview)

val Fragment.order_abnormal_cost_textview: TextView
    get() = view!!.findViewById(R.id.order_abnormal_cost_textview)

/**
 * The wallet, alipay and wxpay options each have a LinearLayout row and a check ImageView among
 * the properties below.
 */
val Fragment.paymethod_wallet_textview: TextView
    get() = view!!.findViewById(R.id.paymethod_wallet_textview)

/**
 * The declared type is what findViewById is asked to return, so a layout view of another type
 * fails with ClassCastException when it is read.
 */
val Fragment.paymethod_wallet_view: LinearLayout
    get() = view!!.findViewById(R.id.paymethod_wallet_view)

val Fragment.paymethod_alipay_view: LinearLayout
    get() = view!!.findViewById(R.id.paymethod_alipay_view)

val Fragment.paymethod_wxpay_view: LinearLayout
    get() = view!!.findViewById(R.id.paymethod_wxpay_view)

val Fragment.paymethod_wallet_check_imageview: ImageView
    get() = view!!.findViewById(R.id.paymethod_wallet_check_imageview)

val Fragment.paymethod_alipay_check_imageview: ImageView
    get() = view!!.findViewById(R.id.paymethod_alipay_check_imageview)

val Fragment.paymethod_wxpay_check_imageview: ImageView
    get() = view!!.findViewById(R.id.paymethod_wxpay_check_imageview)
