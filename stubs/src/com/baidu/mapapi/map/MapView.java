// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapView (no renderer here): a plain view
// with a plain background that holds a BaiduMap. A drag on it moves the map centre; a tap goes to
// the marker under the finger (BaiduMap.OnMarkerClickListener) or else to the map
// (BaiduMap.OnMapClickListener). To tap a marker in a run:
// map.getProjection().toScreenLocation(marker.getPosition()) gives the point to touch.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public final class MapView extends ViewGroup {

    private static boolean customMapEnabled;
    private static String customMapStylePath;

    private final BaiduMap map;
    private final BaiduMapOptions options;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        this.options = options == null ? new BaiduMapOptions() : options;
        this.map = new BaiduMap(this);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
    }

    public static void setMapCustomEnable(boolean enable) {
        customMapEnabled = enable;
    }

    public static void setCustomMapStylePath(String path) {
        customMapStylePath = path;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    map.dragStart();
                }
                if (dragging) {
                    map.dragBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnd();
                } else {
                    map.tap(Math.round(event.getX()), Math.round(event.getY()));
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.dragEnd();
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
