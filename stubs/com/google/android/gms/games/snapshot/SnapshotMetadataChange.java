/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/** What a commit changes in a saved game's metadata; a field left null stays as it was. */
public final class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange(null, null, null);

    private final String description;
    private final Long playedTimeMillis;
    private final Bitmap coverImage;

    private SnapshotMetadataChange(String description, Long playedTimeMillis, Bitmap coverImage) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
        this.coverImage = coverImage;
    }

    SnapshotMetadata applyTo(SnapshotMetadata old, long now) {
        return new SnapshotMetadata(old.getUniqueName(),
                description != null ? description : old.getDescription(), now,
                playedTimeMillis != null ? playedTimeMillis : old.getPlayedTime(),
                coverImage != null ? old.getUniqueName() + "/cover.png" : old.getCoverImageUrl());
    }

    public static final class Builder {
        private String description;
        private Long playedTimeMillis;
        private Bitmap coverImage;

        public Builder fromMetadata(SnapshotMetadata metadata) {
            description = metadata.getDescription();
            playedTimeMillis = metadata.getPlayedTime();
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, playedTimeMillis, coverImage);
        }
    }
}
