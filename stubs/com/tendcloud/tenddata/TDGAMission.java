// Replacement for TalkingData's missions, which no registry here serves: keeps each mission's
// begin time, so its end reports how long it ran.
package com.tendcloud.tenddata;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class TDGAMission {
    private static final Map<String, Long> BEGUN = new HashMap<String, Long>();

    public static void onBegin(String missionId) {
        BEGUN.put(missionId, SystemClock.elapsedRealtime());
        TalkingDataGA.report("mission begin " + missionId);
    }

    public static void onCompleted(String missionId) {
        TalkingDataGA.report("mission completed " + missionId + end(missionId));
    }

    public static void onFailed(String missionId, String cause) {
        TalkingDataGA.report("mission failed " + missionId + end(missionId) + " cause=" + cause);
    }

    private static String end(String missionId) {
        Long begin = BEGUN.remove(missionId);
        return begin == null ? " not begun" : " duration=" + (SystemClock.elapsedRealtime() - begin) + "ms";
    }
}
