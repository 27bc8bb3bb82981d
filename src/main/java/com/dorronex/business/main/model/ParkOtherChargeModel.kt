/*
 * Holds a car park's charging rules as read from JSON by Gson, with @SerializedName mapping the
 * JSON keys such as "max", "dayHour" and "steps" onto these property names.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

/**
 * timeFrameAndPrices is an Array, so the generated equals and hashCode compare it by reference,
 * and two models with identical steps are still unequal.
 */
data class ParkOtherChargeModel(
    val price: Float,
    @SerializedName("freeTime")
    val freeDuration: Int,
    val dayPrice: Float,
    val nightPrice: Float,
    @SerializedName("max")
    val capPrice: Float,
    @SerializedName("dayMax")
    val dayCapPrice: Float,
    @SerializedName("nightMax")
    val nightCapPrice: Float,
    @SerializedName("dayHour")
    val dayBusinessHour: String,
    @SerializedName("nightHour")
    val nightBusinessHour: String,
    @SerializedName("dayFirstTime")
    val firstTime: Int,
    @SerializedName("dayFirstPrice")
    val firstPrice: Float,
    @SerializedName("dayTimeInterval")
    val timeStep: Int,
    @SerializedName("desc")
    val description: String,
    @SerializedName("steps")
    val timeFrameAndPrices: Array<ParkOtherChargeTimeStepModel>
)
