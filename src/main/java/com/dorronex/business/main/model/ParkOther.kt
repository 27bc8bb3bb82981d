package com.dorronex.business.main.model

import com.google.gson.annotations.SerializedName

//车位其他信息
data class ParkOther(
        val id: Int,//停车id
        val name: String,//车场名称
        val image: String,//车场图片
        val address: String,//地址
        val price: Float,//价格
        @SerializedName("parkPlaceNum") val count: Int,  //车位数
        @SerializedName("commentNum") val commentCount: Int, //评价数
        @SerializedName("parkPlaceDetail") val countDetail: String,  //车位情况描述
        @SerializedName("businessStatus") val status: Int,   //车位状态
        @SerializedName("businessTime")val businessHour: String, //营业时间
        @SerializedName("payMethod") val payType: String,   //支付方式
        val chargeType: Int,//计费类型
        @SerializedName("extraFacility") val service: String,  //其它信息
        val limitHight: Float,  //限高高度
        @SerializedName("locationLatitude")  val latitude: Double,//车场纬度
        @SerializedName("locationLongitude") val longitude: Double,//车场经度
        @SerializedName("latitude") val entranceLatitude: Double,//入口纬度
        @SerializedName("longitude") val entranceLongitude: Double,//入口经度
        @SerializedName("chargeInfo") val charege: ParkOtherChargeModel    //计费规则
)
