/*
 * Robolectric tests that call the ad and analytics helpers as the game would. They check what the
 * game library is told back, read through awaitGame from the GameLib log. They cover the Tapjoy
 * offerwall's balance reports, Unity Ads and Vungle playback results, and Google Analytics hits
 * being held until dispatch.
 */
package com.velrevan.zikirifree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class AdsTest extends AppTestBase {
    @Test
    public void offerwallSpendsTheWholeBalanceOrOpensTheWall() throws Exception {
        startApp();
        // With a balance of 30 credited, opening the offerwall reports 30. The next call expects
        // 0, so the whole balance was spent by the first report.
        Tapjoy.creditCurrency(30);
        TapjoyHelper.showOfferWall();
        assertEquals("cplusCallcallBackAd(30)", awaitGame("cplusCallcallBackAd"));

        // awaitGame returns the first matching line, so the log is cleared to let it find the
        // second report instead of the first.
        ShadowLog.clear();
        TapjoyHelper.showOfferWall();
        assertEquals("cplusCallcallBackAd(0)", awaitGame("cplusCallcallBackAd"));
        List<String> tapjoy = logOf("Tapjoy");
        // The wall must close after it opened, and the last Tapjoy line must show an empty
        // balance.
        assertTrue(tapjoy.toString(), tapjoy.indexOf("onContentDismiss for placement offerwall") > tapjoy.indexOf("onContentShow for placement offerwall"));
        assertEquals("balance: 0", tapjoy.get(tapjoy.size() - 1));
    }

    @Test
    public void offerwallFailuresReportZero() throws Exception {
        startApp();
        // A failed balance request must still reach the game, as 0; "offline" is only the failure
        // text passed in.
        TapjoyHelper.getInstance().onGetCurrencyBalanceResponseFailure("offline");
        assertEquals("cplusCallcallBackAd(0)", awaitGame("cplusCallcallBackAd"));
    }

    @Test
    public void unityAdPlaysAndTellsTheGameWhetherItWasSkipped() throws Exception {
        startApp();
        assertTrue(UnityAdsHelper.canShow());
        UnityAdsHelper.show();
        // false means the ad was not skipped. A SKIPPED finish is expected to report true.
        assertEquals("UnityAds cplusCallcallBackShow(false)", awaitGame("UnityAds"));
        assertTrue(logOf("UnityAds_TAG").contains("onUnityAdsStart"));

        ShadowLog.clear();
        UnityAdsHelper.getInstance().onUnityAdsFinish("rewardedVideoZone", UnityAds.FinishState.SKIPPED);
        assertEquals("UnityAds cplusCallcallBackShow(true)", awaitGame("UnityAds"));
    }

    @Test
    public void vungleAdPlaysAndTellsTheGameItWasWatched() throws Exception {
        startApp();
        assertTrue(VungleHelper.canShow());
        VungleHelper.show();
        assertEquals("Vungle cplusCallcallBackShow(false)", awaitGame("Vungle"));
    }

    @Test
    public void analyticsHitsGoOutWithTheirFieldsWhenDispatched() {
        startApp();
        GoogleAnalyticsHelper.sendScreen("Title");
        GoogleAnalyticsHelper.sendEvent("Play", "Start", "Stage 1", 3);
        GoogleAnalyticsHelper.sendEcommerce("T1", "Gold", "gold_100", 1.5f);
        GoogleAnalyticsHelper.sendID("player-7");
        // Hits are queued: nothing is logged before dispatch, and afterwards all four appear in
        // the order they were sent.
        assertTrue(logOf("GoogleAnalytics").isEmpty());
        GoogleAnalyticsHelper.dispatch();
        List<String> hits = logOf("GoogleAnalytics");
        assertEquals(4, hits.size());
        assertTrue(hits.get(0), hits.get(0).contains("&cd=Title") && hits.get(0).contains("&t=screenview"));
        assertTrue(hits.get(1), hits.get(1).contains("&ea=Start, &ec=Play, &el=Stage 1, &ev=3"));
        assertTrue(hits.get(2), hits.get(2).contains("&ic=gold_100") && hits.get(2).contains("&ip=1.5") && hits.get(2).contains("&ti=T1"));
        assertTrue(hits.get(3), hits.get(3).contains("&ea=User Sign In") && hits.get(3).contains("&uid=player-7"));
    }
}
