/*
 * Drives the Baidu navigation SDK from an activity in two stages. initNavi makes sure an app
 * directory exists on external storage, records the activity in shared static state and, on
 * Android M and later, asks for storage and fine-location permissions. It then starts the
 * navigation engine, whose init callback sets naviInited and applies the guidance settings.
 * planRoute needs that flag; before it is set, planRoute starts initialisation and returns without
 * planning. After planning, the engine's jump callback opens NavigationGuideActivity, and engine
 * events are forwarded to NavEventHandler.
 */
package com.dorronex.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.dorronex.config.BaseActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kotlin.Pair;

public final class NavigationHelper {

    /**
     * Request codes passed to requestPermissions and exposed through the launcher's getters.
     */
    private static final int REQUEST_CODE_INIT = 0;

    private static final int REQUEST_CODE_ROUTE_PLAN = 1;

    private static final int REQUEST_CODE_NAVIGATE = 2;

    private static final String ROUTE_PLAN_NODE_KEY = "routePlanNode";

    private static final String APP_DIR_NAME = "citynavi";

    /**
     * The activity from the latest initNavi call; permission checks, route planning and the
     * guide-screen intent all use it.
     */
    private static BaseActivity activity;
    private static String sdkPath;
    /**
     * Set true in initSuccess and not cleared in this class.
     */
    private static boolean naviInited;
    /**
     * Makes the phone-state request a one-time prompt: once it is set, planRoute goes ahead
     * whether or not the permission was granted.
     */
    private static boolean permissionRequested;
    private static Pair<Double, Double> startNode;
    private static Pair<Double, Double> endNode;

    public static final NavigationLauncher launcher = new NavigationLauncher();

    /**
     * Every activity passed to initNavi is appended, repeats included; onJumpToNavigator scans it
     * so that a second guide screen is not opened.
     */
    private static final LinkedList<Activity> activityStack = new LinkedList<>();

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final String[] PHONE_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    private static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    private static final BaiduNaviManager.TTSPlayStateListener ttsListener = new BaiduNaviManager.TTSPlayStateListener() {
        @Override
        public void playStart() {

        }

        @Override
        public void playEnd() {

        }
    };

    public static final class NavigationLauncher {

        private NavigationLauncher() {
        }

        public static final class RoutePlanCallback implements BaiduNaviManager.RoutePlanListener {

            private final BNRoutePlanNode routePlanNode;

            public RoutePlanCallback(BNRoutePlanNode routePlanNode) {
                this.routePlanNode = routePlanNode;
            }

            @Override
            public void onJumpToNavigator() {

                // the guide screen is already open
                for (Activity act : launcher.getActivityStack()) {
                    // Matches by substring of the local class name, so any activity whose name
                    // contains NavigationGuideActivity counts.
                    if (act.getLocalClassName().contains("NavigationGuideActivity")) {
                        return;
                    }
                }

                Intent intent = new Intent();
                // Started from the activity of the latest initNavi call, carrying the start node
                // given to this callback's constructor.
                intent.setClass(activity, NavigationGuideActivity.class);
                Bundle bundle = new Bundle();

                bundle.putSerializable(launcher.getRoutePlanNodeKey(), (Serializable) routePlanNode);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            @Override
            public void onRoutePlanFailed() {

            }
        }

        public static final class NaviInitCallback implements BaiduNaviManager.NaviInitListener {

            NaviInitCallback() {
            }

            @Override
            public void onAuthResult(int status, String msg) {

            }

            @Override
            public void initStart() {

            }

            @Override
            public void initSuccess() {
                // Set before the settings are applied; planRoute checks it to choose between
                // planning and initialising.
                NavigationHelper.naviInited = true;
                launcher.applyNaviSettings();
            }

            @Override
            public void initFailed() {

            }
        }

        public int getInitRequestCode() {
            return REQUEST_CODE_INIT;
        }

        public int getRoutePlanRequestCode() {
            return REQUEST_CODE_ROUTE_PLAN;
        }

        public int getNavigateRequestCode() {
            return REQUEST_CODE_NAVIGATE;
        }

        public String getRoutePlanNodeKey() {
            return ROUTE_PLAN_NODE_KEY;
        }

        public LinkedList<Activity> getActivityStack() {
            return activityStack;
        }

        public void planRoute(Pair<Double, Double> startNodeCoordinate, Pair<Double, Double> endNodeCoordinate) {
            // Example: a first call made before init succeeds runs initNavi(activity, true) and
            // returns; the start and end passed here are not kept, so planRoute must be called
            // again after initSuccess.
            if (!NavigationHelper.naviInited) {
                this.initNavi(activity, true);
                return;
            }

            startNode = startNodeCoordinate;
            endNode = endNodeCoordinate;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On M and later, a missing READ_PHONE_STATE grant triggers one request with code
                // 2 and a return; a second planRoute call then passes this check because
                // permissionRequested stays true.
                if (!hasPhonePermissions() && !permissionRequested) {
                    NavigationHelper.permissionRequested = true;
                    NavigationHelper.activity.requestPermissions(NavigationHelper.PHONE_PERMISSIONS, getNavigateRequestCode());
                    return;
                }
            }

            // Each node takes the Pair's first and second values in BD09LL, with an empty name.
            BNRoutePlanNode sNode = new BNRoutePlanNode(startNodeCoordinate.getFirst(), startNodeCoordinate.getSecond(),
                    "", null, BNRoutePlanNode.CoordinateType.BD09LL);
            BNRoutePlanNode eNode = new BNRoutePlanNode(endNodeCoordinate.getFirst(), endNodeCoordinate.getSecond(),
                    "", null, BNRoutePlanNode.CoordinateType.BD09LL);
            List<BNRoutePlanNode> nodes = new ArrayList<>();
            nodes.add(sNode);
            nodes.add(eNode);

            // The node list holds start then end, and the route plan callback keeps the start node
            // for the guide screen.
            BaiduNaviManager.getInstance().launchNavigator(activity, nodes, 1, true,
                    new RoutePlanCallback(sNode), navListener);
        }

        public void initNavi(BaseActivity activity) {
            initNavi(activity, false);
        }

        public void initNavi(BaseActivity activity, boolean requestRoutePlanAfterInit) {
            // Without mounted external storage, nothing is recorded and neither a permission
            // request nor init happens.
            if (!findSdkPath()) return;

            // Recorded before the permission check because hasStoragePermissions reads the static
            // activity.
            activityStack.add(activity);
            NavigationHelper.activity = activity;

            int requestCode;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasStoragePermissions()) {
                    // A true requestRoutePlanAfterInit sends code 0 and a false one sends code 1;
                    // after the request the method returns, and init does not start in this call.
                    if (requestRoutePlanAfterInit)
                        requestCode = getInitRequestCode();
                    else
                        requestCode = getRoutePlanRequestCode();
                    activity.requestPermissions(PERMISSIONS, requestCode);
                    return;
                }
            }

            NaviInitCallback listener = new NaviInitCallback();
            // sdkPath comes from findSdkPath, which has already succeeded at this point; the
            // outcome arrives on NaviInitCallback.
            BaiduNaviManager.getInstance().init(activity, sdkPath, APP_DIR_NAME, listener,
                    null, handler, ttsListener);
        }

        /**
         * Turns on the road-condition bar, Veteran voice mode, real road condition NAVI_ITS_ON and
         * auto-quit on arrival, then passes a tts_app_id in the SDK parameter bundle.
         */
        private void applyNaviSettings() {
            BNaviSettingManager.setShowTotalRoadConditionBar(BNaviSettingManager.PreViewRoadCondition.ROAD_CONDITION_BAR_SHOW_ON);
            BNaviSettingManager.setVoiceMode(BNaviSettingManager.VoiceMode.Veteran);
            BNaviSettingManager.setRealRoadCondition(BNaviSettingManager.RealRoadCondition.NAVI_ITS_ON);
            BNaviSettingManager.setIsAutoQuitWhenArrived(true);
            Bundle bundle = new Bundle();
            bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
            BNaviSettingManager.setNaviSdkParam(bundle);
        }

        private boolean findSdkPath() {
            // Cleared first so that a failed lookup leaves sdkPath null.
            sdkPath = null;
            boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                sdkPath = Environment.getExternalStorageDirectory().toString();
            } else {
                return false;
            }

            File sdcardPathDir = new File(sdkPath, APP_DIR_NAME);
            // The lookup succeeds when the directory already exists or mkdir does not throw; only
            // an exception makes it fail here.
            if (!sdcardPathDir.exists()) {
                try {
                    sdcardPathDir.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            }

            return true;
        }

        /**
         * True only when every entry in PERMISSIONS is granted; it stops at the first one that is
         * not.
         */
        private boolean hasStoragePermissions() {
            PackageManager pm = activity.getPackageManager();

            for (String permission : PERMISSIONS) {
                int perm = pm.checkPermission(permission, activity.getPackageName());
                boolean hasPermission = perm == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) return false;
            }

            return true;
        }

        /**
         * Same check as hasStoragePermissions over PHONE_PERMISSIONS, which holds only
         * READ_PHONE_STATE.
         */
        private boolean hasPhonePermissions() {
            PackageManager pm = activity.getPackageManager();

            for (String permission : PHONE_PERMISSIONS) {
                int perm = pm.checkPermission(permission, activity.getPackageName());
                boolean hasPermission = perm == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) return false;
            }

            return true;
        }
    }

    /**
     * Passes every common navigation event unchanged to the NavEventHandler singleton.
     */
    private static final BaiduNaviManager.NavEventListener navListener = new BaiduNaviManager.NavEventListener() {
        @Override
        public void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle) {
            NavEventHandler.Companion.getInstance().onCommonEventCall(what, arg1, arg2, bundle);
        }
    };


}
