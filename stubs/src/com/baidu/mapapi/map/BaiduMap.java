// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BaiduMap (no renderer here). It keeps the
// map status (centre, zoom, the screen point of the centre; the visible bounds follow from the
// view's size), the overlays added with their extra info and the user's location data, and it
// reports to the listeners the code sets: every status change (setMapStatus / animateMapStatus or
// a drag on the MapView) as start / change / finish, a tap on a marker to the marker listener and
// a tap elsewhere to the map click listener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class BaiduMap {

    private static final float MIN_ZOOM = 4f;
    private static final float MAX_ZOOM = 21f;

    private final MapView mapView;
    // the SDK's initial status: Beijing, zoom 12
    private LatLng target = new LatLng(39.914935, 116.403119);
    private float zoom = 12f;
    private Point targetScreen;
    private final List<Overlay> overlays = new ArrayList<>();
    private boolean buildingsEnabled = true;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        applyStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        applyStatus(update);
    }

    /** Sets what the update holds and reports the change after the current message, as the SDK does. */
    private void applyStatus(MapStatusUpdate update) {
        if (update == null || update.status == null) return;
        MapStatus status = update.status;
        if (status.target != null) target = status.target;
        if (status.targetScreen != null) targetScreen = new Point(status.targetScreen);
        if (!Float.isNaN(status.zoom)) zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, status.zoom));
        final MapStatus changed = getMapStatus();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusChangeListener;
                if (listener == null) return;
                listener.onMapStatusChangeStart(changed);
                listener.onMapStatusChangeStart(changed, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
                listener.onMapStatusChange(changed);
                listener.onMapStatusChangeFinish(changed);
            }
        });
    }

    public MapStatus getMapStatus() {
        Projection projection = getProjection();
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        LatLngBounds bound = new LatLngBounds(projection.fromScreenLocation(new Point(width, 0)),
                projection.fromScreenLocation(new Point(0, height)));
        return new MapStatus(target, targetScreen == null ? null : new Point(targetScreen), zoom, bound);
    }

    public Projection getProjection() {
        int x = targetScreen != null ? targetScreen.x : mapView.getWidth() / 2;
        int y = targetScreen != null ? targetScreen.y : mapView.getHeight() / 2;
        return new Projection(target, zoom, x, y);
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) return null;
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** The markers on the map inside the bounds, in the order they were added. */
    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && (bounds == null || bounds.contains(((Marker) overlay).getPosition()))) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    // ---- touches on the MapView ----

    /** A drag moves the centre by the finger's offset (in pixels) and reports the change. */
    void dragStart() {
        if (statusChangeListener == null) return;
        MapStatus status = getMapStatus();
        statusChangeListener.onMapStatusChangeStart(status);
        statusChangeListener.onMapStatusChangeStart(status, OnMapStatusChangeListener.REASON_GESTURE);
    }

    void dragBy(float dx, float dy) {
        Projection projection = getProjection();
        Point anchor = projection.toScreenLocation(target);
        target = projection.fromScreenLocation(new Point(Math.round(anchor.x - dx), Math.round(anchor.y - dy)));
        if (statusChangeListener != null) statusChangeListener.onMapStatusChange(getMapStatus());
    }

    void dragEnd() {
        if (statusChangeListener != null) statusChangeListener.onMapStatusChangeFinish(getMapStatus());
    }

    /** A tap on a marker's icon goes to the marker listener (topmost marker first), else to the map listener. */
    void tap(int x, int y) {
        Marker hit = null;
        Projection projection = getProjection();
        for (Overlay overlay : overlays) {
            if (!(overlay instanceof Marker)) continue;
            Marker marker = (Marker) overlay;
            Point p = projection.toScreenLocation(marker.getPosition());
            if (p == null) continue;
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            int w = bitmap == null ? 48 : bitmap.getWidth();
            int h = bitmap == null ? 48 : bitmap.getHeight();
            float left = p.x - marker.anchorX * w;
            float top = p.y - marker.anchorY * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null) {
            if (markerClickListener != null) markerClickListener.onMarkerClick(hit);
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
