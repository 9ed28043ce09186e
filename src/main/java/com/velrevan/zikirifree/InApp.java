/*
 * Runs Google Play in-app billing for a game whose logic is native: the billing key and the
 * product ids come from native calls, and every outcome goes back through
 * cplusCallBuyProductMethod. configure builds the IabHelper and, once setup succeeds, queries the
 * inventory. buyProduct starts a purchase flow whose result arrives through onActivityResult into
 * mPurchaseFinishedListener. Each new purchase is posted to the game server for verification.
 * Consumable ones are then consumed and the consumption is confirmed with the server before the
 * sku, JSON and signature reach native code. All of this state sits in static fields shared by the
 * callbacks, and further helpers report the app's signatures and running processes and can end the
 * app.
 */
package com.velrevan.zikirifree;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velrevan.iab.IabHelper;
import com.velrevan.iab.IabResult;
import com.velrevan.iab.Inventory;
import com.velrevan.iab.Purchase;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.apache.http.util.EncodingUtils;

public class InApp {
    private static AppActivity app;
    private static InApp instance = null;
    private static Context context;
    private static final String TAG = "InApp_TAG";


    // 사용자정보 키 번호.
    static int m_nUserKeyNo;
    // 구매 정보.
    static String m_strItemId;
    /**
     * Set by buyProduct and read by its UI-thread Runnable. m_nUserKeyNo is also sent to the
     * server during verification and consumption, so a restore sends whatever key was set last, or
     * 0 if no purchase was requested yet.
     */
    static String m_strPayload;


    private static final int REQUEST_ACHIEVEMENTS = 10000;
    private static final int REQUEST_LEADERBOARDS = 10001;
    private static final int REQUEST_LEADERBOARD = 10002;

    public static InApp getInstance() {
        if (instance == null) {
            instance = new InApp();
        }
        return instance;
    }
    // (arbitrary) request code for the purchase flow
    final int RC_REQUEST = 10001;

    int puchase_item_idx = 0;
    // The helper object
    static IabHelper mHelper = null;

    public void configure(Context context) {
        this.context = context;
        // The context must be an AppActivity. Both fields are static, so configuring again
        // replaces them for every caller.
        this.app = (AppActivity) context;

        // The billing key comes from native code, and this is the only instance native method
        // here. That is why configure is not static.
        String key = cplusCallGetIAPKey();
        mHelper = new IabHelper(app, key);
        mHelper.enableDebugLogging(true, TAG);
        // Initialize the SDK
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup returns without querying the inventory or calling native code.
                // mHelper stays set, so later calls still reach it.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.

                Log.d(TAG, "Setup successful. Querying inventory.");
                // A successful setup triggers the same inventory pass as queryInventoryAsync, so
                // leftover consumables are consumed and owned non-consumables are re-verified at
                // every start.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Returns null until getInstance has been called once.
     */
    public static Object getClassObject() {
        return instance;
    }

    /**
     * Concatenates the character form of every signing certificate of this package, in the order
     * the package manager returns them. On any exception it logs the error and returns whatever
     * was appended so far.
     */
    public static String getRetrieveSignature(){
        StringBuffer sbSignature = new StringBuffer();

        try {
            PackageManager pm = app.getPackageManager();

            PackageInfo packageInfo = pm.getPackageInfo(
                    app.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;

            if (signatures != null) {
                for (Signature signature : signatures) {
                    sbSignature.append(signature.toCharsString());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "signature error", e);
        }

        return sbSignature.toString();
    }

    /**
     * Joins the names of the running processes this app can see, each followed by ';'. For
     * example, processes a and b give "a;b;". Null names are skipped, and a null list yields
     * nothing.
     */
    public  static String getRetrieveProcesses(){
        ActivityManager activityManager = (ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =  activityManager.getRunningAppProcesses();
        StringBuffer sb = new StringBuffer();

        if (appProcesses != null) {
            try {
                for(ActivityManager.RunningAppProcessInfo appProcess: appProcesses){
                    if (appProcess.processName != null) {
                        sb.append(appProcess.processName);
                        sb.append(';');
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getRetrieveProcesses error", e);
            }
        }

        return sb.toString();
    }

    /**
     * An iCase of 0 selects the toast ending in "Signature Fail", and any other value the one
     * ending in "Processes Fail". The process is then ended from a background thread.
     */
    public static void destroyApp(int iCase) {

        if (iCase == 0) {
            Toast.makeText(app, "\uCD08\uAE30\uD654\uB97C \uC2E4\uD328\uD588\uC2B5\uB2C8\uB2E4.(Signature Fail)", Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(app, "\uCD08\uAE30\uD654\uB97C \uC2E4\uD328\uD588\uC2B5\uB2C8\uB2E4.(Processes Fail)", Toast.LENGTH_LONG).show();
        }

        // The 2-second sleep lets the toast appear before the task is moved back and the process
        // is killed. Running it on its own thread keeps the UI thread free. If the sleep is
        // interrupted, the process is not killed.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                    app.moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        t.start();
    }
    // The game's server; the system property zikirifree.url points runs and tests elsewhere.
    static String urlPrefix = System.getProperty("zikirifree.url", "http://203.0.113.10/");
    public static String getUrl() {
        return urlPrefix;
    }

    /**
     * The request is stored in static fields before posting, because the Runnable reads them later
     * on the UI thread. A second call that arrives before the first Runnable runs overwrites them.
     */
    public static void buyProduct(int userKeyNo, String sku, String payload) {
        m_strItemId = sku;
        m_strPayload = payload;
        m_nUserKeyNo = userKeyNo;

        Log.d(TAG, "결제 요청 userKeyNo : " + m_nUserKeyNo + "   sku : " + m_strItemId + "     payload : " + m_strPayload);
        app.runOnUiThread(new Runnable() {
            public void run() {
                // 요청 코드는 구매 요청 결과를 넘겨 받을 콜백 함수를 호출하기위한 식별 값 이므로, 0 이상의 값으로 설정해야 한다.
                mHelper.launchPurchaseFlow(app, m_strItemId, 4885, mPurchaseFinishedListener, m_strPayload);
            }
        });
    }

    // 호출 결과. 리스너
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // On failure, the "sku" argument carries "Error : " plus the billing response code,
            // and the JSON and signature are empty strings.
            if (result.isFailure()) {
                Log.d(TAG, "결제 에러");
                cplusCallBuyProductMethod("Error : " + result.getResponse(), "", "");


                return;
            }


            // 새 구매이므로 복원이 아닌 상태로 서버 검증을 요청한다.
            CheckVerifyDeveloperPayload(purchase, false);
        }
    };
    /**
     * Inventory results come here both at setup and on a restore request.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "인벤토리 상품 체크 시작 ");
            // is failure?
            if (result.isFailure()) {
                // A failed query is reported to native code, and no owned item is processed.
                cplusCallBuyProductMethod("Error : " + result.getResponse(), "","");
                // end
                return;
            }
            Log.d(TAG, "인벤토리 상품 체크 성공");

            if (inventory != null) {
                // Checks product indexes 0 to 5 as supplied by native code. Owned items at indexes
                // 1 to 5 are consumed straight away without the verification post. An owned item
                // at index 0 is posted for verification with restore set.
                for (int i = 0; i < 6; i++) {
                    Purchase purchase = inventory.getPurchase(cplusCallGetProductID(i));

                    if (purchase != null) {

                        Log.d(TAG, "인벤토리 상품 처리 :" +i);
                        if (isConsumable(purchase) == true) {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } else if (inventory.hasPurchase(cplusCallGetProductID(i))) {

                            CheckVerifyDeveloperPayload(inventory.getPurchase(cplusCallGetProductID(i)), true);
                        }
                    }
                }
            }
            Log.d(TAG, "인벤토리 상품 처리 종료");
        }
    };
    // Called when consumption is complete
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // After a successful consumption, the server is asked to confirm the purchase. "1" passes
        // the sku, JSON and signature to native code. "Error : noResult" reports -4886, any other
        // body reports -4884, an HTTP failure reports -4889, and a failed consumption reports the
        // billing response code.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "소모완료. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {

                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();

                params.put("userKeyNo", m_nUserKeyNo);
                params.put("productId", purchase.getSku());
                params.put("payload", purchase.getDeveloperPayload());

                client.get(getUrl() + "/php/getPurchaseResultGoogleIAB.php", params, new AsyncHttpResponseHandler() {
                    // callback 함수 중 하나 : 불러오기 성공
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // statusCode : HTTP Response Code가 온다. 성공하면 200

                        // response : utf-8 형식으로 byte 배열로 감싸져있어 var String으로 바꿔준다.
                        String response = EncodingUtils.getString(responseBody, 0, responseBody.length, "UTF-8");

                        Log.d(TAG, "purchase result : " + response);

                        if (response.equals("Error : noResult") == true) {
                            Log.d(TAG, "DB에 결제한 정보가 없습니다");

                            cplusCallBuyProductMethod("Error : -4886", "","");
                        }
                        else if (response.equals("1") == true) {
                            cplusCallBuyProductMethod(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());

                            Log.d(TAG, "소모 성공");
                        } else {
                            Log.d(TAG, "결과값이상");

                            cplusCallBuyProductMethod("Error : -4884", "","");
                        }
                    }

                    // callback 함수 중 하나 : 실패
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        Log.d(TAG, "결과정보 전송 에러");
                        cplusCallBuyProductMethod("Error : -4889", "","");

                    }
                });
            } else {
                cplusCallBuyProductMethod("Error : " + result.getResponse(), "","");
            }

            Log.d(TAG, "소모 과정 완료");
        }
    };
    /**
     * Returns true only when the sku equals one of product ids 1 to 5. For example, the sku of
     * index 0, or a sku not in the list, gives false and is treated as non-consumable.
     */
    public static boolean isConsumable(Purchase _purchase) {
        for (int i=0; i < 6; ++i) {
            if (cplusCallGetProductID(i).equals(_purchase.getSku()))  {
                if (i > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Posts the full purchase to the verification script, with restore sent as "1" or "0". The
     * server's "1" leads to consumption for consumables, which chains to mConsumeFinishedListener,
     * or straight to native delivery for non-consumables. Any other body or an HTTP failure
     * reports -4885.
     */
    static void CheckVerifyDeveloperPayload(Purchase _purchase, boolean _restore) {
        String urlName = "/php/verificationGoogleIAB.php";

        AsyncHttpClient client = new AsyncHttpClient();

        String url = getUrl()+urlName;
        RequestParams params = new RequestParams();
        params.put("orderId", _purchase.getOrderId());
        params.put("packageName", _purchase.getPackageName());
        params.put("productId", _purchase.getSku());
        params.put("purchaseTime", _purchase.getPurchaseTime());
        params.put("purchaseState", _purchase.getPurchaseState());
        params.put("developerPayload", _purchase.getDeveloperPayload());
        params.put("purchaseToken", _purchase.getToken());
        params.put("userKeyNo", m_nUserKeyNo);
        params.put("purchaseJson", _purchase.getOriginalJson());
        params.put("signature", _purchase.getSignature());
        params.put("os", "android");
        params.put("restore", _restore == true ? "1" : "0");

        Log.d(TAG, "=============================================================");
        Log.d(TAG, "url : " + url);
        Log.d(TAG, "Purchase :  : " + _purchase.toString());
        Log.d(TAG, "=============================================================");
        Log.d(TAG, "sendParams : " + params.toString());

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = EncodingUtils.getString(responseBody, 0, responseBody.length, "UTF-8");
                Log.d(TAG, "아이템 무결성 체크 성공 : " + response);

                if (response.equals("1") == true) {
                    // Consumable items are reported only after consumption and the second server
                    // check, not here.
                    if (isConsumable(_purchase) == true) {
                        Log.d(TAG, "아이템 소모 요청 " + _purchase.getSku());
                        mHelper.consumeAsync(_purchase, mConsumeFinishedListener);
                    } else {
                        Log.d(TAG, "비 소모아이템 적용 ");
                        cplusCallBuyProductMethod(_purchase.getSku(), _purchase.getOriginalJson(), _purchase.getSignature());
                    }
                } else {
                    cplusCallBuyProductMethod("Error : -4885", "", "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(TAG, "verification error : " + statusCode + " : " + headers + " : " + responseBody + " : " + error);
                cplusCallBuyProductMethod("Error : -4885", "", "");
            }
        });
    }


    /**
     * These are implemented in the game's native library. cplusCallBuyProductMethod receives
     * either a sku with its JSON and signature, or an "Error : " string with two empty strings.
     */
    private static native void cplusCallBuyProductMethod(String sku, String originalJson, String signature);

    private native String cplusCallGetIAPKey();
    private static native String cplusCallGetProductID(int index);


    /**
     * Returns true when the billing helper consumed the result. It returns false when the helper
     * is already disposed or the request belongs to something else.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return false;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            return false;
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }
    }
    // Restores purchases: the same inventory query as setup.
    public static void queryInventoryAsync() {
        // Requires configure to have run and onDestroy not yet, since mHelper is null otherwise.
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }
    // onDestroy 메서드는, 구매 과정이 끝나고 마무리하면서 호출한다.
    // 즉, Activity를 종료할 때 mHelper를 해제해주기 위함이다.
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            // Nulling the helper after dispose makes onActivityResult return false from then on.
            mHelper.dispose();
            mHelper = null;
        }
    }

}
