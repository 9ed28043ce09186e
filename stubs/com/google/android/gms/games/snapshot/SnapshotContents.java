/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {
    byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }
}
