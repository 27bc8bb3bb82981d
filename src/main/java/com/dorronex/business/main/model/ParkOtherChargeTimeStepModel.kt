/*
 * One entry in the "steps" charge list: a time-frame string paired with its price.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

data class ParkOtherChargeTimeStepModel(
    @SerializedName("time")
    val timeFrame: String,
    @SerializedName("price")
    val price: Float
)
