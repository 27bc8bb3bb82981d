/*
 * Gson-mapped recommended parking point with location, distance, price, classification codes,
 * comment count and tags, several read from renamed JSON keys.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

/**
 * The coordinates come from the locationLongitude and locationLatitude keys; type, parkType and
 * priceType are integer codes, while serviceType arrives as a String.
 */
data class ParkRecommendedModel(val id: Long, val name: String, val address: String, @SerializedName("locationLongitude") val longitude: Double, @SerializedName("locationLatitude") val latitude: Double, val distance: Float, val price: Double, @SerializedName("neighbourhoodType") val type: Int, @SerializedName("parkingPointProperty") val parkType: Int, @SerializedName("chargeType") var priceType: Int, @SerializedName("commentNum") val commentCount: Int, val recommendIndex:Int, @SerializedName("parkingPointType") val serviceType:String, val tags: Array<Int>)
