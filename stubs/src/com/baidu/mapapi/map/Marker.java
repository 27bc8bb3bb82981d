// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Marker: a positioned icon with an anchor
// (default bottom centre, 0.5/1.0).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    private BitmapDescriptor icon;
    float anchorX = 0.5f;
    float anchorY = 1.0f;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
        super(map, extraInfo);
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /**
     * Only shifts the tap hit box here; the SDK also draws the icon there.
     */
    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }
}
