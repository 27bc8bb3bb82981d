// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Projection: converts between map points and
// screen pixels of the plain stand-in map (a flat projection: at zoom z one pixel is
// 360 / (256 * 2^z) degrees of longitude, and as many metres north-south as east-west).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final LatLng target;
    private final float zoom;
    private final int anchorX;
    private final int anchorY;

    Projection(LatLng target, float zoom, int anchorX, int anchorY) {
        this.target = target;
        this.zoom = zoom;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    private double longitudePerPixel() {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    private double latitudePerPixel() {
        return longitudePerPixel() * Math.cos(Math.toRadians(target.latitude));
    }

    public Point toScreenLocation(LatLng point) {
        if (point == null) return null;
        int x = anchorX + (int) Math.round((point.longitude - target.longitude) / longitudePerPixel());
        int y = anchorY - (int) Math.round((point.latitude - target.latitude) / latitudePerPixel());
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null) return null;
        return new LatLng(target.latitude - (point.y - anchorY) * latitudePerPixel(),
                target.longitude + (point.x - anchorX) * longitudePerPixel());
    }
}
