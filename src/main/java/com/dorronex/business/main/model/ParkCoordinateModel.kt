package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

/**
 * File: ParkCoordinateModel.kt
 * Description: Coordinate model
 *
 */
data class ParkCoordinateModel(@SerializedName("longitude") val entranceLongitude: Double, @SerializedName("latitude") val entranceLatitude: Double)
