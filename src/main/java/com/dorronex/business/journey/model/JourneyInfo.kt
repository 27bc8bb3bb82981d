/*
 * One page of journeys plus paging numbers; journeys comes from JSON "list".
 */
package com.dorronex.business.journey.model

import com.google.gson.annotations.SerializedName

data class JourneyInfo(
        val pageNo: Int,
        val pageSize: Int,
        val totalPage: Int,
        @field:SerializedName("list") val journeys: Array<Journey>)
