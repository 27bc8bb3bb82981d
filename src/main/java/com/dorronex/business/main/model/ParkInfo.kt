package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

/**
 * File: ParkInfo.kt
 * Description: Parking points and clusters model
 *
 */
data class ParkInfo(@SerializedName("parkingPointNum") val count: Int, @SerializedName("distance") val minimumDistance: Int, @SerializedName("level") val clusteringLevel: Int, @SerializedName("parkingPoints") val parks: Array<Park>, @SerializedName("area") val parkClusters: Array<ParkCluster>)
