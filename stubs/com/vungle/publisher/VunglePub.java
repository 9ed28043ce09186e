/* Stand-in for the Vungle SDK: its ad plays at once and is watched to the end. See README. */
package com.vungle.publisher;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final int AD_LENGTH_MILLIS = 15000;
    private static final VunglePub instance = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private List<EventListener> listeners = Arrays.asList();
    private boolean adPlayable;

    public static VunglePub getInstance() {
        return instance;
    }

    /**
     * Marks an ad playable at once and never calls onAdPlayableChanged. The Vungle SDK instead
     * loads an ad in the background before reporting it playable.
     */
    public void init(Context context, String appId) {
        adPlayable = true;
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners = Arrays.asList(eventListeners);
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    public void playAd() {
        for (EventListener listener : listeners) {
            if (adPlayable) {
                listener.onAdStart();
                listener.onVideoView(true, AD_LENGTH_MILLIS, AD_LENGTH_MILLIS);
                listener.onAdEnd(false);
            } else {
                listener.onAdUnavailable("No ad is loaded");
            }
        }
    }
}
