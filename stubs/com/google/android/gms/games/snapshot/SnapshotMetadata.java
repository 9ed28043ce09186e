/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.games.snapshot;

/**
 * A final class built from its five values here, where Play Games declares SnapshotMetadata as an
 * interface.
 */
public final class SnapshotMetadata {
    private final String uniqueName;
    private final String description;
    private final long lastModifiedTimestamp;
    private final long playedTime;
    private final String coverImageUrl;

    public SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp, long playedTime, String coverImageUrl) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
        this.playedTime = playedTime;
        this.coverImageUrl = coverImageUrl;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public long getPlayedTime() {
        return playedTime;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }
}
