/*
 * Drives in-app billing in a set order: startSetup binds the Play Store's billing service and
 * reports through its listener once the service connects, and only then do queryInventoryAsync,
 * launchPurchaseFlow and consumeAsync use the bound mService. Inventory queries and consumes run
 * on a new background thread through async, and their results are posted back through the
 * main-looper handler. launchPurchaseFlow calls the service on the caller's thread and gets its
 * final outcome later, when the activity passes the result to handleActivityResult. Between those
 * two calls the pending request code and listener are kept in fields, and dispose unbinds the
 * service and clears them. Failures reach listeners as IabResult codes rather than as exceptions.
 */
package com.velrevan.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Speaks the Play Store's in-app billing (version 3) for items of type "inapp": it binds the
 * store's billing service, lists the owned purchases, starts purchase flows and consumes
 * purchases. Listeners get their results on the UI thread. Purchases are checked by the game's
 * server (InApp), so the key given here is not used to check them.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own failure codes. IabResult.isSuccess accepts only 0, so each of these counts
     * as a failure, as does any non-zero store code passed through.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Passed to all four service calls below, so each request names billing API 3 and one-time
     * "inapp" items.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Key under which both the service's reply Bundles and the purchase result Intent carry their
     * response code.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * A unit of work for async. A RemoteException or JSONException thrown here becomes an
     * IabResult instead of leaving the thread.
     */
    private interface Operation {
        IabResult run() throws RemoteException, JSONException;
    }

    private interface OperationFinishedListener {
        void onOperationFinished(IabResult result);
    }

    private final Context mContext;
    /**
     * Tied to the main looper rather than the constructing thread's looper, so posting reaches the
     * UI thread even if the helper is built on another thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    /**
     * Null until onServiceConnected and again after a disconnect or dispose. The service calls
     * below use it directly, so they need setup to have connected first.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set when a buy intent starts. handleActivityResult compares incoming request codes with it
     * and takes the listener once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }

    /**
     * The listener is called in one of two ways: at once with code 3 when no service answers the
     * bind intent or bindService refuses, or later from onServiceConnected with the store's
     * isBillingSupported answer.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setting the package means only a service inside the Play Store package can match the
        // bind action.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Any non-zero answer is passed through unchanged as the result code; for
                    // example, 3 gives a failed IabResult with code 3 and the not-supported
                    // message.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 is not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug("Setup: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped. mServiceConn is kept so that dispose can
                // still unbind.
                mService = null;
            }
        };
        // The package manager is asked first, so a device without the service fails without trying
        // to bind. If either check fails, mServiceConn is cleared so that dispose does not unbind
        // a connection that was never made.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Runs a call to the billing service off the UI thread and hands its result back on it. */
    private void async(final Operation operation, final OperationFinishedListener report) {
        // Each operation gets its own thread with no queue, so two operations started together run
        // at the same time against the same service.
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // Checked exceptions from the operation are mapped here: RemoteException to
                    // -1001 and JSONException to -1002, each with the exception text in the
                    // message.
                    result = operation.run();
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception: " + e);
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase data: " + e);
                }
                logDebug(result.toString());
                // Copied to a final local so the posted Runnable can capture it, because result is
                // reassigned in the catch blocks.
                final IabResult finished = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        report.onOperationFinished(finished);
                    }
                });
            }
        }).start();
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Created before the operation and filled on the background thread. The listener gets this
        // same object even when the query fails, in which case it is empty or holds only the
        // entries parsed before the failure.
        final Inventory inventory = new Inventory();
        async(new Operation() {
            public IabResult run() throws RemoteException, JSONException {
                // The null continuation token asks for the first page of owned items, and only
                // that page is read below.
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                int response = owned.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                // The two lists are parallel: index i of each belongs to the same purchase.
                // Inventory keys purchases by sku, so a later entry with the same sku replaces an
                // earlier one, and a malformed JSON entry ends the loop with a JSONException that
                // async reports as -1002.
                ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; i < purchaseData.size(); i++) {
                    inventory.addPurchase(new Purchase(purchaseData.get(i), signatures.get(i)));
                }
                return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            }
        }, new OperationFinishedListener() {
            public void onOperationFinished(IabResult result) {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Runs getBuyIntent on the caller's thread. On an OK answer, the request code and listener are
     * stored before the purchase screen starts and the listener is not called here. On any other
     * answer or exception, the listener is called at once with a null purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The blank fill-in Intent and zero flags add nothing to the store's intent. The
                // outcome returns to the activity's onActivityResult under requestCode.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        logDebug(result.toString());
        listener.onIabPurchaseFinished(result, null);
    }

    /** Gives a purchase flow's result to its listener; false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // Cleared before the listener runs, so a second result with the same request code returns
        // false.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // Chosen in this order: no data gives -1002; a non-OK activity result gives -1005;
        // otherwise the store's code from the extras is used, defaulting to 0 when absent. For
        // example, RESULT_CANCELED with data gives -1005 even if the extras hold 0.
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : resultCode != Activity.RESULT_OK ? IABHELPER_USER_CANCELLED
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Success" : "Problem purchasing item.");
        Purchase purchase = null;
        // The purchase is parsed only on success. If the data extra is missing or malformed, the
        // parse fails and is caught here, which turns the success into -1002 with a null purchase.
        if (result.isSuccess()) {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } catch (JSONException | NullPointerException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        async(new Operation() {
            public IabResult run() throws RemoteException {
                // The token comes from the purchase's token or purchaseToken field. The store's
                // code is passed through, and the message names the sku, for example "Error
                // consuming gold_100".
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
            }
        }, new OperationFinishedListener() {
            public void onOperationFinished(IabResult result) {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Can be called more than once or before setup, because it unbinds only while a connection is
     * held. Clearing the listener makes a purchase result that arrives later return false from
     * handleActivityResult.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }
}
