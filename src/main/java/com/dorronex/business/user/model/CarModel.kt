/*
 * Describes one car entry, with Gson reading the JSON keys default, status and verifyDefeatReason
 * into the renamed properties.
 */
package com.dorronex.business.user.model

import com.google.gson.annotations.SerializedName

data class CarModel(
        val id: Long,
        val carNumber: String,
        @SerializedName("default")
        val isDefault: Boolean,
        @SerializedName("status")
        val authenticationStatus: Int,
        @SerializedName("verifyDefeatReason")
        val authenticationFailureDescription: String
)
