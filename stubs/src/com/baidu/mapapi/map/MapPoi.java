// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapPoi (a tapped point of interest). The
// plain stand-in map shows no POIs, so none is ever handed out.
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
