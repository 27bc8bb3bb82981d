// Stand-in for the Baidu navigation SDK's com.baidu.navisdk.adapter.BaiduNaviManager (no navigation
// engine here). init reports initStart, a successful auth and initSuccess to the code's init
// listener; launchNavigator, once initialised, plans from the nodes given: two or more nodes with
// valid coordinates report onJumpToNavigator (the app then opens its own guide screen, which can
// show BNRouteGuideManager's plain view), else onRoutePlanFailed. Results arrive on the main
// thread after the current message.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    private volatile boolean naviInited;
    /** The last route planned, for the guide view. */
    List<BNRoutePlanNode> routeNodes = new ArrayList<>();

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName,
                     final NaviInitListener naviInitListener, BNOuterTTSPlayerCallback ttsCallback,
                     Handler ttsHandler, TTSPlayStateListener ttsStateListener) {
        if (naviInitListener != null) naviInitListener.initStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                naviInited = true;
                if (naviInitListener == null) return;
                naviInitListener.onAuthResult(0, "");
                naviInitListener.initSuccess();
            }
        });
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
                                   final RoutePlanListener listener, NavEventListener navEventListener) {
        if (!naviInited) return false;
        final boolean planned = validRoute(nodes);
        if (planned) routeNodes = new ArrayList<>(nodes);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (planned) listener.onJumpToNavigator();
                else listener.onRoutePlanFailed();
            }
        });
        return true;
    }

    private static boolean validRoute(List<BNRoutePlanNode> nodes) {
        if (nodes == null || nodes.size() < 2) return false;
        for (BNRoutePlanNode node : nodes) {
            if (node == null || Math.abs(node.getLatitude()) > 90 || Math.abs(node.getLongitude()) > 180
                    || Double.isNaN(node.getLatitude()) || Double.isNaN(node.getLongitude())) return false;
        }
        return true;
    }

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public interface TTSPlayStateListener {
        void playStart();

        void playEnd();
    }

    public interface NavEventListener {
        void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle);
    }
}
