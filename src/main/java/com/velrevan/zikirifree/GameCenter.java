/*
 * Connects native game code to the Play Games services API for sign-in, score submission, rank
 * lookup, achievements, the built-in achievement and leaderboard screens, and cloud saves. Each
 * public static method posts its work to the UI thread of the AppActivity stored by configure, so
 * configure must run before any of them. Results that native code waits for come back through the
 * cplusCall native methods. Cloud data lives in snapshot slot 0: cloudLoad opens it, and when
 * opening reports not-found or status 2002, cloudSaveMigrate copies the old AppState key 0 into it
 * and returns that data; cloudSave writes to the slot. Blocking await calls run inside
 * AsyncTask.doInBackground, and processSnapshotOpenResult settles snapshot conflicts for all three
 * paths.
 */
package com.velrevan.zikirifree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;

/**
 * The connection callbacks here only log. The class keeps no connection state of its own and asks
 * the activity's game helper on every call.
 */
public class GameCenter implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "GAMECENTER_TAG";
    /**
     * Cap on resolve attempts in processSnapshotOpenResult, compared against its incremented retry
     * counter.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
    /**
     * Created on the first getInstance call. Every other member works through the static fields
     * below, so the instance matters only for configure and the connection callbacks.
     */
    private static GameCenter instance = null;
    /**
     * Set by configure together with app. Both stay null until then, and every static method
     * dereferences app.
     */
    private static Context context = null;
    private static AppActivity app = null;
    /**
     * Shared by cloudSave, cloudLoad and cloudSaveMigrate. Each of them resets it to 0 just before
     * passing ReTryCount++, and the field is not read for anything else.
     */
    private static int ReTryCount;
    /**
     * Holds the AppState bytes, decoded as a string by cloudSaveMigrate's background step, so that
     * its onPostExecute can hand them to native code. It starts empty.
     */
    private static String dataStr = "";
    ///////////////////////////////////////////////////////
    public static GameCenter getInstance(){
        // Built on first use; later calls return the same object.
        if (instance == null) {
            instance = new GameCenter();
        }
        return instance;
    }

    /**
     * The latest call wins for all static methods. The cast requires an AppActivity; otherwise it
     * throws ClassCastException after context has already changed, leaving app at its old value.
     */
    public void configure(Context ctx) {
        context = ctx;
        app = (AppActivity) context;
    }

    /**
     * Runs on the caller's thread rather than posting to the UI thread. The posted runnables call
     * it again when they run, so the sign-in state that counts is the one at run time.
     */
    static public boolean isSignedIn() {
        return app.getGameHelper().isSignedIn();
    }

    /**
     * The runnable only starts the helper's user-initiated sign-in and logs any exception. Nothing
     * is reported to native code, so the outcome can only be observed through isSignedIn.
     */
    static public void signIn() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    app.getGameHelper().beginUserInitiatedSignIn();
                }
                catch (Exception e) {
                    Log.d(TAG, "signIn Exception");
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    static public void signOut() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    app.getGameHelper().signOut();
                }
                catch (Exception e) {
                    Log.d(TAG, "signOut Exception");
                    Log.d(TAG, e.toString());

                    // When signOut throws, the helper is disconnected as a fallback. This call has
                    // no try of its own.
                    app.getGameHelper().disconnect();
                }
            }
        });
    }

    /**** Leaderboard ****/
    static public void submitScore(final String leaderboardID, final long score) {
        // Submits only when signed in at run time; otherwise the score is dropped with no log or
        // callback. The pending result of submitScoreImmediate is not observed.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSignedIn()) {
                    return;
                }
                else {
                    Log.d(TAG, "Submit score "+ score + " to " + leaderboardID);

                    try {
                        Games.Leaderboards.submitScoreImmediate(app.getGameHelper().getApiClient(), leaderboardID, score);
                    }
                    catch (Exception e) {
                        Log.d(TAG, "submitScore Exception");
                        Log.d(TAG, e.toString());
                    }
                }
            }
        });
    }

    /**
     * Loads the player's achievements with forceReload false, sums the XP of the unlocked ones in
     * the callback, and passes the total to native code. When the player is not signed in, nothing
     * is called back.
     */
    static public void revealAchievement(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSignedIn()) {
                    return;
                }else {

                    Log.d(TAG, "revealAchievement ================ 1111");

                    Games.Achievements.load(app.getGameHelper().getApiClient(), false)
                            .setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                                @Override
                                public void onResult(Achievements.LoadAchievementsResult result) {
                                    Log.d(TAG, "revealAchievement ================ 2222");
                                    if( result != null ){
                                        if(result.getStatus() != null){
                                            // The native callback fires only when the result, its
                                            // status, and STATUS_OK are all present. Any other
                                            // case never calls back.
                                            if( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK ){
                                                // Example: unlocked achievements worth 50 and 100 XP
                                                // plus a locked one worth 200 give unlockedXp 150.
                                                long unlockedXp = 0;
                                                for( Achievement ac : result.getAchievements()){
                                                    if( ac != null){
                                                        // Only unlocked achievements add their XP to the
                                                        // sum passed to native code. A list with none of
                                                        // them reports 0.
                                                        if(ac.getState() == Achievement.STATE_UNLOCKED){
                                                            Log.d(TAG, "업적 : "+ ac.getName());
                                                            Log.d(TAG, "XP : "+ ac.getXpValue());
                                                            unlockedXp += ac.getXpValue();
                                                        }
                                                    }
                                                }
                                                Log.d(TAG, "revealAchievement ===== 33333     : "+  unlockedXp);
                                                cplusCallrevealAchievementMethod(unlockedXp);
                                            }
                                        }
                                        // The buffer is released whenever the result is non-null,
                                        // including on non-OK statuses, and only after the loop
                                        // has finished reading it.
                                        result.getAchievements().release();
                                    }
                                }
                            });
                }
            }
        });
    }
    private static native void cplusCallrevealAchievementMethod(long _unlockedXp) ;

    /**
     * Loads the achievement list and calls setSteps with 1 for each non-null entry, one request
     * per achievement. No result is checked, and native code is not called back in any case.
     */
    static public void resetAchievement(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSignedIn()) {
                    return;
                }else {
                    Log.d(TAG, "resetAchievement() =============== 111");

                    Games.Achievements.load(app.getGameHelper().getApiClient(), false)
                            .setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                                @Override
                                public void onResult(Achievements.LoadAchievementsResult result) {
                                    Log.d(TAG, "resetAchievement() =============== 222");
                                    // An empty list skips the loop but still reaches the release
                                    // below.
                                    if( result.getAchievements().getCount() > 0 ){
                                        Log.d(TAG, "resetAchievement() =============== 333");
                                        for( Achievement ac : result.getAchievements()){
                                            if( ac != null)
                                            {
                                                Log.d(TAG, "resetAchievement() =============== 444");
                                                // The pending result of each setSteps call is not
                                                // observed.
                                                Games.Achievements.setSteps(app.getGameHelper().getApiClient(), ac.getAchievementId(), 1);
                                            }
                                        }
                                    }
                                    result.getAchievements().release();
                                }
                            });
                }
            }
        });
    }
    /**
     * Reports the player's rank and raw score to native code. Every branch ends in exactly one
     * cplusCallgetRankMethod call. It sends -1 for both values when the player is not signed in,
     * when starting the load throws, or when the result or its score is null.
     */
    static public void getRank(final String leaderboardID){

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isSignedIn())
                {
                    Log.d(TAG, "getRank ====================");
                    try {

                        // TIME_SPAN_ALL_TIME with COLLECTION_PUBLIC selects the all-time public
                        // board.
                        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(app.getGameHelper().getApiClient(), leaderboardID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                                .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                                    @Override
                                    public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                                        Log.d(TAG, "getRank 222222");
                                        // Both values start at 0, but they are only passed on
                                        // after being overwritten from the player's entry. The
                                        // fallbacks sent are -1.
                                        long rank = 0;
                                        long score = 0;
                                        if (loadPlayerScoreResult != null) {
                                            LeaderboardScore playerScore = loadPlayerScoreResult.getScore();
                                            if( playerScore != null){
                                                // getRawScore is the unformatted long value, the
                                                // same kind of number submitScore sends.
                                                score = playerScore.getRawScore();
                                                rank = playerScore.getRank();

                                                Log.d(TAG, "getRank   rank : "+ rank + " score : "+score);

                                                cplusCallgetRankMethod(rank, score);
                                            }
                                            else{
                                                cplusCallgetRankMethod(-1, -1);
                                            }
                                        }
                                        else
                                        {
                                            cplusCallgetRankMethod(-1, -1);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        Log.d(TAG, "getRank Exception");
                        Log.d(TAG, e.toString());
                        // Only an exception thrown while starting the load is caught here. The
                        // callback runs later, outside this try.
                        cplusCallgetRankMethod(-1, -1);
                    }
                }
                else{
                    cplusCallgetRankMethod(-1, -1);
                }
            }
        });
    }

    private static native void cplusCallgetRankMethod(long _rank, long _score) ;
    /**** end ****/

    /**** Achievement ****/
    static public void unlockAchievement(final String achievementID) {
        // Unlocks immediately when signed in at run time. Otherwise the request is dropped and not
        // retried later.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSignedIn())
                    return;

                try {
                    Log.d(TAG, "Try to unlock achievement " + achievementID);
                    Games.Achievements.unlockImmediate(app.getGameHelper().getApiClient(), achievementID);
                } catch (Exception e) {
                    Log.d(TAG, "unlockAchievement Exception");
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    /**
     * incrementImmediate adds numSteps to the achievement's current progress. The same run-time
     * sign-in gate as unlockAchievement applies, and nothing is queued when it fails.
     */
    static public void incrementAchievement(final String achievementID, final int numSteps) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSignedIn())
                    return;

                try {
                    Games.Achievements.incrementImmediate(app.getGameHelper().getApiClient(), achievementID, numSteps);
                } catch (Exception e) {
                    Log.d(TAG, "incrementAchievement Exception");
                    Log.d(TAG, e.toString());
                }
            }
        });
    }
    /**** end ****/

    /**** Show ****/
    static public void showAchievements() {
        // The request code passed to startActivityForResult comes back in the activity's
        // onActivityResult. The three constants at the bottom of the class keep the screens apart.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSignedIn())
                    return;

                try {
                    app.startActivityForResult(Games.Achievements.getAchievementsIntent(app.getGameHelper().getApiClient()), REQUEST_ACHIEVEMENTS);
                } catch (Exception e) {
                    Log.d(TAG, "showAchievements Exception");
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    static public void showLeaderboards() {
        app.runOnUiThread(new Runnable() {
            public void run() {
                if (!isSignedIn())
                    return;

                try {
                    app.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(app.getGameHelper().getApiClient()), REQUEST_LEADERBOARDS);
                } catch (Exception e) {
                    Log.d(TAG, "showLeaderboards Exception");
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    static public void showLeaderboard(final String leaderboardID) {
        app.runOnUiThread(new Runnable() {
            public void run() {
                if (!isSignedIn())
                    return;

                try {
                    // Opens the single board named by leaderboardID, unlike showLeaderboards,
                    // which lists all of them.
                    app.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(app.getGameHelper().getApiClient(), leaderboardID), REQUEST_LEADERBOARD);
                } catch (Exception e) {
                    Log.d(TAG, "showLeaderboard Exception");
                    Log.d(TAG, e.toString());
                }
            }
        });
    }
    /**** end ****/

    // 구글 드라이브 구글 플레이 상태 복원
    static public void cloudSave_old(final String strData)
    {
        // Stores strData in AppState key 0 and reports 1 with Success on success. A failure with
        // status code 2000 hands the data to cloudSave_oldDelete, which clears the key and saves
        // through snapshots instead. Other failures and exceptions report 0 with an error text.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The empty-data check comes before the sign-in check, so an empty string reports
                // the no-data error even when the player is signed out. A zero-length string is
                // never written.
                if(strData.length() <=0)
                {
                    cplusCallCloudCallback(0, "Error : no data");
                    return;
                }
                if(!isSignedIn())
                {
                    cplusCallCloudCallback(0, "Error : sign in");
                    return;
                }

                // getBytes uses the platform default charset, UTF-8 on Android, and the loaders
                // decode with new String in the same charset.
                AppStateManager.updateImmediate(app.getGoogleApiClient(), 0, strData.getBytes()).setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
                    @Override
                    public void onResult(AppStateManager.StateResult stateResult) {
                        try {
                            if(stateResult.getStatus().isSuccess())
                            {
                                cplusCallCloudCallback(1, "Success");
                            }else{
                                if(stateResult.getStatus().getStatusCode() == 2000)
                                {
                                    // No callback is sent on this branch; the delete-then-save
                                    // chain sends the result later.
                                    cloudSave_oldDelete(strData);
                                }else{
                                    cplusCallCloudCallback(0, "Error : "+ stateResult.getStatus().getStatusCode());
                                }
                            }
                        }catch (Exception e){
                            Log.d(TAG, "cloudSave  Exception");
                            Log.d(TAG, e.toString());
                            cplusCallCloudCallback(0, "Error : "+e.toString());
                        }
                    }
                });
            }
        });
    }
    /**
     * Deletes AppState key 0, and only on CommonStatusCodes.SUCCESS forwards strData to cloudSave,
     * whose own callback becomes the final result. Any other status reports 0 with the code.
     */
    static public void cloudSave_oldDelete(final String strData)
    {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isSignedIn())
                {
                    cplusCallCloudCallback(0, "Error : sign in!");
                    return;
                }

                AppStateManager.delete(app.getGoogleApiClient(), 0).setResultCallback(new ResultCallback<AppStateManager.StateDeletedResult>() {
                    @Override
                    public void onResult(AppStateManager.StateDeletedResult stateDeletedResult) {
                        try {
                            int statusCode = stateDeletedResult.getStatus().getStatusCode();
                            if(statusCode == CommonStatusCodes.SUCCESS)
                            {
                                // cloudSave posts again to the UI thread and runs its own sign-in
                                // check. A sign-out between the two steps therefore still yields
                                // an error callback.
                                cloudSave(strData);
                            }else{
                                cplusCallCloudCallback(0, "Error : " + statusCode);
                            }
                        }catch (Exception e){
                            Log.d(TAG, "cloudDelete Exception");
                            Log.d(TAG, e.toString());
                            cplusCallCloudCallback(0, "Error : "+e.toString());
                        }
                    }
                });
            }
        });
    }
    /**
     * Reads AppState key 0 and sends one of three results: 1 with the decoded local data; -2 with
     * an empty string when the loaded result's status is 4 or 2002; or 0 with an error text
     * otherwise.
     */
    static public void cloudLoad_old(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isSignedIn())
                {
                    cplusCallCloudCallback(0, "Error : sign in!");
                    return;
                }

                AppStateManager.load(app.getGoogleApiClient(), 0).setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
                    @Override
                    public void onResult(AppStateManager.StateResult stateResult) {
                        try {
                            if(stateResult.getStatus().isSuccess()) {
                                AppStateManager.StateLoadedResult loadedResult = stateResult.getLoadedResult();
                                byte[] lData = loadedResult.getLocalData();

                                Log.d(TAG, "cloudLoad Success");
                                cplusCallCloudCallback(1, new String(lData));
                            }else{
                                AppStateManager.StateLoadedResult loadedResult = stateResult.getLoadedResult();

                                // Codes 4 and 2002 are read from the loaded result's status, while
                                // the error text below uses the outer result's status code.
                                if(loadedResult.getStatus().getStatusCode() == 4 || loadedResult.getStatus().getStatusCode() == 2002)
                                {
                                    // -2 is the only code other than 0 and 1 that this class sends
                                    // to native code, and it always comes with an empty string.
                                    cplusCallCloudCallback(-2, "");
                                }else{
                                    cplusCallCloudCallback(0, "Error : "+ stateResult.getStatus().getStatusCode());
                                }
                            }
                        }catch (Exception e){
                            Log.d(TAG, "cloudLoad 111 Exception");
                            Log.d(TAG, e.toString());
                            cplusCallCloudCallback(0, "Error : Exception!");
                        }
                    }
                });
            }
        });
    }
    /**
     * The result code is 1 for success, 0 for failure with an error text, and -2 only from
     * cloudLoad_old. On a successful load, the string carries the save data.
     */
    private static native void cplusCallCloudCallback(int _resultCode, String _jsonStr) ;

    // 구글 드라이브 무제한 저장
    static public void cloudSave(final String strData)
    {
        // Writes strData into snapshot slot 0, creating the snapshot if it does not exist, then
        // commits it. The blocking open and commit run in doInBackground, and the result reaches
        // native code from onPostExecute as 1 or 0 with fixed messages.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isSignedIn())
                {
                    cplusCallCloudCallback(0, "Error : sign in!");
                    return;
                }

                // makeSnapshotName(0) gives Snapshot-0, the same name cloudLoad and
                // cloudSaveMigrate use.
                final String snapshotName = makeSnapshotName(0);
                // The task is built and executed inside the UI-thread runnable, which AsyncTask
                // requires for execute.
                AsyncTask<Void, Void, Boolean> updateTask = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        Log.d(TAG,"Updating Saved Game " + "\n"+strData.length());
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Open the snapshot, creating if necessary
                        Snapshots.OpenSnapshotResult open = Games.Snapshots.open(app.getGoogleApiClient(), snapshotName, true).await();

                        ReTryCount = 0;
                        // Any conflicts met while opening are resolved first. A null snapshot,
                        // from an unhandled status or from exhausted resolve attempts, ends the
                        // task with false before anything is written.
                        Snapshot snapshot = processSnapshotOpenResult(open, ReTryCount++);

                        if (snapshot == null) {
                            return false;
                        }

                        // Write the new data to the snapshot
                        snapshot.getSnapshotContents().writeBytes(strData.getBytes());
                        Log.d(TAG,"writeBytes : " + strData.length());
                        // Save the snapshot
                        SnapshotMetadataChange metadataChange = SnapshotMetadataChange.EMPTY_CHANGE;
                        // EMPTY_CHANGE leaves the existing metadata unchanged. commitAndClose both
                        // saves and closes, so the snapshot is not used after this line.
                        Snapshots.CommitSnapshotResult commit = Games.Snapshots.commitAndClose(app.getGoogleApiClient(), snapshot, metadataChange).await();
                        if (!commit.getStatus().isSuccess()) {
                            Log.d(TAG,"Failed to commit Snapshot.\n" + commit.getStatus().getStatusMessage());
                            return false;
                        }

                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        // Runs on the UI thread after doInBackground returns, so native code is
                        // called back from there.
                        if (success) {
                            Log.d(TAG,"saved_games_update_success");
                            cplusCallCloudCallback(1, "saved_games_update_success");
                        } else {
                            Log.d(TAG,"saved_games_update_failure");
                            cplusCallCloudCallback(0, "saved_games_update_failure");
                        }
                    }
                };

                updateTask.execute();
            }
        });
    }

    /**
     * Opens snapshot slot 0 without creating it. The callback settles conflicts off the UI thread,
     * then sends the data, falls back to cloudSaveMigrate when the snapshot is missing, or reports
     * 0.
     */
    static  public void cloudLoad(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isSignedIn())
                {
                    cplusCallCloudCallback(0, "Error : sign in!");
                    return;
                }

                // Open the saved game using its name.
                PendingResult<Snapshots.OpenSnapshotResult> result = Games.Snapshots.open(app.getGoogleApiClient(), makeSnapshotName(0), false);

                Log.d(TAG,"Loading Saved Game");
                result.setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
                    @Override
                    public void onResult(final Snapshots.OpenSnapshotResult openSnapshotResult) {
                        // A conflict is resolved with await(), which must not run on the main thread.
                        new AsyncTask<Void, Void, Snapshot>() {
                            @Override
                            protected Snapshot doInBackground(Void... params) {
                                ReTryCount = 0;
                                return processSnapshotOpenResult(openSnapshotResult, ReTryCount++);
                            }

                            @Override
                            protected void onPostExecute(Snapshot snapshot) {
                                // When reading fails, 0 is reported, but the metadata is still
                                // logged and the snapshot is still discarded and closed. One
                                // callback is sent either way.
                                if (snapshot != null) {
                                    Log.d(TAG,"saved_games_load_success");
                                    try {
                                        byte[] bytes = snapshot.getSnapshotContents().readFully();
                                        Log.d(TAG,new String(bytes));
                                        cplusCallCloudCallback(1, new String(bytes));
                                    } catch (IOException e) {
                                        Log.d(TAG,"Exception reading snapshot: " + e.getMessage());
                                        cplusCallCloudCallback(0, "Exception reading snapshot: " + e.getMessage());
                                    }

                                    displaySnapshotMetadata(snapshot.getMetadata());
                                    // discardAndClose releases the opened snapshot without
                                    // committing, which is all a read-only load needs.
                                    Games.Snapshots.discardAndClose(app.getGoogleApiClient(), snapshot);
                                }
                                else if(openSnapshotResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND && openSnapshotResult.getStatus().getStatusCode() != 2002)
                                {
                                    Log.d(TAG, "saved_games_load_failure" + "\n"+openSnapshotResult.getStatus().getStatusMessage());
                                    cplusCallCloudCallback(0, "saved_games_load_failure");
                                }
                                else
                                {
                                    Log.d(TAG, "STATUS_SNAPSHOT_NOT_FOUND" + "\n"+openSnapshotResult.getStatus().getStatusMessage());
                                    // cloudSaveMigrate sends the callback itself, with the
                                    // migrated data on success.
                                    cloudSaveMigrate();
                                }
                            }
                        }.execute();
                    }
                });
            }
        });
    }

    /**
     * Copies AppState key 0 into snapshot slot 0, creating the snapshot when needed, with new
     * metadata. On success it returns the copied text to native code with code 1, the same shape a
     * successful cloudLoad sends. If anything fails, it reports 0 with Fail.
     */
    static  public void cloudSaveMigrate(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isSignedIn())
                {
                    cplusCallCloudCallback(0, "Error : sign in!");
                    return;
                }
                final String snapshotName = makeSnapshotName(0);
                // The cover bitmap is decoded on the UI thread before the task starts and is
                // captured for the metadata builder.
                final Bitmap coverImage = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);
                // Fixed at 0, so every migrated snapshot gets the description Saved game #0.
                final int progressValue = 0;

                AsyncTask<Void, Void, Boolean> migrateTask = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        Log.d(TAG, "Migrating");
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Load data from the app's AppState data storage.
                        AppStateManager.StateResult loadResult = AppStateManager.load(app.getGoogleApiClient(), 0).await();
                        // A failed load stops the migration before any snapshot is opened or
                        // created.
                        if (!loadResult.getStatus().isSuccess()) {
                            Log.d(TAG,"Could not load App State for migration." + "\n"+loadResult.getStatus().getStatusMessage());
                            return false;
                        }

                        AppStateManager.StateLoadedResult loadedResult = loadResult.getLoadedResult();
                        byte[] data = loadedResult.getLocalData();

                        // Written here in the background and read in onPostExecute, which runs
                        // after doInBackground returns. The failure branch of onPostExecute does
                        // not read it.
                        dataStr = new String(data);

                        // Get the snapshot using its name.
                        Snapshots.OpenSnapshotResult open = Games.Snapshots.open(app.getGoogleApiClient(), snapshotName, true).await();

                        ReTryCount = 0;
                        Snapshot snapshot = processSnapshotOpenResult(open, ReTryCount++);
                        if (snapshot == null) {
                            return false;
                        }

                        // Migrate data from AppState to a new snapshot.
                        SnapshotContents contents = snapshot.getSnapshotContents();
                        // The raw bytes are written, not dataStr re-encoded, so the snapshot holds
                        // exactly what AppState held.
                        contents.writeBytes(data);

                        // The builder starts from the opened snapshot's metadata, then overrides
                        // the cover image, the description and the played time. The played time is
                        // 60 * 60 * 1000 = 3,600,000 ms, one hour.
                        SnapshotMetadataChange metaChange = new SnapshotMetadataChange.Builder()
                                .fromMetadata(snapshot.getMetadata())
                                .setCoverImage(coverImage)
                                .setDescription("Saved game #" + progressValue)
                                .setPlayedTimeMillis(60 * 60 * 1000)
                                .build();
                        Snapshots.CommitSnapshotResult commit = Games.Snapshots.commitAndClose(app.getGoogleApiClient(), snapshot, metaChange).await();
                        if (!commit.getStatus().isSuccess()) {
                            Log.d(TAG,"Failed to commit Snapshot." + "\n"+commit.getStatus().getStatusMessage());
                            return false;
                        }

                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        if (success) {
                            Log.d(TAG,"Migrated to Saved Games : " + "length" + dataStr.length());
                            cplusCallCloudCallback(1, dataStr);
                        } else {
                            Log.d(TAG, "Failed to migrate to Saved Games.");
                            cplusCallCloudCallback(0, "Fail");
                        }
                    }
                };

// Execute the migration to Saved Games.
                migrateTask.execute();
            }
        });
    }

    // Conflict resolution for when Snapshots are opened.
    static public Snapshot processSnapshotOpenResult(final Snapshots.OpenSnapshotResult result, int retryCount) {

        // Entry increments the counter, so callers passing ReTryCount++ (which hands over 0) start
        // at 1. With MAX_SNAPSHOT_RESOLVE_RETRIES of 3, resolveConflict runs at most three times:
        // it recurses after attempts 1 and 2, and the third resolution's snapshot is closed unused,
        // so this returns null.
        retryCount++;

        // STATUS_OK and STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE both return the opened snapshot, and
        // STATUS_SNAPSHOT_CONFLICT resolves and re-checks. Any other status returns null without
        // closing anything.
        int status = result.getStatus().getStatusCode();

        Log.i(TAG, "Save Result status: " + status);
        if (status == GamesStatusCodes.STATUS_OK) {
            return result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
            return result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

            // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            Snapshot resolvedSnapshot = snapshot;

            // Keeps the snapshot with the later last-modified time. Example: timestamps 1000 and
            // 2000 pick the conflicting snapshot, while equal timestamps keep
            // result.getSnapshot().
            if (snapshot.getMetadata().getLastModifiedTimestamp() <
                    conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                resolvedSnapshot = conflictSnapshot;
            }

            // The resolve call is awaited in place. Each caller in this class reaches this method
            // from doInBackground.
            Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
                    app.getGoogleApiClient(), result.getConflictId(), resolvedSnapshot).await();

            // On recursion, the resolve result goes through the same status checks. A further
            // conflict is resolved again, and an OK status returns its snapshot.
            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                // Recursively attempt again
                return processSnapshotOpenResult(resolveResult, retryCount);
            } else {
                // Failed, log error
                Log.d(TAG, "Could not resolve snapshot conflicts");
                // The last resolved snapshot is closed without saving, so none is left open when
                // null is returned.
                if (resolveResult.getSnapshot() != null) {
                    Games.Snapshots.discardAndClose(app.getGoogleApiClient(), resolveResult.getSnapshot());
                }
            }
        }

        // Fail, return null.
        return null;
    }

    /**
     * Slot 0 gives Snapshot-0; every caller here passes 0.
     */
    static public String makeSnapshotName(int slot) {
        return "Snapshot-" + String.valueOf(slot);
    }

    /**
     * Only logs the metadata fields as a multi-line string; nothing is returned or sent to native
     * code.
     */
    static public void displaySnapshotMetadata(SnapshotMetadata metadata) {

        String descriptionStr = "Source: Saved Games" + "\nDescription: "
                + metadata.getDescription() + "\nName: "
                + metadata.getUniqueName() + "\nLast Modified: "
                + metadata.getLastModifiedTimestamp() + "\nPlayed Time: "
                + metadata.getPlayedTime() + "\nCover Image URL: "
                + metadata.getCoverImageUrl();

        Log.d(TAG, "displaySnapshotMetadata" + "\n" + descriptionStr);
    }
    /**** end ****/


    @Override
    public void onConnected(Bundle bundle)
    {
        // Connection events only log; sign-in state is read from the activity's game helper
        // instead.
        Log.d(TAG, "onConnected : ");
    }

    /**
     * The suspension cause code is ignored.
     */
    @Override
    public void onConnectionSuspended(int i)
    {
        Log.d(TAG, "onConnectionSuspended : ");
    }

    /**
     * Distinct request codes for the three Games screens; nothing in this class reads the activity
     * results.
     */
    static private final int REQUEST_ACHIEVEMENTS = 10000;
    static private final int REQUEST_LEADERBOARDS = 10001;
    static private final int REQUEST_LEADERBOARD  = 10002;
}
