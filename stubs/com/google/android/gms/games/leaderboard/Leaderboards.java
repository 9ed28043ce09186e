/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/** Keeps the player's best score per leaderboard; the time span and collection are not told apart. */
public final class Leaderboards {
    public static final class LoadPlayerScoreResult extends Result {
        private final LeaderboardScore score;

        LoadPlayerScoreResult(LeaderboardScore score) {
            super(new Status(GamesStatusCodes.STATUS_OK, null));
            this.score = score;
        }

        public LeaderboardScore getScore() {
            return score;
        }
    }

    private Map<String, Long> bestScores(GoogleApiClient client) {
        return client.data(this, HashMap::new);
    }

    public void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        bestScores(client).merge(leaderboardId, score, Math::max);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
        Long best = bestScores(client).get(leaderboardId);
        // The device's one player is the only one with scores here, so a kept score ranks first.
        return new PendingResult<>(new LoadPlayerScoreResult(best == null ? null : new LeaderboardScore(best, 1)));
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
    }
}
