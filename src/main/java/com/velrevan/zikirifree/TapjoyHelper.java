/*
 * Runs the Tapjoy offerwall flow and reports earned currency to native code. configure connects
 * the SDK and stores the activity that every later SDK call uses, so it must run first.
 * showOfferWall starts a balance query. A positive balance is spent in full and that amount is
 * reported. A zero balance opens the offerwall while the offerwall flag is set. Dismissing the
 * offerwall clears the flag and queries the balance again. The static fields hold this state
 * between the asynchronous callbacks.
 */
package com.velrevan.zikirifree;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyHelper implements TJGetCurrencyBalanceListener, TJPlacementListener{
	private static final String TAG = "Tapjoy";
	private static Context context = null;
	private static AppActivity app = null;
	private static TapjoyHelper instance = null;
	/**
	 * Last balance read, which the spend callback reports instead of the balance it receives.
	 */
	private static int m_nResult = 0;
    /**
     * True from showOfferWall until the offerwall is dismissed; it decides whether a zero balance
     * opens the offerwall or reports 0.
     */
    private static boolean m_isOfferwall = false;

    /**
     * Lazily creates the single listener that showOfferWall hands to the SDK.
     */
    public static TapjoyHelper getInstance(){
    	if( instance == null){
    		instance = new TapjoyHelper();
    	}
    	return instance;
    }

    /**
     * The context must be an AppActivity or the cast throws.
     */
    public void configure(Context context){
    	TapjoyHelper.context = context;
    	app = (AppActivity)TapjoyHelper.context;
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
        Tapjoy.connect(app, "YOUR_TAPJOY_SDK_KEY", connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                Log.i(TAG,"The connect call Success");
            }
            @Override
            public void onConnectFailure() {
                Log.i(TAG,"The connect call failed");
            }
        });
    }

    protected void onStart() {
        Tapjoy.onActivityStart(app);
    }

    protected void onStop() {
        Tapjoy.onActivityStop(app);
    }

    /**
     * Result arrives asynchronously in onGetCurrencyBalanceResponse.
     */
    public static void showOfferWall() {
        m_nResult = 0;
        m_isOfferwall = true;
        Tapjoy.getCurrencyBalance(TapjoyHelper.getInstance());
    }

    public void onGetCurrencyBalanceResponse(String currencyName, int balance)
    {
        Log.i(TAG, "currencyName: " + currencyName);
        Log.i(TAG, "balance: " + balance);

        m_nResult = balance;

        // Example: a balance of 5 is spent and native code gets 5 on success or 0 on failure. A
        // balance of 0 with the flag set opens the offerwall. A balance of 0 after dismissal
        // reports 0.
        if (m_nResult > 0) {

            Tapjoy.spendCurrency(m_nResult, new TJSpendCurrencyListener() {
                public void onSpendCurrencyResponse(String currencyName, int balance) {
                    cplusCallcallBackAd(m_nResult);
                }

                public void onSpendCurrencyResponseFailure(String error) {
                    cplusCallcallBackAd(0);
                }
            });
        } else if (m_isOfferwall) {
            TJPlacement p = new TJPlacement(app, "offerwall", this);
            p.requestContent();
        } else {
            cplusCallcallBackAd(0);
        }
    }

    public void onGetCurrencyBalanceResponseFailure(String error)
    {
        // Reporting 0 here means native code still gets an answer when the query fails.
        cplusCallcallBackAd(0);
    }

    //TJPlacementListener methods:
    public void onRequestSuccess(TJPlacement placement)
    {
        Log.i(TAG, "onRequestSuccess for placement " + placement.getName());

        // Without content the flow ends with 0; with content, onContentReady shows it.
        if (!placement.isContentAvailable()) {
            Log.i(TAG, "content not ready" + placement.getName());
            cplusCallcallBackAd(0);
        }
    }

    public void onRequestFailure(TJPlacement placement, TJError error)
    {
        Log.i(TAG, "onRequestFailure for placement " + placement.getName());
        cplusCallcallBackAd(0);
    }

    public void onContentReady(TJPlacement placement)
    {
        Log.i(TAG, "onContentReady for placement " + placement.getName());

        // The ready flag is checked again before showing; if it is not ready, the flow ends with
        // 0.
        if(placement.isContentReady()) {
            placement.showContent();
        } else {
            cplusCallcallBackAd(0);
        }
    }

    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId)
    {}

    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity)
    {}

    public void onContentShow(TJPlacement placement)
    {
        Log.i(TAG, "onContentShow for placement " + placement.getName());
    }

    public void onContentDismiss(TJPlacement placement)
    {
        Log.i(TAG, "onContentDismiss for placement " + placement.getName());
        // Clearing the flag first makes a zero balance on the re-query report 0 instead of
        // reopening the offerwall.
        m_isOfferwall = false;
        Tapjoy.getCurrencyBalance(this);
    }

    /**
     * Receives the amount of currency spent, or 0 when nothing was spent.
     */
    private static native void cplusCallcallBackAd(int value);
}
