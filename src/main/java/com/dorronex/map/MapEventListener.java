/*
 * Callbacks for a changed point, a route result and a refresh.
 */
package com.dorronex.map;

import kotlin.Pair;

public interface MapEventListener {
    void onPointChanged(double lat, double lon);

    void onRouteResult(long routeId, Pair<Double, Double> points, int tag);

    void onRefresh();
}
