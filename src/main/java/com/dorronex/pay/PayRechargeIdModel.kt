package com.dorronex.pay

/**
 * @Description: 充值订单信息
 */
data class PayRechargeIdModel(
    val rechargeId: Int
)
