/*
 * Gson-mapped recommendation result holding an integer flag and a replaceable array of recommended
 * parks.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

data class ParkRecommendedInfo(@SerializedName("hasRecommendedParkingPoint") val hasRecommendedPark: Int, @SerializedName("list") var parks: Array<ParkRecommendedModel>)
