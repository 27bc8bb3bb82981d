/*
 * Gson maps the JSON keys list and status onto cars and canAddCar.
 */
package com.dorronex.business.user.model

import com.google.gson.annotations.SerializedName

data class CarInfoModel(
        @SerializedName("list")
        val cars: Array<CarModel>,
        @SerializedName("status")
        val canAddCar: Int
)
