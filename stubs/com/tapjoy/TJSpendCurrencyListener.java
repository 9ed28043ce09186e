/* Stand-in for the Tapjoy SDK (offerwall and virtual currency), kept in memory: see README. */
package com.tapjoy;

public interface TJSpendCurrencyListener {
    void onSpendCurrencyResponse(String currencyName, int balance);

    void onSpendCurrencyResponseFailure(String error);
}
