/*
 * Shows the user's active parking booking: park details, an estimated cost and a live countdown of
 * the remaining booking time, with actions to navigate to the park entrance, cancel the booking or
 * open the QR scanner. On each resume the user's status is fetched first, and only when it equals
 * "21" is the order fetched. A fetched order sets orderModel, restarts the countdown and fills the
 * views. Navigation and scanning need orderModel, so they only act after a load. Cancelling goes
 * through a confirm dialog, whose onConfirm posts the cancel request and reports success to the
 * optional listener.
 */
package com.dorronex.business.main.abnormalorder

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.joooonho.SelectableRoundedImageView
import com.dorronex.R
import com.dorronex.business.account.model.User
import com.dorronex.business.main.activity.QRScanActivity
import com.dorronex.business.main.model.OrderModel
import com.dorronex.business.main.model.UserStatusModel
import com.dorronex.config.BaseActivity
import com.dorronex.map.MapLocationManager
import com.dorronex.map.NavigationHelper
import com.dorronex.network.HttpClient
import com.dorronex.network.ResponseCallback
import com.dorronex.util.CommonUtils
import com.dorronex.widget.dialog.OrderCancelConfirmDialog
import android.support.v4.content.ContextCompat

class OrderBookingFragment : Fragment(), View.OnClickListener, OrderCancelConfirmDialog.ConfirmListener {
    /**
     * These codes tell the camera permission request apart from the scanner's activity result;
     * onRequestPermissionsResult only reacts to cameraRequestCode.
     */
    private val cameraRequestCode = 1
    private val scanRequestCode = 2

    private val networkClient = HttpClient.getInstance()

    private lateinit var activity: BaseActivity
    private lateinit var orderModel: OrderModel
    private var userStatus: UserStatusModel? = null
    private lateinit var countDownTimer: TextCountDownTimer

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host is a BaseActivity; this reference is
        // the context for toasts, the dialog and intents.
        this.activity = context as BaseActivity
    }

    override fun onClick(v: View?) {
        // Navigation and scan read orderModel, which is set only after loadOrder succeeds; a
        // click on them before that does nothing.
        if (v == view!!.findViewById<LinearLayout>(R.id.navigation_view) && ::orderModel.isInitialized) {
            val endPoint = Pair(orderModel.parkEntranceLongitude, orderModel.parkEntranceLatitude)
            // Does nothing if no location fix has been recorded yet. Both points are passed as
            // (longitude, latitude).
            val location = MapLocationManager.control.lastLocation ?: return
            val startPoint = Pair(location.longitude, location.latitude)
            NavigationHelper.launcher.planRoute(startPoint, endPoint)
        } else if (v == view!!.findViewById<LinearLayout>(R.id.cancel_view)) {
            val dialogContent: String
            // When free cancellations remain, the message includes their count; otherwise it is a
            // fixed warning that a booking fee has been charged.
            if (User.getInstance().remainingFreeCancelTime > 0) {
                dialogContent = "剩余 " + User.getInstance().remainingFreeCancelTime + " 次前 15 分钟免费预约机会，确认取消吗？"
            } else {
                dialogContent = "已产生预订费用，确认取消吗？"
            }
            // Nothing is sent yet; the dialog calls back onConfirm on this fragment only if the
            // user confirms.
            OrderCancelConfirmDialog(activity, R.style.Dialog, dialogContent, this).show()
        } else if (v == view!!.findViewById<LinearLayout>(R.id.scan_view) && ::orderModel.isInitialized) {
            val intent = Intent()
            // Only API 23 and later check the permission at runtime; on older versions the scanner
            // opens directly. If the permission is missing, the request is made and this click
            // ends, and onRequestPermissionsResult continues the flow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), cameraRequestCode)
                    return
                }
            }
            intent.setClass(activity, QRScanActivity::class.java)
            intent.putExtra("isEnter", true)
            intent.putExtra("orderId", orderModel.id)
            startActivityForResult(intent, scanRequestCode)
        }
    }

    override fun onConfirm() {
        cancelBooking()
    }

    override fun onResume() {
        super.onResume()
        // The calls are chained so the order is requested only after the status check passes;
        // every resume repeats both requests and so refreshes the countdown.
        loadUserStatus { loadOrder() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // All three views share this fragment as listener, and onClick tells them apart by
        // comparing against findViewById results.
        val view = inflater.inflate(R.layout.fragment_order_booking, container, false)
        // 设置事件监听监听
        view!!.findViewById<LinearLayout>(R.id.navigation_view).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.cancel_view).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.scan_view).setOnClickListener(this)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown writes into this view; onResume's load starts a new one for the next view.
        if (::countDownTimer.isInitialized) countDownTimer.cancel()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once the camera is granted, the scanner is opened with the same extras as the click path.
        if (requestCode == cameraRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent()
            intent.setClass(activity, QRScanActivity::class.java)
            intent.putExtra("isEnter", true)
            // orderModel is read without an initialization check; this is only reached after the
            // scan branch, which already required it.
            intent.putExtra("orderId", orderModel.id)
            startActivityForResult(intent, scanRequestCode)
        }
    }

    private fun bindOrderInfo(model: OrderModel) {
        CommonUtils.loadImage(view!!.findViewById<SelectableRoundedImageView>(R.id.park_imageview), activity, model.parkImageUrl)
        view!!.findViewById<TextView>(R.id.park_name_textview).text = model.parkName
        view!!.findViewById<TextView>(R.id.park_address_textview).text = model.parkAddress
        view!!.findViewById<TextView>(R.id.park_number_textview).text = model.parkNumber
        // The cost is formatted with one decimal in the default locale, so a bookCost of 8 shows
        // as "￥8.0".
        view!!.findViewById<TextView>(R.id.cost_estimate_textview).text = "￥%.1f".format(model.bookCost)
    }

    fun cancelBooking() {
        // The body is empty, so the user id in the path is what identifies the booking. The result
        // string is ignored.
        networkClient.post("/user/" + User.getInstance().id + "/parkPlace/cancel", HashMap<String, Any>(), object : ResponseCallback<String>(String::class.java) {
            override fun onSuccess(result: String?, responseCode: Int) {
                // If no listener is set, a successful cancel has no visible effect here.
                listener?.onCancelSuccess()
            }

            override fun onError(error: String?) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun loadOrder() {
        networkClient.get("/parkEvent/" + User.getInstance().id, object : ResponseCallback<OrderModel>(OrderModel::class.java) {
            override fun onSuccess(order: OrderModel?, responseCode: Int) {
                // A null order leaves the previous orderModel, timer and views unchanged.
                if (order != null) {
                    orderModel = order
                    val remain = order.remainingBookDuration
                    // A new timer is created on every successful load, counting down in one-second
                    // steps from the server's remaining duration.
                    // The previous timer is stopped so that only one writes the remaining time.
                    if (::countDownTimer.isInitialized) countDownTimer.cancel()
                    countDownTimer = TextCountDownTimer(remain, 1000, view!!.findViewById<TextView>(R.id.time_remain_textview))
                    countDownTimer.start()
                    bindOrderInfo(order)
                }
            }

            override fun onError(error: String?) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun loadUserStatus(callback: (() -> Unit)?) {
        networkClient.get("/user/" + User.getInstance().id + "/status", object : ResponseCallback<UserStatusModel>(UserStatusModel::class.java) {
            override fun onSuccess(userStatus: UserStatusModel?, responseCode: Int) {
                // Any other status, or a null body, ends the chain silently, so loadOrder is never
                // called and the views stay as they were.
                if (userStatus != null && userStatus.status == "21") {
                    this@OrderBookingFragment.userStatus = userStatus
                    callback?.invoke()
                }
            }

            override fun onError(error: String?) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Set by the host to learn that the booking was cancelled.
     */
    var listener: CancelListener? = null

    interface CancelListener {
        fun onCancelSuccess()
    }

    /**
     * Writes straight into the given TextView on every tick, so the fragment must cancel it before
     * that view is destroyed.
     */
    class TextCountDownTimer(millisInFuture: Long, countDownInterval: Long, private val timeView: TextView) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * The text is left at whatever the last tick wrote, because no final zero value is written
         * here.
         */
        override fun onFinish() {

        }

        /**
         * For example, 3725000 ms gives 3725 s, which shows as seconds "05", minutes 62 % 60 =
         * "02" and hours 62 / 60 = "1", so the text is "1:02:05". Hours are not wrapped, so 25
         * hours displays as "25:00:00".
         */
        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
            val secondText = "%02d".format(seconds % 60);
            val minutes = seconds / 60
            val minuteText = "%02d".format(minutes % 60)
            val hourText = "%d".format(minutes / 60)
            timeView.text = "$hourText:$minuteText:$secondText"
        }
    }
}
