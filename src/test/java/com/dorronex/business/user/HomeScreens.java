package com.dorronex.business.user;


import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.location.LocationClient;
import com.dorronex.AppRun;
import com.dorronex.R;
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.map.MapManager;


/** The ways into the wallet, car, coupon, journey and comment screens from the home screen. */
public abstract class HomeScreens extends AppRun {

    /** A seeded user's saved login (a new phone logs in first), then from the launcher to the home screen. */
    protected MainActivity home(String phone) {
        if (server.userId(phone) == 0) loginAs(phone);
        else savedLogin(phone);
        LocationClient.setStandInLocation(31.2326, 121.4740);
        return home();
    }

    /** Opens the slide menu from the avatar and taps an entry: 0 wallet, 2 journeys, 3 coupons. */
    protected Activity menu(MainActivity main, int position) {
        main.findViewById(R.id.main_navigation_user_imageview).performClick();
        ((ListView) main.findViewById(R.id.slide_menu_listview)).performItemClick(null, position, position);
        return next();
    }

    /** Taps a park's marker on the map; its detail sheet loads. */
    protected ListView park(MainActivity main, long parkId) {
        MapManager.Companion.onMarkerClick(marker(parkId));
        settle();
        return main.findViewById(R.id.park_detail_listview);
    }

    /** Taps a row of the park's detail sheet. */
    protected static void row(ListView sheet, int position) {
        sheet.performItemClick(null, position, sheet.getAdapter().getItemId(position));
    }

    /** The screen comes back to the front (after the one it opened finished). */
    protected void resume(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        settle();
    }


    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }
}
