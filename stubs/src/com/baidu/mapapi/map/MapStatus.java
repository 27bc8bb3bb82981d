// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatus: centre (target), the screen
// point where the centre shows (targetScreen), zoom level and, for a status read from the map, the
// visible bounds.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {

    public final LatLng target;
    public final Point targetScreen;
    /** Float.NaN in a status built without a zoom: the map keeps its zoom. */
    public final float zoom;
    /** Set only on a status read from the map (BaiduMap.getMapStatus()). */
    public final LatLngBounds bound;

    MapStatus(LatLng target, Point targetScreen, float zoom, LatLngBounds bound) {
        this.target = target;
        this.targetScreen = targetScreen;
        this.zoom = zoom;
        this.bound = bound;
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom + ", targetScreen: " + targetScreen;
    }

    public static final class Builder {
        private LatLng target;
        private Point targetScreen;
        private float zoom = Float.NaN;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder targetScreen(Point targetScreen) {
            this.targetScreen = targetScreen;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, targetScreen, zoom, null);
        }
    }
}
