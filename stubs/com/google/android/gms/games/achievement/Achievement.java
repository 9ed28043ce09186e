/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.games.achievement;

public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final long xpValue;
    int state = STATE_REVEALED;
    int currentSteps;

    Achievement(String id, long xpValue) {
        this.id = id;
        this.xpValue = xpValue;
    }

    public String getAchievementId() {
        return id;
    }

    /**
     * This stub gives the id here, where Play Games gives the achievement's display name.
     */
    public String getName() {
        return id;
    }

    public int getState() {
        return state;
    }

    public long getXpValue() {
        return xpValue;
    }
}
