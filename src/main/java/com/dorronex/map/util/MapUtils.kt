package com.dorronex.map.util

import com.dorronex.map.MapManager

/**
 * 地图工具
 */
object MapUtils {

    /**
     * Closes the park detail panel: clears the map selection, whose listener then hides the panel.
     */
    @JvmStatic
    fun closeDetailPanel() {
        MapManager.hideParkDetail()
    }
}
