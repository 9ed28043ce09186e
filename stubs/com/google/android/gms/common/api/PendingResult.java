/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.common.api;

/** The stand-in answers at once: await() returns the result, a callback gets it when set. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
