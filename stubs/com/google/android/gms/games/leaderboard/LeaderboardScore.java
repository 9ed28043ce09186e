/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {
    private final long rawScore;
    private final long rank;

    LeaderboardScore(long rawScore, long rank) {
        this.rawScore = rawScore;
        this.rank = rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getRank() {
        return rank;
    }
}
