// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (no device here). It
// reports to its registered listeners, on the main thread after the current message, one fix at
// the location a run sets with setStandInLocation: on start() and on each requestLocation() while
// started. The default location is Shanghai, People's Square (31.2304, 121.4737), the city of the
// app's suggestion search and of the backend stand-in's parks.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {

    public static final double DEFAULT_LATITUDE = 31.2304;
    public static final double DEFAULT_LONGITUDE = 121.4737;

    private static volatile double latitude = DEFAULT_LATITUDE;
    private static volatile double longitude = DEFAULT_LONGITUDE;
    private static volatile float direction = 0f;
    private static volatile float radius = 30f;

    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    /**
     * Stand-in only (for runs and tests): where the device is. Later fixes of every client report
     * it; it does not itself send a fix.
     */
    public static void setStandInLocation(double latitude, double longitude, float direction, float radius) {
        LocationClient.latitude = latitude;
        LocationClient.longitude = longitude;
        LocationClient.direction = direction;
        LocationClient.radius = radius;
    }

    /** Stand-in only: setStandInLocation with heading 0 and accuracy 30 m. */
    public static void setStandInLocation(double latitude, double longitude) {
        setStandInLocation(latitude, longitude, 0f, 30f);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    /** 0: a fix will be reported; 1: the client is not started. */
    public int requestLocation() {
        if (!started) return 1;
        report();
        return 0;
    }

    private void report() {
        final BDLocation location = new BDLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setDirection(direction);
        location.setRadius(radius);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDAbstractLocationListener listener : listeners) listener.onReceiveLocation(location);
            }
        });
    }
}
