/*
 * Immutable auth result; UserTokenModel.save copies its token, accessId and type.
 */
package com.dorronex.business.account.model

data class WeiXinAuthModel(
        val openId: String,
        val token: String,
        val accessId: Int,
        val type: String)
