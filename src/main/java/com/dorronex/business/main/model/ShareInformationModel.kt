/*
 * Holds the content of one share item; with Gson, the JSON key url fills webPageUrl.
 */
package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

data class ShareInformationModel(
        var id:Int,
        var title:String,
        var description:String,
        @SerializedName("url")
        var webPageUrl:String,
        var imageUrl:String)
