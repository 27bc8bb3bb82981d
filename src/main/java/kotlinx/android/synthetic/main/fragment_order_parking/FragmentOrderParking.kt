@file:JvmName("FragmentOrderParkingKt")

package kotlinx.android.synthetic.main.fragment_order_parking

/*
 * The views of layout fragment_order_parking that the fragment inflating it reads, each looked up by its id
 * in the fragment's view (stands in for the Kotlin Android Extensions synthetic properties).
 */

import android.support.v4.app.Fragment
import android.widget.TextView
import com.dorronex.R

val Fragment.order_title_textview: TextView
    get() = view!!.findViewById(R.id.order_title_textview)

val Fragment.duration_textview: TextView
    get() = view!!.findViewById(R.id.duration_textview)

val Fragment.cost_textview: TextView
    get() = view!!.findViewById(R.id.cost_textview)
