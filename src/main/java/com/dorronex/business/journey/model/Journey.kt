/*
 * Immutable record of one journey. Field-targeted SerializedName annotations make Gson map JSON
 * names onto differently named properties.
 */
package com.dorronex.business.journey.model

import com.google.gson.annotations.SerializedName

data class Journey(
        val id: Int,
        @field:SerializedName("neighbourhoodName") val parkName: String,
        val carNumber: String,
        @field:SerializedName("payAmount") val cost: Double,
        @field:SerializedName("parkTime") val date: Long,
        @field:SerializedName("hasEvaluation") val isStarComment: Int,
        @field:SerializedName("status") val isComment: Int,
        @field:SerializedName("neighbourhoodId") val parkId: Int)
