package com.dorronex.pay

/**
 * @Description: 微信支付参数
 */
data class PayWeiXinSettingModel (
    val appId: String,
    val nonceStr: String,
    val partnerId: String,//商家向财付通申请的商家id
    val prePayId: String,
    val sign: String,
    val timestampStr: String
)
