package com.dorronex.business.account.model

import com.dorronex.util.PreferenceUtil

data class UserTokenModel(
        val token: String,
        val accessId: Int,
        val type: String) {
    /**
     * save, clear and the readers must all use the same keys. The type value is stored under
     * "userType", not "type".
     */
    companion object {
        fun clear() {
            PreferenceUtil.remove("token")
            PreferenceUtil.remove("accessId")
            PreferenceUtil.remove("userType")
        }

        fun save(token: UserTokenModel) {
            PreferenceUtil["token"] = token.token
            PreferenceUtil["accessId"] = token.accessId
            PreferenceUtil["userType"] = token.type
        }

        /**
         * Writes the same three keys as the other save; openId is never stored.
         */
        fun save(auth: WeiXinAuthModel) {
            PreferenceUtil["token"] = auth.token
            PreferenceUtil["accessId"] = auth.accessId
            PreferenceUtil["userType"] = auth.type
        }

        fun token(): String {
            return PreferenceUtil["token"]
        }

        fun accessId(): Int {
            return PreferenceUtil.getInt("accessId")
        }

        fun type(): String {
            return PreferenceUtil["userType"]
        }

        /**
         * Only the token decides login; accessId and userType are not checked.
         */
        fun isLogin(): Boolean {
            return PreferenceUtil["token"] != ""
        }
    }
}
