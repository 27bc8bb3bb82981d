/*
 * Gson-mapped park place whose JSON keys mostly differ from the Kotlin property names, so the
 * SerializedName values must match the server's keys.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

/**
 * closeTime and status have no annotation, so their JSON keys must equal these names; remainTime
 * is read from millsFromClose as an Int.
 */
data class ParkOwnModel(@SerializedName("parkPlaceId") val id: Long, @SerializedName("parkPlaceName")val name: String, val closeTime: String, @SerializedName("discountPrice")val currentPrice: String, @SerializedName("price")val originalPrice: String, @SerializedName("placeType") val parkType: String, @SerializedName("placeStrategyType") val parkCloseType: String, @SerializedName("millsFromClose") val remainTime: Int, val status: Int)
