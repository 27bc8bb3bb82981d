/*
 * Shows an order whose user status is "24" or "25" and keeps a leave timer ticking once a second.
 * onResume builds a fresh Timer and an unscheduled task, then fetches the status. Only for "24" or
 * "25" is the status stored and the park event loaded; that load fills the views, copies both
 * durations and schedules the task. Each tick counts leaveDuration down and, once it is spent,
 * counts leaveOverDuration up. onPause cancels the timer, and a tap opens the confirm screen or,
 * after a camera check, the QR scanner.
 */
package com.dorronex.business.main.abnormalorder

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.dorronex.R
import com.dorronex.business.account.model.User
import com.dorronex.business.main.activity.OrderConfirmActivity
import com.dorronex.business.main.activity.QRScanActivity
import com.dorronex.business.main.model.OrderModel
import com.dorronex.business.main.model.UserStatusModel
import com.dorronex.config.BaseActivity
import com.dorronex.network.HttpClient
import com.dorronex.network.ResponseCallback
import com.dorronex.util.CommonUtils
import kotlinx.android.synthetic.main.fragment_order_leave.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Timer
import java.util.TimerTask

class OrderLeaveFragment : Fragment(), View.OnClickListener {
    private val apiClient = HttpClient.getInstance()
    private lateinit var activity: BaseActivity
    private lateinit var orderModel: OrderModel
    private var listener: LeaveListener? = null

    /**
     * Only a "24" or "25" status is ever stored here.
     */
    private lateinit var userStatusModel: UserStatusModel

    /**
     * Milliseconds left, counted down by the ticks; -1 means the time has run out, after which
     * leaveOverDuration counts up instead.
     */
    private var leaveDuration: Long? = null
    private var leaveOverDuration: Long? = null
    private val requestCameraCode = 0x01
    private val requestQrCode = 0x02
    /**
     * Kept until loadParkEvent schedules it. java.util.Timer throws IllegalStateException for a
     * task scheduled twice or scheduled on a cancelled timer, so the task is nulled after
     * scheduling and in onPause.
     */
    private var timerTask: TimerTask? = null
    private lateinit var timer: Timer

    /**
     * Must follow fetchUserStatus, since updateStatusViews reads userStatusModel. Each success
     * replaces the order and both durations with the server values.
     */
    fun loadParkEvent() {
        apiClient.get("/parkEvent/${User.getInstance().id}", object : ResponseCallback<OrderModel>(OrderModel::class.java) {
            override fun onSuccess(response: OrderModel?, httpCode: Int) {
                response?.let { orderModel ->
                    this@OrderLeaveFragment.orderModel = orderModel
                    updateStatusViews(orderModel)
                    leaveDuration = orderModel.leaveDuration
                    leaveOverDuration = orderModel.leaveOverDuration
                    // The first tick fires at once (delay 0), then every 1000 ms. A task runs on
                    // one live timer once: it is dropped when scheduled or when onPause cancels
                    // the timer, and onResume builds the next.
                    timerTask?.let { task -> timer.schedule(task, 0, 1000) }
                    timerTask = null
                }
            }

            override fun onError(errorMsg: String?) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Other statuses leave the title and image as laid out. The overtime label shows only when the
     * server already sends leaveDuration as -1.
     */
    private fun updateStatusViews(orderModel: OrderModel) {
        when (userStatusModel.status) {
            "24" -> {
                order_confirm_title_textview.text = "离开中-等待保安确认"
                order_confirm_imageview.setImageResource(R.mipmap.order_leave_confirm)
            }
            "25" -> {
                order_confirm_title_textview.text = "离开中-等待扫码离开"
                order_confirm_imageview.setImageResource(R.mipmap.order_leave_scan)
            }
        }
        order_confirm_duration_reminder_textview.text = if (orderModel.leaveDuration == -1L) {
            "离开计时(已超时)"
        } else {
            "离开计时"
        }
    }

    /**
     * The return inside the inline let leaves onSuccess, so any status but "24" or "25" neither
     * replaces userStatusModel nor runs the callback. The park event then never loads and the
     * timer never starts.
     */
    fun fetchUserStatus(callback: (() -> Unit)?) {
        apiClient.get("/user/${User.getInstance().id}/status", object : ResponseCallback<UserStatusModel>(UserStatusModel::class.java) {
            override fun onSuccess(response: UserStatusModel?, httpCode: Int) {
                response?.let {model ->
                    if (model.status != "24" && model.status != "25") {
                        return
                    }
                    this@OrderLeaveFragment.userStatusModel = model
                    callback?.invoke()
                }
            }

            override fun onError(errorMsg: String?) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun setListener(listener: LeaveListener?) {
        this.listener = listener
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be a BaseActivity, or this cast throws.
        this.activity = context as BaseActivity
    }

    /**
     * Does nothing until userStatusModel, and for "25" also orderModel, has been loaded.
     */
    override fun onClick(v: View?) {
        if (!::userStatusModel.isInitialized) return
        when (userStatusModel.status) {
            "24" -> {
                var intent = Intent()
                intent.setClass(activity, OrderConfirmActivity::class.java)
                startActivity(intent)
            }
            "25" -> {
                if (!::orderModel.isInitialized) return
                val intent: Intent
                // Before Android M, camera access is granted at install, so the scanner opens
                // without a runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCameraCode)
                        return
                    }

                    intent = Intent()
                    intent.setClass(activity, QRScanActivity::class.java)
                    intent.putExtra("isEnter", false)
                } else {
                    intent = Intent()
                    intent.setClass(activity, QRScanActivity::class.java)
                    intent.putExtra("isEnter", false)
                }

                // Started for a result under requestQrCode, with isEnter false and the order id.
                intent.putExtra("orderId", orderModel.id)
                startActivityForResult(intent, requestQrCode)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_order_leave, container, false)
        // Any tap on the layout goes to onClick.
        view.setOnClickListener(this)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Stops the ticks while paused. onResume builds a new timer and task.
        timer.cancel()
        timerTask = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Continues the "25" click that stopped to ask for the camera, once it is granted.
        if (requestCode == requestCameraCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // orderModel is set here, because the permission is only requested from the "25" click
            // after that check.
            val intent = Intent()
            intent.setClass(activity, QRScanActivity::class.java)
            intent.putExtra("isEnter", false)
            intent.putExtra("orderId", orderModel.id)
            startActivityForResult(intent, requestQrCode)
        }
    }

    override fun onResume() {
        super.onResume()
        // A new Timer each time, since a cancelled one takes no more tasks.
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // Read on the Timer thread. A null value takes this branch, and the let below then
                // skips it.
                val leaveTime = leaveDuration
                if (leaveTime != -1L) {
                    // Count down the remaining leave time until it runs out
                    doAsync {
                        uiThread {
                            leaveDuration?.let { duration ->
                                if (duration - 1000 < 0) {
                                    leaveDuration = -1
                                    leaveOverDuration = 15 * 60 * 1000L
                                    order_confirm_duration_reminder_textview.text = "离开计时(已超时)"
                                } else {
                                    leaveDuration = duration - 1000
                                    order_confirm_duration_textview.text = CommonUtils.formatDurationColon(leaveDuration!!)
                                }
                            }
                        }
                    }
                } else {
                    // Overtime: count the exceeded time upwards
                    doAsync {
                        uiThread {
                            leaveOverDuration?.let {
                                leaveOverDuration = it + 1000
                                order_confirm_duration_textview.text = CommonUtils.formatDurationColon(leaveOverDuration!!)
                            }
                        }
                    }
                }
            }
        }
        // Status first, then the park event, which schedules the task built above.
        fetchUserStatus { loadParkEvent() }
    }

    interface LeaveListener {

    }
}
