/* Stand-in for Google Analytics (Play services): hits wait in memory until dispatched to the log. See README. */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    final List<Map<String, String>> waitingHits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Sends each waiting hit, here to the log under "GoogleAnalytics", and empties the queue. */
    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : waitingHits) {
            Log.i("GoogleAnalytics", "hit " + new TreeMap<>(hit));
        }
        waitingHits.clear();
    }
}
