/*
 * Describes one parking location as parsed from JSON with Gson, with JSON keys mapped to
 * differently named properties through SerializedName.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

/**
 * Two coordinate pairs are kept: locationLatitude and locationLongitude fill the location, and
 * plain latitude and longitude fill the entrance. priceType and serviceType are var and can be
 * reassigned after parsing; the other properties are val.
 */
data class Park(
    val id: Long,
    val price: Double,
    @SerializedName(value = "neighbourhoodType")
    val type: Int,
    @SerializedName(value = "parkingPointProperty")
    val parkType: Int,
    @SerializedName(value = "chargeType")
    var priceType: Int,
    @SerializedName(value = "parkingPointType")
    var serviceType: String,
    @SerializedName(value = "locationLatitude")
    val latitude: Double,
    @SerializedName(value = "locationLongitude")
    val longitude: Double,
    @SerializedName(value = "latitude")
    val entranceLatitude: Double,
    @SerializedName(value = "longitude")
    val entranceLongitude: Double,
    @SerializedName(value = "availParkPlace")
    val availableCount: Int,
    @SerializedName(value = "distance")
    val distanceToLocation: Float
)
