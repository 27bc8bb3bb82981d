/*
 * Holds one page of comments and its paging counts. count is read from totalRow and comments from
 * list.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

data class CommentInfo(val pageNo: Int, val totalPage: Int,
					   @SerializedName("totalRow") val count: Int,
					   @SerializedName("list") val comments: Array<Comment>)
