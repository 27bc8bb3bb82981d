/*
 * Tracks the device position for a Baidu map through one shared listener instance. The private
 * constructor sets up its LocationClient for high-accuracy fixes in bd09ll, with GPS and device
 * direction. Callers use it only through the static LocationControl: start points the manager at a
 * map, resets centering, installs a marker icon inflated from a layout, registers the listener and
 * starts the client, and stop stops the client and unregisters the listener. Fixes then arrive in
 * onReceiveLocation, which keeps lastLocation for updateDirection and getLastLocation. start must
 * come before any fix, since onReceiveLocation writes to the stored map.
 */
package com.dorronex.map;

import android.view.View;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.dorronex.R;
import com.dorronex.config.BaseApplication;

/**
 * Receives Baidu location fixes and applies them to whichever BaiduMap was last passed to start.
 * All state is static, so only one map is tracked at a time.
 */
public final class MapLocationManager extends BDAbstractLocationListener {

    /**
     * Replaced on each start; stop leaves it and lastLocation as they are.
     */
    private static BaiduMap map;
    /**
     * Reset to false by start and set true by the first fix after it, so centering and the
     * callback run once per start.
     */
    private static boolean mapCentered;
    private static BDLocation lastLocation;
    /**
     * Set apart from start: a callback set after the first fix is not called until a later start
     * is followed by a fix.
     */
    private static LocationCallback callback;
    public static final LocationControl control = new LocationControl();
    private static final MapLocationManager instance = new MapLocationManager();
    /**
     * Built from the application context when the class initialises, through the instance field;
     * every start and stop uses this one client.
     */
    private LocationClient client = new LocationClient(BaseApplication.getContext());

    private MapLocationManager() {
        LocationClientOption option = new LocationClientOption();
        // Device direction is requested so that fixes carry a heading, which onReceiveLocation
        // uses as the marker direction.
        option.mIsNeedDeviceDirect = true;
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll gives the same coordinate type that LocationCallback reports and that the route
        // nodes in NavigationHelper use.
        option.coorType = "bd09ll";
        option.openGps = true;
        option.isIgnoreKillProcess = true;
        client.setLocOption(option);
    }

    public static BDLocation getLastLocation() {
        return lastLocation;
    }

    public static BaiduMap getMap() {
        return map;
    }

    public static final class LocationControl {

        private LocationControl() {
        }

        public BDLocation getLastLocation() {
            return MapLocationManager.getLastLocation();
        }

        public void updateDirection(double direction) {
            // Before the first fix there is no position to pair the heading with, so the call does
            // nothing.
            if (getLastLocation() == null) return;
            // Keeps the last fix's coordinates and replaces only the heading; no accuracy is set
            // here, unlike in onReceiveLocation.
            MyLocationData locData = new MyLocationData.Builder()
                    .direction((float) direction)
                    .latitude(getLastLocation().getLatitude())
                    .longitude(getLastLocation().getLongitude())
                    .build();
            MapLocationManager.getMap().setMyLocationData(locData);
        }

        public void start(BaiduMap map) {
            MapLocationManager.mapCentered = false; // center map to new location next time
            MapLocationManager.map = map;
            // The marker icon is a bitmap rendered from the view_map_location layout, built again
            // on every start.
            BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromView(View.inflate(BaseApplication.getContext(), R.layout.view_map_location, null));
            // The direction flag is true, so the marker shows the heading supplied in each
            // MyLocationData.
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, locationIcon);
            map.setMyLocationConfiguration(config);
            MapLocationManager.instance.client.registerLocationListener(MapLocationManager.instance);
            MapLocationManager.instance.client.start();
            map.setMyLocationEnabled(true);
        }

        public void setCallback(LocationCallback cb) {
            MapLocationManager.callback = cb;
        }

        public void stop() {
            // Stops the client before unregistering; map, lastLocation and callback keep their
            // values, so getLastLocation still returns the old fix.
            MapLocationManager.instance.client.stop();
            MapLocationManager.instance.client.unRegisterLocationListener(MapLocationManager.instance);
        }

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix changes nothing, not even lastLocation.
        if (location == null) return;
        // Every fix is stored and moves the marker. Only the first fix after start centers the
        // map at zoom 15 and fires the callback once.
        lastLocation = location;
        // update location in map
        MyLocationData locData = new MyLocationData.Builder()
                .direction(location.getDirection())
                .accuracy(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        MapLocationManager.map.setMyLocationData(locData);
        // Example: the first fix after start at 31.23, 121.47 centers the map there at zoom 15 and
        // passes those numbers to the callback; a second fix at 31.24, 121.48 only moves the
        // marker.
        if (!mapCentered) {
            mapCentered = true;
            // set view to current location
            MapStatusUpdate ms = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(15f).build());
            MapLocationManager.map.setMapStatus(ms);
            // A null callback only skips the notification; centering still happens and the flag
            // stays set.
            if (callback != null)
                callback.onLocation(location.getLatitude(), location.getLongitude());
        }
    }

}
