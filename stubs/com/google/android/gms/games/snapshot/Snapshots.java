/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Saved games by name. A commit made from a snapshot opened before another commit of the same
 * name is kept aside as a conflict: the next open reports both versions and the conflict's id,
 * and resolveConflict saves the one chosen.
 */
public final class Snapshots {
    /**
     * A class with a public constructor here, whereas Play Games declares OpenSnapshotResult as an
     * interface that callers only receive.
     */
    public static final class OpenSnapshotResult extends Result {
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final String conflictId;

        public OpenSnapshotResult(Status status, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
            super(status);
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
            this.conflictId = conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }
    }

    public static final class CommitSnapshotResult extends Result {
        CommitSnapshotResult(Status status) {
            super(status);
        }
    }

    private static final class Saved {
        final Map<String, Snapshot> games = new HashMap<>();
        /** The conflicting commit by the conflict's id; its name is in its metadata. */
        final Map<String, Snapshot> conflicts = new HashMap<>();
        int conflictCount;
    }

    /**
     * Snapshots is an interface in Play Games. Here it is a final class that keeps each client's
     * saved games and conflicts in memory.
     */
    private Saved saved(GoogleApiClient client) {
        return client.data(this, Saved::new);
    }

    private static Snapshot copy(Snapshot snapshot) {
        return new Snapshot(snapshot.metadata, snapshot.contents.bytes, snapshot.version);
    }

    private static PendingResult<OpenSnapshotResult> opened(int statusCode, String message, Snapshot snapshot, Snapshot conflicting, String conflictId) {
        return new PendingResult<>(new OpenSnapshotResult(new Status(statusCode, message), snapshot, conflicting, conflictId));
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
        Saved saved = saved(client);
        Snapshot current = saved.games.get(fileName);
        if (current == null && !createIfNotFound) {
            return opened(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found", null, null, null);
        }
        if (current == null) {
            current = new Snapshot(new SnapshotMetadata(fileName, "", System.currentTimeMillis(), 0, null), new byte[0], 0);
            saved.games.put(fileName, current);
        }
        for (Map.Entry<String, Snapshot> conflict : saved.conflicts.entrySet()) {
            if (conflict.getValue().metadata.getUniqueName().equals(fileName)) {
                return opened(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, "Snapshot conflict", copy(current), copy(conflict.getValue()), conflict.getKey());
            }
        }
        return opened(GamesStatusCodes.STATUS_OK, null, copy(current), null, null);
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        Saved saved = saved(client);
        String name = snapshot.metadata.getUniqueName();
        Snapshot current = saved.games.get(name);
        Snapshot committed = new Snapshot(metadataChange.applyTo(snapshot.metadata, System.currentTimeMillis()),
                snapshot.contents.bytes, current.version + 1);
        if (snapshot.version == current.version) {
            saved.games.put(name, committed);
        } else {
            saved.conflicts.put(name + "-conflict-" + ++saved.conflictCount, committed);
        }
        return new PendingResult<>(new CommitSnapshotResult(new Status(GamesStatusCodes.STATUS_OK, null)));
    }

    /** An opened snapshot is a copy here, so closing it unsaved leaves the saved game as it was. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        Saved saved = saved(client);
        if (saved.conflicts.remove(conflictId) == null) {
            return opened(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, "No such conflict", null, null, null);
        }
        String name = snapshot.metadata.getUniqueName();
        Snapshot resolved = new Snapshot(snapshot.metadata, snapshot.contents.bytes, saved.games.get(name).version + 1);
        saved.games.put(name, resolved);
        return open(client, name, false);
    }
}
