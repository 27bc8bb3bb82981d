/*
 * One page of coupons, where Gson fills coupons from the JSON key list.
 */
package com.dorronex.business.user.model

import com.google.gson.annotations.SerializedName

data class CouponInformationModel(
        val totalPage: Int,
        val pageNo: Int,
        @SerializedName("list")
        val coupons: Array<CouponModel>
)
