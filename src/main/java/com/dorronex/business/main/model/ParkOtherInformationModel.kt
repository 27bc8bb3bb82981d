/*
 * Describes one car park as read by Gson. It holds location, capacity, opening hours, payment and
 * facility details, and its nested charging rules are parsed from "chargeInfo" into
 * ParkOtherChargeModel.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys "latitude" and "longitude" fill the entrance coordinates. The car park's own
 * position comes from "locationLatitude" and "locationLongitude", so Kotlin names and JSON names
 * do not line up.
 */
data class ParkOtherInformationModel(
    val id: Int,
    val name: String,
    val image: String,
    val address: String,
    val price: Float,
    @SerializedName("parkPlaceNum")
    val count: Int,
    @SerializedName("commentNum")
    val commentCount: Int,
    @SerializedName("parkPlaceDetail")
    val countDetail: String,
    @SerializedName("businessStatus")
    val status: Int,
    @SerializedName("businessTime")
    val businessHour: String,
    @SerializedName("payMethod")
    val payType: String,
    val chargeType: Int,
    @SerializedName("extraFacility")
    val service: String,
    val limitHight: Float,
    @SerializedName("locationLatitude")
    val latitude: Double,
    @SerializedName("locationLongitude")
    val longitude: Double,
    @SerializedName("latitude")
    val entranceLatitude: Double,
    @SerializedName("longitude")
    val entranceLongitude: Double,
    @SerializedName("chargeInfo")
    val charege: ParkOtherChargeModel
)
