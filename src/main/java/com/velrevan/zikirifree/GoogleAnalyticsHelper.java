/*
 * Wraps one Google Analytics tracker, held in static fields, so any code can report screens,
 * events, item purchases and a user id. configure must run first with the AppActivity: it stores
 * the context and creates the tracker, and every static send method then uses that tracker
 * directly. dispatch pushes queued hits out at once through the GoogleAnalytics singleton.
 */
package com.velrevan.zikirifree;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHelper {

    private static AppActivity app;
    private static GoogleAnalyticsHelper instance = null;
    private static final String TAG = "GoogleAnalytics_TAG";
    private static Context context;


    public static GoogleAnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsHelper();
        }
        return instance;
    }

    private static Tracker mTracker = null;


    /**
     * Lazily creates the tracker from the GoogleAnalytics instance for app, and later calls return
     * the same object. It is synchronized on this helper object, so concurrent callers through the
     * singleton cannot build two trackers.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(app).newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }

    public void configure(Context context) {
        this.context = context;
        // The cast requires an AppActivity, or it throws ClassCastException. app must be set
        // before getDefaultTracker runs, because the tracker is built from it.
        this.app = (AppActivity) context;
        mTracker = getDefaultTracker();
    }

    public static void dispatch() {
        GoogleAnalytics.getInstance(app.getBaseContext()).dispatchLocalHits();
    }

    public static void sendScreen(String name) {
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends one item hit with the quantity fixed at 1, the category "inapp" and the currency USD
     * whatever the caller passes. The id ties the item to its transaction.
     */
    public static void sendEcommerce(String id, String name, String sku, float price){
        mTracker.send(new HitBuilders.ItemBuilder()
                .setTransactionId(id)
                .setName(name)
                .setSku(sku)
                .setCategory("inapp")
                .setPrice(price)
                .setQuantity(1)
                .setCurrencyCode("USD")
                .build());
    }

    public static void sendEvent(String eventCategory, String eventAction, String eventLabel, int eventValue) {
        mTracker .send(new HitBuilders.EventBuilder()
                .setCategory(eventCategory)
                .setAction(eventAction)
                .setLabel(eventLabel)
                .setValue(eventValue)
                .build());
    }

    public static void sendID(String userID) {
        // Setting "&uid" on the tracker attaches the user id to this sign-in event and to later
        // hits from the same tracker.
        mTracker.set("&uid", userID);
        mTracker .send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("User Sign In")
                .build());
    }
}
