/* Stand-in for the Tapjoy SDK (offerwall and virtual currency), kept in memory: see README. */
package com.tapjoy;

import android.content.Context;

/** A placement has content once Tapjoy is connected; its wall closes as soon as it is shown. */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return Tapjoy.connected;
    }

    public boolean isContentReady() {
        return Tapjoy.connected;
    }

    public void requestContent() {
        listener.onRequestSuccess(this);
        if (isContentAvailable()) {
            listener.onContentReady(this);
        }
    }

    public void showContent() {
        listener.onContentShow(this);
        listener.onContentDismiss(this);
    }
}
