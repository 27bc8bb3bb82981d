// Stand-in for the Baidu navigation SDK's com.baidu.navisdk.adapter.BNaviSettingManager: the
// settings are kept (there is no voice or traffic display here).
package com.baidu.navisdk.adapter;

import android.os.Bundle;

/**
 * Each setter here only stores its value in a static field that nothing reads, where the SDK
 * applies it to voice and traffic display.
 */
public class BNaviSettingManager {

    private static int showTotalRoadConditionBar;
    private static int voiceMode;
    private static int realRoadCondition;
    private static boolean autoQuitWhenArrived;
    private static Bundle naviSdkParam;

    public static void setShowTotalRoadConditionBar(int mode) {
        showTotalRoadConditionBar = mode;
    }

    public static void setVoiceMode(int mode) {
        voiceMode = mode;
    }

    public static void setRealRoadCondition(int mode) {
        realRoadCondition = mode;
    }

    public static void setIsAutoQuitWhenArrived(boolean autoQuit) {
        autoQuitWhenArrived = autoQuit;
    }

    public static void setNaviSdkParam(Bundle param) {
        naviSdkParam = param;
    }

    public static class PreViewRoadCondition {
        public static final int ROAD_CONDITION_BAR_SHOW_OFF = 0;
        public static final int ROAD_CONDITION_BAR_SHOW_ON = 1;
    }

    public static class VoiceMode {
        public static final int Novice = 0;
        public static final int Veteran = 1;
        public static final int Quite = 2;
    }

    public static class RealRoadCondition {
        public static final int NAVI_ITS_OFF = 0;
        public static final int NAVI_ITS_ON = 1;
    }
}
