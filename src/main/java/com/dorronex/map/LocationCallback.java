package com.dorronex.map;

/**
 * Called once per start with the first fix, in bd09ll degrees.
 */
public interface LocationCallback {
    void onLocation(double lat, double lon);
}
