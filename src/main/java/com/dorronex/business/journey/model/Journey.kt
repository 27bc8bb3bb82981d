package com.dorronex.business.journey.model

import com.b.a.a.c

/**
 * isStarComment and isComment are Int values, not Boolean, so callers compare numbers.
 */
data class Journey(
        val id: Int,
        @field:c(a = "neighbourhoodName") val parkName: String,
        val carNumber: String,
        @field:c(a = "payAmount") val cost: Double,
        @field:c(a = "parkTime") val date: Long,
        @field:c(a = "hasEvaluation") val isStarComment: Int,
        @field:c(a = "status") val isComment: Int,
        @field:c(a = "neighbourhoodId") val parkId: Int)
