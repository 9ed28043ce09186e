package com.velrevan.zikirifree;

import android.content.Context;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsHelper implements IUnityAdsListener {

    private static AppActivity app;
    private static UnityAdsHelper instance = null;
    private static final String TAG = "UnityAds_TAG";

    private static boolean m_isSkip, m_canShow;
    private static String placementId = "rewardedVideoZone";  // this is the placementID for rewardedVideo ads.
    private static Context context;

    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;

    public static UnityAdsHelper getInstance(){
        if(instance == null){
            instance = new UnityAdsHelper();
        }
        return instance;
    }

    public void configure(Context context) {
        this.context = context;
        this.app  = (AppActivity)context;

        UnityAds.initialize(app, unityGameID, testMode);
        UnityAds.setListener(this);
    }

    //광고 표시 하기
    public static void show()
    {
        app.runOnUiThread(new Runnable() {
            public void run() {
                m_isSkip = false;
                if(canShow() == true)
                    UnityAds.show(app, placementId);
            }
        });
    }

    public static boolean canShow()
    {
        Log.d(TAG, "canshow");
        app.runOnUiThread(new Runnable() {
            public void run() {
                m_canShow = UnityAds.isReady(placementId);
            }
        });
        return UnityAds.isReady(placementId);
    }

    @Override
    public void onUnityAdsReady(String placementID) {
        // If the given ad is ready, this method will be caled, and you can use placementID parameter to figure the which ad is ready.
        Log.d(TAG, "onUnityAdsReady");
    }

    @Override
    public void onUnityAdsStart(String placementID) {
        // Called after show operation is successfully completed.
        Log.d(TAG, "onUnityAdsStart");
    }

    @Override
    public void onUnityAdsFinish(String placementID, UnityAds.FinishState finishState) {
        // Called when the ad is finished successfully or not.

        //파라미터의 finishState를 이용해 광고 유저 조작 상태 확인 할 수 있음
        Log.d(TAG, "onUnityAdsFinish");
        // Reports the ad as skipped unless it was watched to the end
        cplusCallcallBackShow(finishState != UnityAds.FinishState.COMPLETED);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String msg) {
        // If initialization or show ad process is failed, this method will be called.
        Log.d(TAG, "onUnityAdsError");
    }
    private static native void cplusCallcallBackShow(boolean isSkip);
}
