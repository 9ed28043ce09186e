/* Stand-in for the Tapjoy SDK (offerwall and virtual currency), kept in memory: see README. */
package com.tapjoy;

public class TJActionRequest {
}
