/*
 * Shows an outstanding order's cost and lets the user settle it from wallet balance or through an
 * Alipay or WXPAY recharge. Each onResume runs checkErrorBackBus, and its success or failure both
 * lead to fetchUserStatus. A status of 31 or 32 then triggers queryOrderToPay, which stores the
 * order and fills the view. userStatusModel, orderAbnormalModel and currentSelectedPayMethod are
 * lateinit fields set by that chain and read by onClick and refreshOrderView, so the chain must
 * finish before those run. Completion is reported through callback.onFinished, either for a status
 * in the finished set or after a balance payment.
 */
package com.dorronex.business.main.abnormalorder

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dorronex.R
import com.dorronex.business.account.model.User
import com.dorronex.business.main.model.OrderAbnormalModel
import com.dorronex.business.main.model.UserStatusModel
import com.dorronex.config.BaseActivity
import com.dorronex.network.HttpClient
import com.dorronex.network.ResponseCallback
import com.dorronex.pay.PayRechargeIdModel
import com.dorronex.pay.PayUtil
import com.dorronex.pay.PayUtil.PayMethod
import com.dorronex.widget.dialog.OrderCancelDetailDialog
import com.dorronex.widget.dialog.OrderOvertimeDetailDialog
import kotlinx.android.synthetic.main.fragment_order_abnormal.*

class OrderAbnormalFragment : Fragment(), OnClickListener, PayUtil.PayUtilInterface {
	// Set in onAttach by casting the host context, so the host must be a BaseActivity or attaching
	// fails with a ClassCastException; it is used for toasts, dialogs, colours and PayUtil.
	private lateinit var activity:           BaseActivity
	private val              networkClient:  HttpClient
	private lateinit var userStatusModel: UserStatusModel
	private lateinit var orderAbnormalModel:           OrderAbnormalModel
	// Set first by refreshOrderView and then changed by the pay-method clicks; the pay button
	// reads it to choose between payByBalance and rechargeAndPay.
	private lateinit var currentSelectedPayMethod: PayMethod
	// Told when the user status needs no handling here or after a balance payment; when it is
	// null, nobody is notified.
	var                                                                                          callback: Callback? = null

	interface Callback {
		fun onFinished()
	}

	init {
		networkClient = HttpClient.getInstance()
	}

	override fun onAttach(context: Context?) {
		super.onAttach(context)
		activity = context as BaseActivity
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val fragmentView = inflater.inflate(R.layout.fragment_order_abnormal, container, false)

		// Only these five views get this fragment as listener; onClick tells them apart by
		// comparing the clicked view with the synthetic view properties.
		fragmentView.run {
			findViewById<TextView>(R.id.order_abnormal_detail_textview).setOnClickListener(this@OrderAbnormalFragment)
			findViewById<LinearLayout>(R.id.paymethod_wallet_view).setOnClickListener(this@OrderAbnormalFragment)
			findViewById<LinearLayout>(R.id.paymethod_alipay_view).setOnClickListener(this@OrderAbnormalFragment)
			findViewById<LinearLayout>(R.id.paymethod_wxpay_view).setOnClickListener(this@OrderAbnormalFragment)
			findViewById<TextView>(R.id.order_abnormal_pay_textview).setOnClickListener(this@OrderAbnormalFragment)
		}

		return fragmentView
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		// Re-runs the whole load chain on every resume, so returning to the fragment refreshes
		// both status and order.
		checkErrorBackBus()

	}

	override fun onClick(v: View?) {
		when (v) {
			// Status 31 opens the cancel detail dialog, 32 the overtime one, and any other status
			// does nothing; both dialogs expect orderAbnormalModel to be loaded already.
			order_abnormal_detail_textview -> when (userStatusModel.status) {
				"31" -> {
					OrderCancelDetailDialog(activity, R.style.Dialog, orderAbnormalModel).show()
				}
				"32" -> {
					OrderOvertimeDetailDialog(activity, R.style.Dialog, orderAbnormalModel).show()
				}
				else -> {
				}
			}

			// The wallet can only be picked when the balance covers the cost; with balance 5.0 and
			// cost 8.0 the click leaves the icons and the selection unchanged.
			paymethod_wallet_view -> if (User.getInstance().balance >= orderAbnormalModel.cost) {
				paymethod_wallet_check_imageview.setImageResource(R.mipmap.pay_method_check)
				paymethod_alipay_check_imageview.setImageResource(R.mipmap.pay_method_uncheck)
				paymethod_wxpay_check_imageview.setImageResource(R.mipmap.pay_method_uncheck)
				currentSelectedPayMethod = PayMethod.WALLET
			}

			paymethod_alipay_view -> {
				// The wallet icon shows unchecked or disabled depending on whether the balance
				// covers the cost, matching what refreshOrderView drew.
				if (User.getInstance().balance >= orderAbnormalModel.cost) {
					paymethod_wallet_check_imageview.setImageResource(R.mipmap.pay_method_uncheck)
				} else {
					paymethod_wallet_check_imageview.setImageResource(R.mipmap.pay_method_disable)
				}
				paymethod_alipay_check_imageview.setImageResource(R.mipmap.pay_method_check)
				paymethod_wxpay_check_imageview.setImageResource(R.mipmap.pay_method_uncheck)
				currentSelectedPayMethod = PayMethod.ALIPAY
			}

			paymethod_wxpay_view -> {
				if (User.getInstance().balance >= orderAbnormalModel.cost) {
					paymethod_wallet_check_imageview.setImageResource(R.mipmap.pay_method_uncheck)
				} else {
					paymethod_wallet_check_imageview.setImageResource(R.mipmap.pay_method_disable)
				}
				paymethod_alipay_check_imageview.setImageResource(R.mipmap.pay_method_uncheck)
				paymethod_wxpay_check_imageview.setImageResource(R.mipmap.pay_method_check)
				currentSelectedPayMethod = PayMethod.WXPAY
			}

			// The wallet pays directly, while the other two methods first create a recharge for
			// the full cost and hand it to PayUtil.
			order_abnormal_pay_textview -> if (currentSelectedPayMethod == PayMethod.WALLET) {
				payByBalance()
			} else {
				rechargeAndPay(orderAbnormalModel.cost, currentSelectedPayMethod)
			}

		}
	}

	fun fetchUserStatus(onAbnormal: (() -> Unit)?) {
		networkClient.get("/user/${User.getInstance().id}/status", object : ResponseCallback<UserStatusModel>(UserStatusModel::class.java) {
			override fun onSuccess(data: UserStatusModel?, code: Int) {
				handleResult(data, code)
			}

			override fun onError(msg: String?) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
			}

			fun handleResult(data: UserStatusModel?, code: Int) {
				if (data == null) {
					return
				}
				userStatusModel = data
				// 31 and 32 mark an abnormal order that still has to be handled here
				if (data.status == "00" || data.status == "01" || data.status == "11" || data.status == "12" || data.status == "14") {
					callback?.onFinished()
				} else if (data.status == "31" || data.status == "32") {
					onAbnormal?.invoke()
				}
			}
		})
	}

	fun queryOrderToPay() {
		networkClient.get("/parkEvent/${User.getInstance().id}/queryOrder2Pay", object : ResponseCallback<OrderAbnormalModel>(OrderAbnormalModel::class.java) {
			override fun onSuccess(data: OrderAbnormalModel?, code: Int) {
				handleResult(data, code)
			}

			override fun onError(msg: String?) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
			}

			fun handleResult(data: OrderAbnormalModel?, code: Int) {
				if (data == null) {
					return
				}
				// Stored before refreshOrderView so that onClick and the pay methods use the same
				// order; this only runs after fetchUserStatus has set userStatusModel, which
				// refreshOrderView reads.
				orderAbnormalModel = data
				refreshOrderView(data)
			}
		})
	}

	fun payByBalance() {
		// The user id becomes a string by concatenation, while the order id and cost are sent as
		// held in orderAbnormalModel.
		val params = hashMapOf("userId" to "" + User.getInstance().id, "parkEventId" to orderAbnormalModel.id, "number" to orderAbnormalModel.cost)
		networkClient.post("/pay/doBalancePay", params, object : ResponseCallback<String>(String::class.java) {
			override fun onSuccess(data: String?, code: Int) {
				handleResult(data, code)
			}

			override fun onError(msg: String?) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
			}

			fun handleResult(data: String?, code: Int) {
				// Any success response is treated as paid, whatever its data or code, and the flow
				// ends via callback.
				Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show()
				callback?.onFinished()
			}
		})
	}

	fun rechargeAndPay(number: Double, payMethod: PayMethod) {
		// Every value is sent as a string; bankType is alipay only for ALIPAY and weixinpay
		// otherwise. For example, WXPAY with 8.0 sends number "8.0" and bankType weixinpay.
		val params = hashMapOf("userId" to "" + User.getInstance().id, "number" to "" + number, "isDirect" to "0", "bankType" to if (payMethod == PayMethod.ALIPAY) "alipay" else "weixinpay")
		networkClient.post("/pay/recharges", params, object : ResponseCallback<PayRechargeIdModel>(PayRechargeIdModel::class.java) {
			override fun onSuccess(data: PayRechargeIdModel?, code: Int) {
				handleResult(data, code)
			}

			override fun onError(msg: String?) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
			}

			fun handleResult(data: PayRechargeIdModel?, code: Int) {
				if (data != null) {
					// The payment goes through PayUtil with the server's rechargeId and this
					// fragment as listener; a null response starts nothing.
					PayUtil.pay(number, data.rechargeId, payMethod, activity, this@OrderAbnormalFragment)
				}
			}
		})
	}

	fun checkErrorBackBus() {
		networkClient.get("/pay/doErrorBackBus/${User.getInstance().id}", object : ResponseCallback<String>(String::class.java) {
			override fun onSuccess(data: String?, code: Int) {
				handleResult(data, code)
			}

			override fun onError(msg: String?) {
				// A failure still continues to the status check, so the order screen loads even
				// when this call fails.
				fetchUserStatus({
					queryOrderToPay()
				})
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
			}

			fun handleResult(data: String?, code: Int) {
				// Success takes the same path as failure: status first, then the order only for
				// status 31 or 32.
				fetchUserStatus({
					queryOrderToPay()
				})
			}
		})
	}

	private fun refreshOrderView(orderAbnormalModel: OrderAbnormalModel) {
		// The title is set only for 31 or 32; any other status leaves the previous text.
		when (userStatusModel.status) {
			"31" -> order_abnormal_title_textview.text = "取消订单"
			"32" -> order_abnormal_title_textview.text = "超时离开订单"
		}
		// The cost is shown with one decimal, so 8.0 shows ￥8.0; the balance label and the pay
		// button below use the same format.
		order_abnormal_cost_textview.text = String.format("￥%.1f", orderAbnormalModel.cost)

		// The default method is the wallet when the balance covers the cost, otherwise Alipay with
		// the wallet greyed out; with balance 5.0 and cost 8.0 it selects ALIPAY.
		if (User.getInstance().balance < orderAbnormalModel.cost) {
			paymethod_wallet_textview.setTextColor(ContextCompat.getColor(activity, R.color.color_cccccc))
			paymethod_wallet_check_imageview.setImageResource(R.mipmap.pay_method_disable)
			paymethod_alipay_check_imageview.setImageResource(R.mipmap.pay_method_check)
			currentSelectedPayMethod = PayMethod.ALIPAY
		} else {
			paymethod_wallet_textview.setTextColor(ContextCompat.getColor(activity, R.color.color_414D57))
			paymethod_wallet_check_imageview.setImageResource(R.mipmap.pay_method_check)
			paymethod_alipay_check_imageview.setImageResource(R.mipmap.pay_method_uncheck)
			currentSelectedPayMethod = PayMethod.WALLET
		}

		paymethod_wxpay_check_imageview.setImageResource(R.mipmap.pay_method_uncheck)

		paymethod_wallet_textview.text = String.format("余额（%.1f元）", User.getInstance().balance)

		order_abnormal_pay_textview.text = String.format("确认支付 %.1f元", orderAbnormalModel.cost)
	}

	// PayUtil calls this for payments started by rechargeAndPay; its body does nothing, so this
	// fragment's state changes only through the onResume chain.
	override fun payFinish() {
	}
}
