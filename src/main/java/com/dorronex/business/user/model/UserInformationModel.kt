/*
 * Holds a user's profile as Gson reads it, renaming the JSON keys name, imageHref, ageList and
 * industryList.
 */
package com.dorronex.business.user.model

import com.google.gson.annotations.SerializedName

/**
 * age and business are read from ageCode and industryCode, alongside arrays of code and label
 * pairs.
 */
data class UserInformationModel(
        @SerializedName("name")
        val nickname: String,
        val sex: Int,
        @SerializedName("ageCode")
        val age: String,
        @SerializedName("industryCode")
        val business: String,
        val company: String,
        @SerializedName("imageHref")
        val avatarUri: String,
        @SerializedName("ageList")
        val ageInfomation: Array<UserAgeInformationModel>,
        @SerializedName("industryList")
        val businessInformation: Array<UserBusinessInformationModel>
)
