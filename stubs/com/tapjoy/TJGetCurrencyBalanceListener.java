/* Stand-in for the Tapjoy SDK (offerwall and virtual currency), kept in memory: see README. */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
