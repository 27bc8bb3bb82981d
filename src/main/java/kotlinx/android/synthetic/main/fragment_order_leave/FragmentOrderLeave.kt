@file:JvmName("FragmentOrderLeaveKt")

package kotlinx.android.synthetic.main.fragment_order_leave

/*
 * The views of layout fragment_order_leave that the fragment inflating it reads, each looked up by its id
 * in the fragment's view (stands in for the Kotlin Android Extensions synthetic properties).
 */

import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.TextView
import com.dorronex.R

val Fragment.order_confirm_title_textview: TextView
    get() = view!!.findViewById(R.id.order_confirm_title_textview)

val Fragment.order_confirm_duration_reminder_textview: TextView
    get() = view!!.findViewById(R.id.order_confirm_duration_reminder_textview)

val Fragment.order_confirm_duration_textview: TextView
    get() = view!!.findViewById(R.id.order_confirm_duration_textview)

val Fragment.order_confirm_imageview: ImageView
    get() = view!!.findViewById(R.id.order_confirm_imageview)
