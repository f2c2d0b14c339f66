/*
 * Stand-in for the Mi ad tracker SDK (com.mi.adtracker). The ad SDK reports its start, requests,
 * fetched ads and shows to it on the "mi" channel; this stand-in reports nowhere.
 */
package com.mi.adtracker;

import android.content.Context;

public class MiAdTracker {
    public static void trackInit(Context context, String trackerId) {
    }

    public static void trackRequestAd() {
    }

    public static void trackShowAd() {
    }

    public static void trackFetchedAd() {
    }
}
