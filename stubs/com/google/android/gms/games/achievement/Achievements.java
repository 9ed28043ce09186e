/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.LinkedHashMap;
import java.util.Map;

/** An achievement exists here once it is unlocked or its steps are set. */
public final class Achievements {
    /** No console sets the values here: every achievement is worth the same XP. */
    static final long XP_VALUE = 50;

    public static final class LoadAchievementsResult extends Result {
        private final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            super(new Status(GamesStatusCodes.STATUS_OK, null));
            this.achievements = achievements;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }

    /**
     * Any id is made on first use with XP_VALUE. Play Games instead answers an error for an id it
     * does not know.
     */
    private Achievement achievement(GoogleApiClient client, String id) {
        Map<String, Achievement> achievements = client.data(this, LinkedHashMap::new);
        return achievements.computeIfAbsent(id, key -> new Achievement(key, XP_VALUE));
    }

    public void unlockImmediate(GoogleApiClient client, String id) {
        achievement(client, id).state = Achievement.STATE_UNLOCKED;
    }

    /**
     * Steps only add up here: no total exists, so an achievement never becomes unlocked by its
     * steps.
     */
    public void incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        achievement(client, id).currentSteps += numSteps;
    }

    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        achievement(client, id).currentSteps = numSteps;
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        Map<String, Achievement> achievements = client.data(this, LinkedHashMap::new);
        return new PendingResult<>(new LoadAchievementsResult(new AchievementBuffer(achievements.values())));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
