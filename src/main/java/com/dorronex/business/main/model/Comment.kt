/*
 * Holds one user comment parsed by Gson. Three JSON keys map to differently named properties,
 * while id and content keep their own names.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

data class Comment(val id: Int,
                   @SerializedName("userImageHref") var avatarUrlString: String,
                   @SerializedName("name") var userName: String,
                   @SerializedName("createTime") var date: Long,
                   var content: String)
