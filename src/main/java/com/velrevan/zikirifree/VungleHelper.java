/*
 * Plays Vungle video ads for native code. configure initializes the SDK with the activity,
 * registers the listener and enables sound. show depends on the stored activity, so configure must
 * run first. When a video view ends, the listener tells native code whether the video was skipped.
 * The other SDK callbacks do nothing.
 */
package com.velrevan.zikirifree;

import android.content.Context;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleHelper {
	private static final String TAG = "Vungle_TAG";
	private static Context context = null;
	private static AppActivity app = null;
	private static VungleHelper instance = null;
	private static boolean m_canShow = false;
	private static boolean m_isSkip = false;

    public static VungleHelper getInstance(){
    	if( instance == null){
    		instance = new VungleHelper();
    	}
    	return instance;
    }

    public void configure(Context context){
    	VungleHelper.context = context;
		app = (AppActivity)VungleHelper.context;
        VunglePub.getInstance().init(app, "YOUR_VUNGLE_APP_ID");
        VunglePub.getInstance().setEventListeners(vungleListener);

        final AdConfig globalAdConfig = VunglePub.getInstance().getGlobalAdConfig();
        globalAdConfig.setSoundEnabled(true);
    }
    
    /**
     * Only onVideoView reaches native code.
     */
    private final EventListener vungleListener = new EventListener(){
        @Override
        public void onAdEnd(boolean wasCallToActionClicked) {
        	
        }
        
        @Override
        public void onAdStart() {
        	
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            // Reports the ad as skipped when the video was not watched to the end
            cplusCallcallBackShow(!isCompletedView);
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
        }
		
		@Override
		public void onAdUnavailable(String reason) {
		}
    };
    
	/**
	 * Runs on the UI thread. When no ad is playable, nothing plays and native code receives no
	 * callback.
	 */
	public static void show() {
		app.runOnUiThread(new Runnable() {
			public void run() {
				m_isSkip = false;
				
				if (canShow()) {
					VunglePub.getInstance().playAd();
				}
			}
		});
	}

    /**
     * Asks the SDK each time, so the answer reflects the current ad state.
     */
    public static boolean canShow() {
    	return VunglePub.getInstance().isAdPlayable();
    }
    
    /**
     * Example: a video stopped before completion passes true, and a completed one passes false.
     */
    private static native void cplusCallcallBackShow(boolean isSkip);
}
