/* Stand-in for Google Play services (AppState, the older cloud save), kept in memory: see README. */
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/** The player's state slots by key. */
public final class AppStateManager {
    public static final Api API = new Api();
    static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

    public static final class StateLoadedResult extends Result {
        private final byte[] localData;

        StateLoadedResult(Status status, byte[] localData) {
            super(status);
            this.localData = localData;
        }

        public byte[] getLocalData() {
            return localData;
        }
    }

    public static final class StateResult extends Result {
        private final StateLoadedResult loadedResult;

        StateResult(StateLoadedResult loadedResult) {
            super(loadedResult.getStatus());
            this.loadedResult = loadedResult;
        }

        public StateLoadedResult getLoadedResult() {
            return loadedResult;
        }
    }

    public static final class StateDeletedResult extends Result {
        StateDeletedResult(Status status) {
            super(status);
        }
    }

    private static Map<Integer, byte[]> slots(GoogleApiClient client) {
        return client.data(API, HashMap::new);
    }

    public static PendingResult<StateResult> load(GoogleApiClient client, int stateKey) {
        byte[] data = slots(client).get(stateKey);
        Status status = data == null
                ? new Status(STATUS_STATE_KEY_NOT_FOUND, "State key not found")
                : new Status(CommonStatusCodes.SUCCESS, null);
        return new PendingResult<>(new StateResult(new StateLoadedResult(status, data)));
    }

    /**
     * The store takes a copy of the data, and the answer is a fresh load. This stub never gives
     * the conflict result that an AppState update can come back with.
     */
    public static PendingResult<StateResult> updateImmediate(GoogleApiClient client, int stateKey, byte[] data) {
        slots(client).put(stateKey, data.clone());
        return load(client, stateKey);
    }

    public static PendingResult<StateDeletedResult> delete(GoogleApiClient client, int stateKey) {
        slots(client).remove(stateKey);
        return new PendingResult<>(new StateDeletedResult(new Status(CommonStatusCodes.SUCCESS, null)));
    }
}
