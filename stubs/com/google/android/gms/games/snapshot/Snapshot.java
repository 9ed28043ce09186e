/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.games.snapshot;

/** A saved game as opened: its metadata, its contents and the version it was opened at. */
public final class Snapshot {
    final SnapshotMetadata metadata;
    final SnapshotContents contents;
    final int version;

    public Snapshot(SnapshotMetadata metadata, byte[] bytes, int version) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(bytes.clone());
        this.version = version;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
