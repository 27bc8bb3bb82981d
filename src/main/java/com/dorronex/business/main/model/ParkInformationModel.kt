package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

/**
 * File: ParkInformationModel.kt
 * Description: Parking information model
 *
 */
data class ParkInformationModel(val id: Int, val name: String, val image: String, val address: String, @SerializedName("dayMax") val dayCapPrice: Int, @SerializedName("nightMax") val nightCapPrice: Int, @SerializedName("dayHour") val daytimeStarHour: Float, @SerializedName("nightHour") val nighttimeStarHour: Float, @SerializedName("geoInfo") val entranceCoordinate: ParkCoordinateModel, @SerializedName("redStar") val isMacalline: Int, @SerializedName("beginHours") val dayStartHours: Array<Float>, @SerializedName("copywriting") val dayReminders: Array<String>, @SerializedName("commentNum") val commentNumber: Int, var distance: String)
