package com.dorronex.business.user.model

import com.google.gson.annotations.SerializedName

/**
 * The wallet of GET /user/{id}/wallet: balance in yuan, deposit state (0 = no deposit paid) and
 * the deposit paid.
 */
data class WalletModel(
        @SerializedName("balance")
        val balance: Double,
        @SerializedName("depositStatus")
        val depositStatus: Int,
        @SerializedName("depositAmount")
        val depositAmount: Int
)
