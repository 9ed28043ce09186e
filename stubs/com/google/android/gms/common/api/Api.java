/* Stand-in for Google Play services (Play Games), kept in memory: see README. */
package com.google.android.gms.common.api;

/** An API that a client is built with. */
public final class Api {
}
