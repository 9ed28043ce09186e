/*
 * Robolectric tests of InApp's purchase handling from start to finish. The Play Store's bind
 * intent is registered with the shadow package manager and bound to a PlayStoreBilling object, and
 * a PurchaseServer is started on the port from the zikirifree.url property. Tests check the
 * cplusCallBuyProductMethod lines the game gets for restores, unpaid and paid purchases, server
 * refusals and outages. They also check which products are consumable, the integrity helpers, and
 * destroyApp's delayed exit.
 */
package com.velrevan.zikirifree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import com.android.vending.billing.PlayStoreBilling;
import com.velrevan.iab.Purchase;

import gameserver.PurchaseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class InAppTest extends AppTestBase {
    private PlayStoreBilling store;
    private PurchaseServer server;

    /** Does the host's part: the Play Store's billing service is there to bind, the game's server is up. */
    @Before
    public void storeAndServer() throws Exception {
        // Action and package match what IabHelper.startSetup sends, so its queryIntentServices
        // check finds a service and bindService connects to store.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addServiceIfNotPresent(new ComponentName("com.android.vending", "BillingService"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, service);
        store = new PlayStoreBilling(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, null, store);
        // The port comes from the same URL property, so the server listens where the app's
        // requests go.
        server = new PurchaseServer(URI.create(System.getProperty("zikirifree.url")).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Completes a paid purchase on the store directly, outside the app, so the item is already
     * owned when the app starts. Paying is switched off again, so later purchases are unpaid
     * unless a test sets it.
     */
    private void own(String sku, String payload) throws Exception {
        store.setPaying(true);
        store.getBuyIntent(3, "com.velrevan.zikirifree", sku, "inapp", payload);
        store.finishPurchase();
        store.setPaying(false);
    }

    /**
     * Counts the skus the store reports as owned; a consumed item drops out of this list.
     */
    private int owned() {
        return store.getPurchases(3, "com.velrevan.zikirifree", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
    }

    /**
     * Buys through the app. InApp.buyProduct must start the store's intent with request code 4885,
     * and InApp must not claim a result for another code such as 10001. The store's finished
     * purchase then arrives through the activity's onActivityResult, as Android would deliver it.
     */
    private void buy(String sku, boolean paid) throws Exception {
        store.setPaying(paid);
        InApp.buyProduct(7, sku, "payload-" + sku);
        assertEquals(4885, shadowOf(app).getLastIntentSenderRequest().requestCode);
        assertFalse(InApp.getInstance().onActivityResult(10001, Activity.RESULT_OK, new Intent()));
        app.onActivityResult(4885, Activity.RESULT_OK, store.finishPurchase());
    }

    @Test
    public void restoreHandlesEachOwnedPurchase() throws Exception {
        own("remove_ads", "p1");
        own("gold_100", "p2");
        startApp();
        // The two items owned before start are each handled by the restore that runs on start:
        // remove_ads is reported with its payload p1.
        assertTrue(awaitGame("cplusCallBuyProductMethod(remove_ads|").contains("\"developerPayload\":\"p1\""));
        // consumed, then its result asked from the server, which verified no such purchase
        awaitGame("cplusCallBuyProductMethod(Error : -4886||)");
        // Only remove_ads stays owned, so gold_100 was consumed even though the server refused it.
        assertEquals(1, owned());

        own("gold_300", "p3");
        ShadowLog.clear();
        // A manual query repeats the flow for the newly owned gold_300, which is consumed and
        // refused in the same way, leaving one owned item.
        InApp.queryInventoryAsync();
        awaitGame("cplusCallBuyProductMethod(Error : -4886||)");
        assertEquals(1, owned());
    }

    @Test
    public void unpaidPurchaseEndsInTheStoresResponse() throws Exception {
        startApp();
        buy("gold_100", false);
        // Without payment the store's own code, 1, reaches the game as "Error : 1", and nothing is
        // owned.
        assertEquals("cplusCallBuyProductMethod(Error : 1||)", awaitGame("cplusCallBuyProductMethod"));
        assertEquals(0, owned());
    }

    @Test
    public void paidConsumableIsVerifiedConsumedAndReported() throws Exception {
        startApp();
        buy("gold_500", true);
        String told = awaitGame("cplusCallBuyProductMethod");
        // A paid consumable is reported with its purchase JSON, which includes the payload
        // buyProduct built from the sku, and it is consumed, leaving nothing owned.
        assertTrue(told, told.startsWith("cplusCallBuyProductMethod(gold_500|{") && told.contains("\"developerPayload\":\"payload-gold_500\""));
        assertEquals(0, owned());
    }

    @Test
    public void paidNonConsumableIsVerifiedAndKept() throws Exception {
        startApp();
        buy("remove_ads", true);
        awaitGame("cplusCallBuyProductMethod(remove_ads|{");
        // A non-consumable stays owned after it has been verified.
        assertEquals(1, owned());
    }

    @Test
    public void serverRefusalsAndOutagesReachTheGameAsErrors() throws Exception {
        startApp();
        // the posted token is not the one in the purchase data
        InApp.CheckVerifyDeveloperPayload(new Purchase("{\"productId\":\"gold_100\",\"token\":\"t\"}", "s"), false);
        // The server's refusal reaches the game as -4885.
        awaitGame("cplusCallBuyProductMethod(Error : -4885||)");

        // With the server stopped, a paid purchase fails with the same -4885, and an inventory
        // query fails with -4889.
        server.stop();
        buy("gold_100", true);
        awaitGame("cplusCallBuyProductMethod(Error : -4885||)");
        InApp.queryInventoryAsync();
        awaitGame("cplusCallBuyProductMethod(Error : -4889||)");
    }

    @Test
    public void onlyTheFirstProductIsNotConsumable() throws Exception {
        startApp();
        // Among known products only remove_ads is kept, and an unknown sku is also treated as not
        // consumable.
        assertFalse(InApp.isConsumable(new Purchase("{\"productId\":\"remove_ads\"}", "")));
        assertTrue(InApp.isConsumable(new Purchase("{\"productId\":\"gold_3000\"}", "")));
        assertFalse(InApp.isConsumable(new Purchase("{\"productId\":\"unknown\"}", "")));
    }

    @Test
    public void integrityChecksReadThePackageAndProcesses() throws Exception {
        startApp();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b"), new Signature("0c")};
        // Each signature's hex text is joined in order: 0a0b and 0c give 0a0b0c.
        assertEquals("0a0b0c", InApp.getRetrieveSignature());
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo();
        game.processName = "com.velrevan.zikirifree";
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "other";
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(game, other));
        // Each process name is followed by ';', in the order the activity manager lists them.
        assertEquals("com.velrevan.zikirifree;other;", InApp.getRetrieveProcesses());
    }

    @Test
    public void destroyAppShowsItsToastAndClosesTheAppTwoSecondsLater() throws Exception {
        startApp();
        CountDownLatch exits = new CountDownLatch(2);
        // Each System.exit becomes a counted SecurityException so the test's JVM keeps running,
        // and the empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.countDown();
                throw new SecurityException("the test keeps its JVM");
            }
        });
        try {
            long start = System.nanoTime();
            // Each call shows its toast at once: 0 ends in Signature Fail and 1 in Processes Fail.
            InApp.destroyApp(0);
            assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("(Signature Fail)"));
            InApp.destroyApp(1);
            assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("(Processes Fail)"));
            // Neither exit may happen within 1.5 s, both must happen within the next 5 s, and at
            // least 2 s must pass in total.
            assertFalse(exits.await(1500, TimeUnit.MILLISECONDS));
            assertTrue(exits.await(5, TimeUnit.SECONDS));
            assertTrue(System.nanoTime() - start >= 2_000_000_000L);
        } finally {
            // Restored even when an assertion fails, so later tests run without the exit trap.
            System.setSecurityManager(null);
        }
    }
}
