/*
 * Draws park and cluster markers on a Baidu map and reacts to map taps, marker taps and camera
 * moves. All state lives in a companion object that bindMapView registers as the map's click,
 * status-change and marker-click listener, so bindMapView must run before anything touches the
 * lateinit map. showParks and showRecommended compare incoming ids with markersHashMap, removing
 * overlays that are no longer wanted and adding only new ones; a change of clustering level
 * instead removes everything and redraws. Selecting a park marker swaps its icon and remembers the
 * old one so clearSelection can restore it, and results go out through selectionListener.
 */
package com.dorronex.map

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.dorronex.R
import com.dorronex.business.main.model.Park
import com.dorronex.business.main.model.ParkCluster
import com.dorronex.business.main.model.ParkInfo
import com.dorronex.business.main.model.ParkRecommendedInfo
import com.dorronex.business.main.model.ParkRecommendedModel
import com.dorronex.config.BaseApplication
import kotlin.math.abs

/**
 * 地图管理工具
 */
class MapManager {

    /**
     * All fields here are process-wide, shared by every caller. The object itself is the listener
     * that bindMapView passes to the map.
     */
    companion object : BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
        /**
         * Set only by bindMapView; any drawing or status call made before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var map: BaiduMap
        /**
         * Baseline for onMapStatusChangeFinish: the first status seen, then the last status that
         * was reported to the listener. Pan distances are measured from it.
         */
        var mapStatus: MapStatus? = null
        /**
         * Gets onRefresh when a selection is cleared, onPointChanged after a large enough camera
         * move, and onRouteResult when a park marker is selected.
         */
        var selectionListener: MapEventListener? = null
        /**
         * Last ParkInfo passed to showParks. While it is null, onMarkerClick returns false;
         * otherwise its clusteringLevel decides between selecting a park and zooming into a
         * cluster.
         */
        var parkInfo: ParkInfo? = null

        // 静态变量
        private var selectedMarker: Marker? = null
        /**
         * Original icon of selectedMarker, put back whenever the selection is cleared.
         */
        private var selectedIcon: BitmapDescriptor? = null
        /**
         * Holds only the most recently added recommend-base marker.
         */
        private var recommendOverlay: Overlay? = null
        /**
         * Level from the previous showParks call, starting at 0 (unclustered). It is compared with
         * the new level to choose between a full redraw and an incremental update.
         */
        private var clusteringLevel = 0

        // 缓存上一次展示的标记点
        private val markersHashMap = HashMap<Long, Overlay>()

        /**
         * Callers pass only ids that are absent from the cache, either after clearing it or after
         * comparing against it. Each new overlay is recorded under its park id.
         */
        private fun addParkMarkers(parks: Array<Park>) {
            parks.forEach { park ->
                // 实例化标记点
                val inflater = BaseApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Type 1 parks get an own layout, chosen by whether availableCount is zero.
                // Otherwise priceType 1 gets the single-price layout, and everything else the
                // generic one. For example, type 1 with availableCount 3 gives
                // map_maker_own_avaible.
                val view: View = when {
                    park.type == 1 -> {
                        if (park.availableCount == 0) {
                            inflater.inflate(R.layout.map_marker_own_unavailable, null)
                        } else {
                            inflater.inflate(R.layout.map_maker_own_avaible, null)
                        }
                    }
                    park.priceType == 1 -> {
                        inflater.inflate(R.layout.map_marker_single_price, null)
                    }
                    else -> {
                        inflater.inflate(R.layout.map_marker_other, null)
                    }
                }
                // The price is shown with no decimals, so 12.6 displays as "13".
                view.findViewById<TextView>(R.id.parkPriceTextView).text = "%.0f".format(park.price)
                // 配置点位
                val descriptor = BitmapDescriptorFactory.fromView(view)
                val options = MarkerOptions()
                options.icon(descriptor)
                options.position(LatLng(park.latitude, park.longitude))
                // 数据绑定
                val bundle = Bundle()
                bundle.putBoolean("isRecommendBase", false)
                bundle.putLong("id", park.id)
                bundle.putInt("type", park.type)
                bundle.putInt("parkType", park.parkType)
                val serviceType = park.serviceType
                // Stored as non-null because onMarkerClick calls contains on the value it reads
                // back.
                bundle.putString("serviceType", serviceType ?: "")
                bundle.putDouble("longitude", park.longitude)
                bundle.putDouble("latitude", park.latitude)
                options.extraInfo(bundle)
                // 添加点位
                val addedMarker = map.addOverlay(options)
                markersHashMap[park.id] = addedMarker
            }
        }

        /**
         * Levels 2 and 3, or a cluster whose hasOwnPark is 0, use the generic cluster layout. For
         * example, level 1 with hasOwnPark 1 gets the own layout, while level 2 with hasOwnPark 1
         * gets the generic one. The bundle carries only the flag and the centre, because a cluster
         * tap only zooms to it.
         */
        private fun addClusterMarkers(clusters: Array<ParkCluster>, level: Int) {
            clusters.forEach { cluster ->
                val inflater = BaseApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view: View = if (level == 2 || level == 3 || cluster.hasOwnPark == 0) {
                    inflater.inflate(R.layout.map_marker_cluster_other, null)
                } else {
                    inflater.inflate(R.layout.map_marker_cluster_own, null)
                }
                view.findViewById<TextView>(R.id.parkNameTextView).text = cluster.name
                view.findViewById<TextView>(R.id.parkNumberTextView).text = cluster.parkNumber.toString()

                // 配置点位
                val descriptor = BitmapDescriptorFactory.fromView(view)
                val options = MarkerOptions()
                options.icon(descriptor)
                options.position(LatLng(cluster.latitude, cluster.longitude))
                // 数据绑定
                val bundle = Bundle()
                bundle.putBoolean("isRecommendBase", false)
                bundle.putDouble("latitude", cluster.latitude)
                bundle.putDouble("longitude", cluster.longitude)
                options.extraInfo(bundle)
                // 添加点位
                val addedMarker = map.addOverlay(options)
                // Cluster ids go into the same cache as park ids.
                markersHashMap[cluster.id] = addedMarker
            }
        }

        /**
         * Builds markers the same way as addParkMarkers, including the bundle keys that
         * onMarkerClick reads.
         */
        private fun addRecommendedMarkers(models: Array<ParkRecommendedModel>) {
            models.forEach { model ->
                // 实例化标记点
                val inflater = BaseApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view: View = when {
                    // Type 1 always uses the available own-park layout, since this branch has no
                    // availableCount check.
                    model.type == 1 -> {
                        inflater.inflate(R.layout.map_maker_own_avaible, null)
                    }
                    model.priceType == 1 -> {
                        inflater.inflate(R.layout.map_marker_single_price, null)
                    }
                    else -> {
                        inflater.inflate(R.layout.map_marker_other, null)
                    }
                }
                view.findViewById<TextView>(R.id.parkPriceTextView).text = "%.0f".format(model.price)
                // 配置点位
                val descriptor = BitmapDescriptorFactory.fromView(view)
                val options = MarkerOptions()
                options.icon(descriptor)
                options.position(LatLng(model.latitude, model.longitude))
                // 数据绑定
                val bundle = Bundle()
                bundle.putBoolean("isRecommendBase", false)
                bundle.putLong("id", model.id)
                bundle.putInt("type", model.type)
                bundle.putInt("parkType", model.parkType)
                val serviceType = model.serviceType
                bundle.putString("serviceType", serviceType ?: "")
                bundle.putDouble("longitude", model.longitude)
                bundle.putDouble("latitude", model.latitude)
                options.extraInfo(bundle)
                // 添加点位
                markersHashMap[model.id] = map.addOverlay(options)
            }
        }

        // 根据经纬度对距离进行格式化
        fun formatDistance(startCoordinate: Pair<Double, Double>, endCoordinate: Pair<Double, Double>): String {
            val distance = DistanceUtil.getDistance(
                LatLng(startCoordinate.second, startCoordinate.first),
                LatLng(endCoordinate.second, endCoordinate.first)
            )
            if (distance < 1000) {
                return "${distance.toInt()}m"
            }
            return "%.1fkm".format(distance / 1000)
        }

        // 添加中心点
        fun addRecommendBaseMarker(coordinate: Pair<Double, Double>) {
            // 实例化标记点
            val inflater = BaseApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The bundle sets only isRecommendBase true. onMarkerClick returns false for this
            // marker in both of its branches.
            val view = inflater.inflate(R.layout.map_marker_recommend_base, null)
            val descriptor = BitmapDescriptorFactory.fromView(view)
            // 配置点位
            val options = MarkerOptions()
            options.icon(descriptor)
            options.position(LatLng(coordinate.second, coordinate.first))
            // 数据绑定
            val bundle = Bundle()
            bundle.putBoolean("isRecommendBase", true)
            options.extraInfo(bundle)
            // 添加点位并缓存
            recommendOverlay = map.addOverlay(options)
        }

        /**
         * Only non-null arguments are set on the builder. target is (longitude, latitude) and
         * targetScreen is an (x, y) screen point.
         */
        fun updateMapStatus(target: Pair<Double, Double>?, targetScreen: Pair<Int, Int>?, zoom: Float?) {
            val statusBuilder = MapStatus.Builder()
            // 更新中心点
            target?.let { statusBuilder.target(LatLng(it.second, it.first)) }
            // 更新屏幕坐标
            targetScreen?.let { statusBuilder.targetScreen(Point(it.first, it.second)) }
            // 更新缩放
            zoom?.let { statusBuilder.zoom(it) }
            val statusUpdate = MapStatusUpdateFactory.newMapStatus(statusBuilder.build())
            map.setMapStatus(statusUpdate)
        }

        /**
         * Rebinds the shared state to a new view and registers the companion for clicks, marker
         * taps and status changes.
         */
        fun bindMapView(mapView: MapView) {
            map = mapView.map
            // a new map view holds none of the markers cached for the last one
            markersHashMap.clear()
            map.isBuildingsEnabled = false
            map.setOnMapClickListener(this)
            map.setOnMarkerClickListener(this)
            map.setOnMapStatusChangeListener(this)
        }

        /**
         * Clears the selection the same way clearSelection does, then compares ids. For example, a
         * cache of {1,2,3} with recommended ids {2,3,4} removes 1, adds 4 and keeps 2 and 3.
         * clusteringLevel and parkInfo are left unchanged.
         */
        fun showRecommended(parkRecommendInfo: ParkRecommendedInfo) {
            selectedMarker?.icon = selectedIcon
            selectedMarker?.zIndex = 0
            selectedMarker?.setAnchor(0.5f, 1.0f)
            selectedMarker = null
            selectedIcon = null
            selectionListener?.onRefresh()
            // 筛选出需要添加的对象
            val needAddedSet = parkRecommendInfo.parks.map { it.id }.toSet()
            // toSet copies the keys so that removing entries below does not change the sets while
            // they are being iterated.
            val needRemovedSet = markersHashMap.keys.toSet().subtract(needAddedSet)
            val needShownSet = needAddedSet.subtract(markersHashMap.keys.toSet())
            // 移除无需展示的标记点
            needRemovedSet.forEach { id ->
                markersHashMap[id]?.remove()
                markersHashMap.remove(id)
            }
            // 过滤出需要添加的停车位
            val needAddedParks = parkRecommendInfo.parks.filter { it.id in needShownSet }.toTypedArray()
            // 添加标记点至地图中
            addRecommendedMarkers(needAddedParks)
        }

        /**
         * Returns (latitudeSpan, longitudeSpan) in degrees of the visible bounds. This order is
         * the reverse of the (longitude, latitude) pairs used elsewhere here.
         */
        fun getMapSpan(): Pair<Double, Double> {
            val mapBound = map.mapStatus.bound
            val latitudeSpan = abs(mapBound.northeast.latitude - mapBound.southwest.latitude)
            val longitudeSpan = abs(mapBound.northeast.longitude - mapBound.southwest.longitude)
            return Pair(latitudeSpan, longitudeSpan)
        }

        fun getZoom(): Float {
            return map.mapStatus.zoom
        }

        /**
         * Restores the icon, the zIndex 0 and the bottom-centre anchor (0.5, 1.0) that
         * onMarkerClick changed. It calls onRefresh even when nothing was selected.
         */
        fun clearSelection() {
            selectedMarker?.icon = selectedIcon
            selectedMarker?.zIndex = 0
            selectedMarker?.setAnchor(0.5f, 1.0f)
            selectedMarker = null
            selectedIcon = null
            selectionListener?.onRefresh()
        }

        // 关闭停车场详情（拖出详情面板时）
        fun hideParkDetail() {
            clearSelection()
        }

        /**
         * Removes the overlay from the map but keeps the reference in recommendOverlay.
         */
        fun clearRecommendOverlay() {
            recommendOverlay?.remove()
        }

        /**
         * Removes overlays over a copy of the keys, then empties the cache in one step.
         */
        fun clearAllMarkers() {
            markersHashMap.keys.toSet().forEach { id ->
                markersHashMap[id]?.remove()
            }
            markersHashMap.clear()
        }

        /**
         * The selection is cleared before any markers are removed, so selectedMarker never refers
         * to a removed overlay.
         */
        fun showParks(parkInfo: ParkInfo) {
            // 清除当前选中的标记点
            selectedMarker?.icon = selectedIcon
            selectedMarker?.zIndex = 0
            selectedMarker?.setAnchor(0.5f, 1.0f)
            selectedMarker = null
            selectedIcon = null
            selectionListener?.onRefresh()
            // 更新静态变量
            this.parkInfo = parkInfo
            // When the level changes, for example from 0 to 2, every marker is removed. A
            // comparison by id alone would otherwise keep an old marker whose id matches a new one
            // of the other kind.
            if (clusteringLevel != parkInfo.clusteringLevel) {
                // 清除上次渲染的标记点
                markersHashMap.keys.toSet().forEach { id ->
                    markersHashMap[id]?.remove()
                    markersHashMap.remove(id)
                }
                // 重新渲染标记点
                if (parkInfo.clusteringLevel != 0) {
                    // 对聚合去重
                    val associatedClusters = parkInfo.parkClusters.associateBy { it.id }
                    // associateBy keeps the last cluster for each duplicated id, so at most one
                    // marker is drawn per id.
                    addClusterMarkers(associatedClusters.values.toTypedArray(), parkInfo.clusteringLevel)
                } else {
                    addParkMarkers(parkInfo.parks)
                }
            } else {
                if (parkInfo.clusteringLevel != 0) {
                    // 对聚合去重
                    val associatedClusters = parkInfo.parkClusters.associateBy { it.id }
                    // 筛选出需要添加的对象
                    val needAddedSet = associatedClusters.keys
                    val needRemovedSet = markersHashMap.keys.toSet().subtract(needAddedSet)
                    val needShownSet = needAddedSet.subtract(markersHashMap.keys.toSet())
                    // 移除无需展示的标记点
                    needRemovedSet.forEach { id ->
                        markersHashMap[id]?.remove()
                        markersHashMap.remove(id)
                    }
                    // 过滤出需要添加的聚合点
                    val needAddedClusters = needShownSet.mapNotNull { associatedClusters[it] }.toTypedArray()
                    // 添加标记点至地图中
                    addClusterMarkers(needAddedClusters, parkInfo.clusteringLevel)
                } else {
                    // 筛选出需要添加的停车位
                    val needAddedSet = parkInfo.parks.map { it.id }.toSet()
                    val needRemovedSet = markersHashMap.keys.toSet().subtract(needAddedSet)
                    val needShownSet = needAddedSet.subtract(markersHashMap.keys.toSet())
                    // 移除无需展示的标记点
                    needRemovedSet.forEach { id ->
                        markersHashMap[id]?.remove()
                        markersHashMap.remove(id)
                    }
                    // 过滤出需要添加的停车位
                    val needAddedParks = parkInfo.parks.filter { it.id in needShownSet }.toTypedArray()
                    // 添加标记点至地图中
                    addParkMarkers(needAddedParks)
                }
            }
            // Recorded after drawing, so the next call compares against the level that is now on
            // screen.
            clusteringLevel = parkInfo.clusteringLevel
        }

        // 百度地图地图点击回调事件
        override fun onMapClick(point: LatLng?) {
            // Any tap on the blank map drops the current selection.
            clearSelection()
        }

        override fun onMapPoiClick(poi: MapPoi?): Boolean {
            clearSelection()
            // Returns true so the POI tap counts as handled after clearing the selection.
            return true
        }

        // 百度地图状态改变回调事件
        override fun onMapStatusChange(status: MapStatus?) {
            return
        }

        /**
         * The first status is stored as the baseline and then reported. A zoom change is always
         * reported. A pan is reported only past the threshold. If no listener is set, the method
         * returns before the baseline update, except on the first call.
         */
        override fun onMapStatusChangeFinish(status: MapStatus?) {
            if (status == null) return
            val prevStatus = mapStatus
            if (prevStatus == null) {
                mapStatus = status
                selectionListener ?: return
            } else if (status.zoom != prevStatus.zoom) {
                // 缩放调整
                selectionListener ?: return
            } else {
                // 中心点移动超过阈值时才通知
                val longitudeOffset = abs(status.target.longitude - prevStatus.target.longitude)
                val latitudeOffset = abs(status.target.latitude - prevStatus.target.latitude)
                // Pans only count if the centre moved more than 0.001 degrees on either axis,
                // measured from the last notified status. A 0.0005 shift is ignored; a 0.002 shift
                // notifies.
                if (!(longitudeOffset > 0.001 || latitudeOffset > 0.001)) {
                    return
                }
                selectionListener ?: return
            }
            // 拖拽地图
            mapStatus = status
            // The baseline moves only when a change is reported, so small pans add up until one
            // exceeds the threshold.
            selectionListener?.onPointChanged(status.target.latitude, status.target.longitude)
        }

        override fun onMapStatusChangeStart(status: MapStatus?) {
            return
        }

        override fun onMapStatusChangeStart(status: MapStatus?, reason: Int) {
            return
        }

        // 标记点击回调事件
        override fun onMarkerClick(marker: Marker?): Boolean {
            // Marker taps do nothing until showParks has run at least once.
            val parkInfo = parkInfo ?: return false
            // 非聚合展示时选中停车位
            if (parkInfo.clusteringLevel == 0) {
                marker ?: return true
                // getBoolean gives false when the key is absent.
                val isRecommendBase = marker.extraInfo.getBoolean("isRecommendBase")
                if (isRecommendBase) return false
                // Tapping the marker that is already selected consumes the tap and changes
                // nothing.
                if (selectedMarker == marker) {
                    return true
                } else {
                    // 设置选中图标失效
                    selectedMarker?.icon = selectedIcon
                    selectedMarker?.zIndex = 0
                    selectedMarker?.setAnchor(0.5f, 1.0f)
                }
                // 声明选中对象
                selectedMarker = marker
                // 缓存当前对象原图标
                selectedIcon = marker.icon
                // 数据解析
                val type = marker.extraInfo.getInt("type")
                val parkType = marker.extraInfo.getInt("parkType")
                // parkType 1 wins over type 1. For example, parkType 1 with type 1 uses
                // map_marker_roadside_selected, and parkType 0 with type 1 uses
                // map_marker_own_selected.
                val iconId = if (parkType == 1) {
                    R.mipmap.map_marker_roadside_selected
                } else if (type == 1) {
                    R.mipmap.map_marker_own_selected
                } else {
                    R.mipmap.map_marker_other_selected
                }
                // Empty when the park had no serviceType, since the marker builders store "" in
                // that case.
                val serviceType = marker.extraInfo.getString("serviceType")
                // 实例化标记点
                val markerView = BaseApplication.context.let {
                    MapMarkerView(it, iconId, serviceType)
                }
                val descriptor = BitmapDescriptorFactory.fromView(markerView)
                // Only for these service types is the horizontal anchor moved from 0.5 to 0.25.
                // clearSelection resets it to 0.5.
                if (serviceType.contains("1") || serviceType.contains("2")) {
                    marker.setAnchor(0.25f, 1.0f)
                }
                marker.icon = descriptor
                // zIndex 10 draws the selected marker above unselected ones, which sit at 0.
                marker.zIndex = 10
                // 数据解析
                val id = marker.extraInfo.getLong("id")
                val latitude = marker.extraInfo.getDouble("latitude")
                val longitude = marker.extraInfo.getDouble("longitude")
                // 透传数据
                selectionListener?.onRouteResult(id, Pair(longitude, latitude), type)
            } else {
                marker ?: return true
                val isRecommendBase = marker.extraInfo.getBoolean("isRecommendBase")
                if (isRecommendBase) return false
                // 数据解析
                val latitude = marker.extraInfo.getDouble("latitude")
                val longitude = marker.extraInfo.getDouble("longitude")
                // 层级跳转
                val zoom = when (parkInfo.clusteringLevel) {
                    2 -> 17.5f
                    3 -> 15.0f
                    else -> 12.0f
                }
                val nextStatus = MapStatus.Builder().zoom(zoom).target(LatLng(latitude, longitude)).build()
                val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(nextStatus)
                map.animateMapStatus(mapStatusUpdate)
            }
            // Tap is reported as handled for both park selection and cluster zoom.
            return true
        }
    }
}
