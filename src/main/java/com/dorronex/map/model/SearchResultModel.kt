package com.dorronex.map.model

/**
 * @Description: 搜索结果实体
 */
data class SearchResultModel(
    val searchKey: String,
    val coordinate: Pair<Double, Double>
)
