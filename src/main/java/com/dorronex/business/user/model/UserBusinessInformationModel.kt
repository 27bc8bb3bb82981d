/*
 * Pairs an industry label from the JSON key value with its code.
 */
package com.dorronex.business.user.model

import com.google.gson.annotations.SerializedName

data class UserBusinessInformationModel(
        @SerializedName("value")
        val business: String,
        val code: String
)
