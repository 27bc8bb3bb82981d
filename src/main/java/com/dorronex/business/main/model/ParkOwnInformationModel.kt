/*
 * Gson-mapped response pairing a neighbourhood's information with its open and closed park places,
 * each read from the JSON key shown.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

data class ParkOwnInformationModel(@SerializedName("neighbourhood") val parkInformation: ParkInformationModel, @SerializedName("openParkPlaces") val availableParks: Array<ParkOwnModel>, @SerializedName("closeParkPlaces") val unavailableParks: Array<ParkOwnModel>)
