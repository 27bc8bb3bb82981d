/*
 * Pairs an age label, read from the JSON key value, with its code.
 */
package com.dorronex.business.user.model

import com.google.gson.annotations.SerializedName

data class UserAgeInformationModel (
        @SerializedName("value")
        val age: String,
        val code: String
)
