// Stand-in for the Baidu navigation SDK's com.baidu.navisdk.adapter.BNRouteGuideManager: the guide
// UI is a plain view naming the planned route's start and end; back ends the guidance
// (OnNavigationListener.onNaviGuideEnd).
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * The SDK's guide manager runs the turn-by-turn guidance itself; this stub only shows the text
 * view built in onCreate, and its lifecycle methods do nothing.
 */
public class BNRouteGuideManager {

    private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

    private OnNavigationListener listener;

    private BNRouteGuideManager() {
    }

    public static BNRouteGuideManager getInstance() {
        return INSTANCE;
    }

    /**
     * This returns a TextView with a fixed title and one "lat, lng" line per node of the last
     * route launchNavigator accepted, to five decimals, instead of the SDK's guidance view.
     */
    public View onCreate(Activity activity, OnNavigationListener listener) {
        this.listener = listener;
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        List<BNRoutePlanNode> nodes = BaiduNaviManager.getInstance().routeNodes;
        StringBuilder text = new StringBuilder("导航");
        for (BNRoutePlanNode node : nodes) {
            text.append('\n').append(String.format(Locale.ROOT, "%.5f, %.5f", node.getLatitude(), node.getLongitude()));
        }
        view.setText(text);
        return view;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        listener = null;
    }

    public void onBackPressed(boolean isShowDialog) {
        OnNavigationListener current = listener;
        if (current != null) current.onNaviGuideEnd();
    }

    public interface OnNavigationListener {
        void onNaviGuideEnd();

        void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
    }
}
