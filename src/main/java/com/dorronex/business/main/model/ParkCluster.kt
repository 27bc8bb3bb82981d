package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

/**
 * File: ParkCluster.kt
 * Description: A park cluster model
 *
 */
data class ParkCluster(val id: Long, val name: String, @SerializedName("parkingPointsNum") val parkNumber: Int, @SerializedName("latitude") val latitude: Double, @SerializedName("longitude") val longitude: Double, @SerializedName("hasOwnPoint") val hasOwnPark: Int)
