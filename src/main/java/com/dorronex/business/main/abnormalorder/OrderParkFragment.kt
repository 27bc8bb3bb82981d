/*
 * Shows an order whose user status is "22" or "23", with its park time and cost, and counts the
 * park time up once a second. onResume builds a fresh Timer and an unscheduled task, then fetches
 * the status and stores it only for "22" or "23". Only then is the park event loaded; that load
 * fills the views, seeds parkDuration and schedules the task. onPause cancels the timer, and a tap
 * opens the parking or settle screen for the stored status.
 */
package com.dorronex.business.main.abnormalorder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.dorronex.R
import com.dorronex.business.account.model.User
import com.dorronex.business.main.activity.OrderParkingActivity
import com.dorronex.business.main.activity.OrderSettleActivity
import com.dorronex.business.main.model.OrderModel
import com.dorronex.business.main.model.UserStatusModel
import com.dorronex.config.BaseActivity
import com.dorronex.network.HttpClient
import com.dorronex.network.ResponseCallback
import com.dorronex.util.CommonUtils
import kotlinx.android.synthetic.main.fragment_order_parking.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Timer
import java.util.TimerTask

class OrderParkFragment : Fragment(), View.OnClickListener {
    private val apiClient = HttpClient.getInstance()
    private lateinit var activity: BaseActivity
    private var timerTask: TimerTask? = null
    private lateinit var timer: Timer

    @Volatile private var parkDuration: Long = 0

    /**
     * Holds only a "22" or "23" status. loadParkEvent must run after it is set, since
     * updateStatusViews reads it.
     */
    private lateinit var userStatusModel: UserStatusModel

    fun loadParkEvent() {
        apiClient.get("/parkEvent/${User.getInstance().id}", object : ResponseCallback<OrderModel>(OrderModel::class.java) {
            override fun onSuccess(response: OrderModel?, httpCode: Int) {
                response?.let {
                    updateStatusViews(it)
                    // The first tick fires at once: a server value of 60000 is shown by
                    // updateStatusViews and then becomes 61000 right away.
                    parkDuration = it.parkDuration

                    // A task runs on one live timer once: it is dropped when scheduled or when
                    // onPause cancels the timer, and onResume builds the next.
                    timerTask?.let { task -> timer.schedule(task, 0, 1000) }
                    timerTask = null
                }
            }

            override fun onError(errorMsg: String?) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun updateStatusViews(orderModel: OrderModel) {
        when (userStatusModel.status) {
            "22" -> {
                // 停车中的订单
                order_title_textview.text = "进行中订单"
            }
            "23" -> {
                // 支付态
                order_title_textview.text = "离开中-待支付"
            }
        }
        duration_textview.text = CommonUtils.formatDurationColon(orderModel.parkDuration)
        // One decimal place, so a cost of 12.34 shows as ￥12.3.
        cost_textview.text = String.format("￥%.1f", orderModel.cost)
    }

    fun fetchUserStatus(callback: (() -> Unit)?) {
        apiClient.get("/user/${User.getInstance().id}/status", object : ResponseCallback<UserStatusModel>(UserStatusModel::class.java) {
            override fun onSuccess(response: UserStatusModel?, httpCode: Int) {
                // The return inside the inline let leaves onSuccess, so for any status but "22" or
                // "23" the callback never runs. Neither the park event load nor the timer then
                // starts.
                response?.let {model ->
                    if (model.status != "22" && model.status != "23") {
                        return
                    }
                    this@OrderParkFragment.userStatusModel = model
                    callback?.invoke()
                }
            }

            override fun onError(errorMsg: String?) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be a BaseActivity, or this cast throws.
        this.activity = context as BaseActivity
    }

    override fun onClick(v: View?) {
        val intent = Intent()
        val clazz: Class<*>
        // Nothing happens before the status has loaded, and any other status does nothing.
        if (!::userStatusModel.isInitialized) return
        when (userStatusModel.status) {
            "22" -> clazz = OrderParkingActivity::class.java
            "23" -> clazz = OrderSettleActivity::class.java
            else -> return
        }
        intent.setClass(activity, clazz)
        startActivity(intent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_order_parking, container, false)
        view.setOnClickListener(this)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // A cancelled Timer takes no new tasks, so onResume builds a new one. The unscheduled task
        // is dropped so loadParkEvent cannot schedule it on this cancelled timer.
        timer.cancel()
        timerTask = null
    }

    override fun onResume() {
        super.onResume()
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // This runs on the Timer thread, so the label change is passed to the UI thread
                // with Anko's doAsync and uiThread.
                parkDuration += 1000
                doAsync {
                    uiThread {
                        duration_textview.text = CommonUtils.formatDurationColon(parkDuration)
                    }
                }
            }
        }
        // Status first, then the park event, which schedules the task built above.
        fetchUserStatus { loadParkEvent() }
    }
}
