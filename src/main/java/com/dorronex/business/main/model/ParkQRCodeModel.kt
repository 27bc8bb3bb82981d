/*
 * Gson-mapped QR code payload, reading the park id from nid and the security id from sid.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

data class ParkQRCodeModel(@SerializedName("nid")val parkId: String, @SerializedName("sid") val securityId: String)
