/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
