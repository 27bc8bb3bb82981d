package com.dorronex.pay

/**
 * @Description: 支付宝支付参数
 */
data class PayAlipaySettingModel(
    val appScheme: String,
    val notifyURL: String,
    val partner: String,
    val privateKey: String,
    val seller: String,
    val defaultTimeout: String
)
