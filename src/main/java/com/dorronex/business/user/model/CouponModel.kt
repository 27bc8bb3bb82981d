/*
 * Describes a single coupon, whose JSON keys carry a coupon prefix that the annotations drop from
 * the property names.
 */
package com.dorronex.business.user.model

import com.google.gson.annotations.SerializedName

/**
 * The validity start and end arrive as Long numbers, and status and about2Expire arrive as Int
 * codes.
 */
data class CouponModel(
        val id: String,
        @SerializedName("couponName")
        val name: String,
        @SerializedName("couponAmount")
        val amount: Double,
        @SerializedName("couponLimitationFactor")
        val limit: Double,
        @SerializedName("couponStartTime")
        val validityDateStart: Long,
        @SerializedName("couponEndTime")
        val validityDateEnd: Long,
        @SerializedName("couponStatus")
        val status: Int,
        @SerializedName("about2Expire")
        val isNearInvalidity: Int
)
