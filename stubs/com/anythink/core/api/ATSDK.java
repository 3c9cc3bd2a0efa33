// Stand-in for the TopOn ad SDK's entry point: it only remembers that init ran.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    private static final String TAG = "ATSDK";
    private static boolean initialized;

    public static void integrationChecking(Context context) {
        Log.v(TAG, "integrationChecking");
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.v(TAG, "setNetworkLogDebug " + debug);
    }

    public static void init(Context context, String appId, String appKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
