/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.common.api;

import android.os.Looper;

/**
 * The stand-in answers at once: await() returns the result, a callback gets it when set. As in
 * Play services, await() refuses the main thread.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("await must not be called on the UI thread");
        }
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
