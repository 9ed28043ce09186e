/* Stand-in for the Tapjoy SDK (offerwall and virtual currency), kept in memory: see README. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

/** Keeps the player's virtual currency, which starts at 0. */
public class Tapjoy {
    private static final String CURRENCY = "coins";
    static boolean connected;
    private static int balance;

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        connected = true;
        listener.onConnectSuccess();
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    /** The stand-in's own: credits the balance, as an offer completed in the wall would. */
    public static void creditCurrency(int amount) {
        balance += amount;
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (!connected) {
            listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected");
            return;
        }
        listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        if (!connected || amount > balance) {
            listener.onSpendCurrencyResponseFailure("Not enough " + CURRENCY);
            return;
        }
        balance -= amount;
        listener.onSpendCurrencyResponse(CURRENCY, balance);
    }
}
