/*
 * Holds one order record as parsed from JSON with Gson. Most properties are renamed with
 * SerializedName, so the JSON key differs from the Kotlin name. Properties without the annotation,
 * such as id, bookPrice and carNumber, are matched by their own names. The class carries data and
 * has no logic of its own.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

/**
 * Each annotation gives one key and no alternates, so only that exact JSON key fills the property.
 * The plain JSON keys latitude and longitude fill the entrance coordinates, as the same keys do in
 * Park. bookPrice and the key price fill two separate price fields.
 */
data class OrderModel(
    val id: String,
    @SerializedName(value = "neighbourhoodId")
    val parkId: Long,
    @SerializedName(value = "neighbourhoodImage")
    val parkImageUrl: String,
    @SerializedName(value = "neighbourhoodName")
    val parkName: String,
    @SerializedName(value = "address")
    val parkAddress: String,
    @SerializedName(value = "parkPlaceName")
    val parkNumber: String,
    @SerializedName(value = "longitude")
    val parkEntranceLongitude: Double,
    @SerializedName(value = "latitude")
    val parkEntranceLatitude: Double,
    @SerializedName(value = "bookLeftTime")
    val remainingBookDuration: Long,
    @SerializedName(value = "bookCost")
    val bookCost: Double,
    @SerializedName(value = "cancelParkNum")
    val remainingFreeCancelTime: Int,
    @SerializedName(value = "processType")
    val isScanNeeded: Int,
    @SerializedName(value = "parkDurationTime")
    val parkDuration: Long,
    @SerializedName(value = "timeOut")
    val parkOverDuration: Long,
    @SerializedName(value = "timeFromClose")
    val remainingDuration: Long,
    @SerializedName(value = "realPay")
    val cost: Double,
    @SerializedName(value = "placeStrategyType")
    val parkType: Int,
    @SerializedName(value = "routeImage")
    val routeImageUrl: String,
    @SerializedName(value = "time4Leave")
    val leaveDuration: Long,
    @SerializedName(value = "leaveTimeout")
    val leaveOverDuration: Long,
    @SerializedName(value = "couponAmount")
    val couponAmount: Double,
    @SerializedName(value = "bookDurationTime")
    val bookDuration: Long,
    val bookPrice: Double,
    @SerializedName(value = "price")
    val parkPrice: Double,
    val carNumber: String,
    @SerializedName(value = "bookAt")
    val date: Long
)
