// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of map status
// (only the parts that were set change).
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
