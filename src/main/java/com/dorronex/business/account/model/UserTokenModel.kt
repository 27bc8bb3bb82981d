/*
 * Holds a login token, access id and user type, and its companion persists these three values
 * through PreferenceUtil. save and clear work on the same three keys, so every value written is
 * later removed. The getters read the stored values back rather than any instance's fields. The
 * type is stored under "userType", not "type".
 */
package com.dorronex.business.account.model

import com.dorronex.util.PreferenceUtil

data class UserTokenModel(
        val token: String,
        val accessId: Int,
        val type: String) {
    companion object {
        fun clear() {
            PreferenceUtil.companion.remove("token")
            PreferenceUtil.companion.remove("accessId")
            PreferenceUtil.companion.remove("userType")
        }

        fun save(token: UserTokenModel) {
            PreferenceUtil.companion.putString("token", token.token)
            PreferenceUtil.companion.putInt("accessId", token.accessId)
            PreferenceUtil.companion.putString("userType", token.type)
        }

        /**
         * Writes the same three keys as the other save, so a WeiXinAuthModel login replaces any
         * stored token; its openId is not stored.
         */
        fun save(auth: WeiXinAuthModel) {
            PreferenceUtil.companion.putString("token", auth.token)
            PreferenceUtil.companion.putInt("accessId", auth.accessId)
            PreferenceUtil.companion.putString("userType", auth.type)
        }

        fun token(): String {
            return PreferenceUtil.companion.getString("token")
        }

        fun accessId(): Int {
            return PreferenceUtil.companion.getInt("accessId")
        }

        fun type(): String {
            return PreferenceUtil.companion.getString("userType")
        }

        /**
         * Returns true whenever the stored token differs from the empty string.
         */
        fun isLogin(): Boolean {
            return PreferenceUtil.companion.getString("token") != ""
        }
    }
}
