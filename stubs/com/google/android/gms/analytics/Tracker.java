/* Stand-in for Google Analytics (Play services): hits wait in memory until dispatched to the log. See README. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Its own fields go out with every hit it sends. */
public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        synchronized (analytics) {
            analytics.waitingHits.add(hit);
        }
    }
}
