/* Stand-in for the Unity Ads SDK: its ads play at once and to the end. See README. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    /** The placements that the game's dashboard sets up. */
    private static final String[] PLACEMENTS = {"video", "rewardedVideoZone"};
    private static boolean initialized;
    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        initialized = true;
        // As in the SDK, readiness is told later, on the main thread, to the listener set by then.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String placement : PLACEMENTS) {
                listener.onUnityAdsReady(placement);
            }
        });
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean isReady(String placementId) {
        return initialized && java.util.Arrays.asList(PLACEMENTS).contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
