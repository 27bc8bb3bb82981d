package com.dorronex.business.main;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.dorronex.AppRun;
import com.dorronex.R;
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.business.main.model.ParkRecommendedModel;
import com.dorronex.map.MapManager;


/** The home screen reached from the launcher, and the user's touches on its map. */
public abstract class HomeRun extends AppRun {

    /** A pinch to this zoom level; the map reloads its parks. */
    protected void zoom(float level) {
        MapManager.map.setMapStatus(MapStatusUpdateFactory.zoomTo(level));
        passTime(1500);
    }


    /** A finger tap on the marker's icon. */
    protected void tap(MainActivity main, Marker marker) {
        assertNotNull(marker);
        Point p = MapManager.map.getProjection().toScreenLocation(marker.getPosition());
        View map = ((ViewGroup) main.findViewById(R.id.mapViewFrameLayout)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        passTime(500);
    }

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The names in a list of recommended parks, in list order. */
    protected static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) out.append(((ParkRecommendedModel) list.getItemAtPosition(i)).getName()).append(i + 1 < list.getCount() ? "|" : "");
        return out.toString();
    }

    protected static String text(Activity screen) {
        return String.join("|", texts(screen.getWindow().getDecorView()));
    }
}
