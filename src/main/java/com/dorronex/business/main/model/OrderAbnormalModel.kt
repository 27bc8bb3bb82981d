/*
 * Holds an order's cost breakdown as read by Gson: booked and charged durations with a booking
 * price, plus overtime duration and price.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "price" fills overtimePrice, while bookPrice keeps its own name.
 */
data class OrderAbnormalModel(val id: String,
                              val cost: Double,
                              @SerializedName("bookDurationTime") val bookDuration: Long,
                              @SerializedName("bookCalculateTime") val bookChargeDuration: Long,
                              val bookPrice: Double,
                              @SerializedName("overtimeDurationTim") val overtimeDuration: Long,
                              @SerializedName("price") val overtimePrice: Double)
