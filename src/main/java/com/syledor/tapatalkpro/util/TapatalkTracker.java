/*
 * Exposes one shared tracker whose trackEvent ignores the tracker type and logs at info level the
 * event name, a space, then the params map's toString; tests read those lines back from the log.
 */
package com.syledor.tapatalkpro.util;

import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the analytics services, which are outside and not rebuilt: each event is written,
 * with its params, to the Android log under the tag TapatalkTracker.
 */
public final class TapatalkTracker {
    public enum TrackerType {
        ALL
    }

    private static final TapatalkTracker instance = new TapatalkTracker();

    public static TapatalkTracker getInstance() {
        return instance;
    }

    public void trackEvent(String event, HashMap<String, String> params, TrackerType type) {
        Log.i("TapatalkTracker", event + " " + params);
    }
}
