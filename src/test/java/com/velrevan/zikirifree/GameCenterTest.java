/*
 * Robolectric tests of GameCenter against the Play Games client the activity builds. They cover
 * sign-in state, leaderboards, achievements, saved games through Snapshots, the older AppState
 * slot and its move to Snapshots, and how snapshot conflicts are resolved. Each answer is read as
 * the next matching GameLib line through told. told clears the log first, so an earlier answer
 * with the same prefix cannot be returned. Blocking Play services calls made by the test itself go
 * through offMainThread.
 */
package com.velrevan.zikirifree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class GameCenterTest extends AppTestBase {
    /** Runs a GameCenter call and returns the next thing that the game is told. */
    private static String told(Runnable call, String prefix) throws InterruptedException {
        ShadowLog.clear();
        call.run();
        return awaitGame(prefix);
    }

    /** Play services' await() refuses the main thread, which the test runs on. */
    private static <T> T offMainThread(Supplier<T> call) throws Exception {
        // get blocks the test until the call finishes and rethrows its failure wrapped in an
        // ExecutionException.
        return CompletableFuture.supplyAsync(call).get();
    }

    private static Snapshot saved(GoogleApiClient client, String data) throws Exception {
        // Opens slot "Snapshot-0", creating it if absent, and writes the data without committing,
        // so the caller decides when and in which order each version is committed.
        Snapshot snapshot = offMainThread(() -> Games.Snapshots.open(client, "Snapshot-0", true).await().getSnapshot());
        snapshot.getSnapshotContents().writeBytes(data.getBytes());
        return snapshot;
    }

    @Test
    public void signInAndOut() {
        startApp();
        assertFalse(GameCenter.isSignedIn());
        GameCenter.signIn();
        assertTrue(GameCenter.isSignedIn());
        GameCenter.signOut();
        assertFalse(GameCenter.isSignedIn());
    }

    @Test
    public void leaderboardsKeepTheBestScoreAndShowOnlyWhenSignedIn() throws Exception {
        startApp();
        // Before sign-in, submitting and showing do nothing: no activity is started, and the rank
        // comes back as -1, -1, so the 900 was not kept.
        GameCenter.submitScore("board", 900);
        GameCenter.showLeaderboards();
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        assertEquals("cplusCallgetRankMethod(-1, -1)", told(() -> GameCenter.getRank("board"), "cplusCallgetRank"));

        GameCenter.signIn();
        // Of 500 and 300 the higher score is kept, giving rank 1 with 500. A board with no score
        // gives -1, -1.
        GameCenter.submitScore("board", 500);
        GameCenter.submitScore("board", 300);
        assertEquals("cplusCallgetRankMethod(1, 500)", told(() -> GameCenter.getRank("board"), "cplusCallgetRank"));
        assertEquals("cplusCallgetRankMethod(-1, -1)", told(() -> GameCenter.getRank("other"), "cplusCallgetRank"));
        GameCenter.showLeaderboards();
        // Each screen is started for a result with its own request code: 10001 for all
        // leaderboards, 10002 for one board, and 10000 for achievements below.
        assertEquals(10001, shadowOf(app).getNextStartedActivityForResult().requestCode);
        GameCenter.showLeaderboard("board");
        assertEquals(10002, shadowOf(app).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void achievementsRevealTheXpOfTheUnlockedOnes() throws Exception {
        startApp();
        GameCenter.signIn();
        GameCenter.unlockAchievement("first");
        GameCenter.unlockAchievement("second");
        GameCenter.incrementAchievement("third", 2);
        // 100 is the XP the test expects from the two unlocked achievements; the partly
        // incremented one is not counted.
        assertEquals("cplusCallrevealAchievementMethod(100)", told(GameCenter::revealAchievement, "cplusCallreveal"));
        GameCenter.resetAchievement();
        GameCenter.showAchievements();
        assertEquals(10000, shadowOf(app).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void savedGamesLoadWhatWasSavedAndMigrateTheOldSlot() throws Exception {
        startApp();
        // Loading is refused before sign-in and fails on an empty slot. After an old-style save,
        // the new load returns the old data, which shows that the old slot is moved over. A new
        // save then replaces it.
        assertEquals("cplusCallCloudCallback(0, Error : sign in!)", told(GameCenter::cloudLoad, "cplusCallCloud"));
        GameCenter.signIn();
        assertEquals("cplusCallCloudCallback(0, Fail)", told(GameCenter::cloudLoad, "cplusCallCloud"));
        told(() -> GameCenter.cloudSave_old("old save"), "cplusCallCloud");
        assertEquals("cplusCallCloudCallback(1, old save)", told(GameCenter::cloudLoad, "cplusCallCloud"));
        assertEquals("cplusCallCloudCallback(1, saved_games_update_success)", told(() -> GameCenter.cloudSave("level 9"), "cplusCallCloud"));
        assertEquals("cplusCallCloudCallback(1, level 9)", told(GameCenter::cloudLoad, "cplusCallCloud"));
    }

    @Test
    public void oldSavesUseAppStateSlotZero() throws Exception {
        startApp();
        // An empty save is refused before the sign-in check, which fixes the order of the two
        // checks.
        assertEquals("cplusCallCloudCallback(0, Error : no data)", told(() -> GameCenter.cloudSave_old(""), "cplusCallCloud"));
        assertEquals("cplusCallCloudCallback(0, Error : sign in)", told(() -> GameCenter.cloudSave_old("x"), "cplusCallCloud"));
        GameCenter.signIn();
        // -2 with empty text is what an empty old slot reports.
        assertEquals("cplusCallCloudCallback(-2, )", told(GameCenter::cloudLoad_old, "cplusCallCloud"));
        assertEquals("cplusCallCloudCallback(1, Success)", told(() -> GameCenter.cloudSave_old("old"), "cplusCallCloud"));
        assertEquals("cplusCallCloudCallback(1, old)", told(GameCenter::cloudLoad_old, "cplusCallCloud"));
        // cloudSave_oldDelete writes to Snapshots and empties the old slot, so the old load
        // returns -2 again while the new load returns "new".
        assertEquals("cplusCallCloudCallback(1, saved_games_update_success)", told(() -> GameCenter.cloudSave_oldDelete("new"), "cplusCallCloud"));
        assertEquals("cplusCallCloudCallback(-2, )", told(GameCenter::cloudLoad_old, "cplusCallCloud"));
        assertEquals("cplusCallCloudCallback(1, new)", told(GameCenter::cloudLoad, "cplusCallCloud"));
    }

    @Test
    public void conflictsKeepTheNewerVersionOrTheOpenedOneOnATie() throws Exception {
        startApp();
        GameCenter.signIn();
        GoogleApiClient client = app.getGoogleApiClient();
        // Two versions of the same slot are open. The other device's is committed first, and after
        // a 5 ms pause the stale one is committed, making it the newer by modification time, so
        // loading must keep "from this device".
        Snapshot stale = saved(client, "from this device");
        Games.Snapshots.commitAndClose(client, saved(client, "from another device"), SnapshotMetadataChange.EMPTY_CHANGE);
        Thread.sleep(5);
        Games.Snapshots.commitAndClose(client, stale, SnapshotMetadataChange.EMPTY_CHANGE);
        assertEquals("cplusCallCloudCallback(1, from this device)", told(GameCenter::cloudLoad, "cplusCallCloud"));

        // The second round leaves a conflict pending, and opening without create returns its id
        // for the hand-built result below.
        stale = saved(client, "");
        Games.Snapshots.commitAndClose(client, saved(client, ""), SnapshotMetadataChange.EMPTY_CHANGE);
        Games.Snapshots.commitAndClose(client, stale, SnapshotMetadataChange.EMPTY_CHANGE);
        String conflictId = offMainThread(() -> Games.Snapshots.open(client, "Snapshot-0", false).await().getConflictId());
        SnapshotMetadata sameTime = new SnapshotMetadata("Snapshot-0", "", 7, 0, null);
        // Both snapshots share the same metadata and therefore the same time, so on this tie
        // processSnapshotOpenResult must keep the opened snapshot rather than the conflicting one.
        Snapshot kept = offMainThread(() -> GameCenter.processSnapshotOpenResult(new Snapshots.OpenSnapshotResult(new Status(4004, null),
                new Snapshot(sameTime, "opened".getBytes(), 0), new Snapshot(sameTime, "conflicting".getBytes(), 0), conflictId), 0));
        assertEquals("opened", new String(kept.getSnapshotContents().readFully()));
    }
}
