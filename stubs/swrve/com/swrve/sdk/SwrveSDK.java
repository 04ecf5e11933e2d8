// Stand-in (stubs/swrve) for Swrve's analytics SDK, which is not served: see the class comment.
package com.swrve.sdk;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Swrve's analytics SDK (com.swrve.sdk.SwrveSDK), which is not served here. It has only
 * the members the app calls, sends nothing anywhere and keeps nothing; each call is written to the log.
 */
public class SwrveSDK {

    private static final String TAG = "SwrveSDK";

    public static void event(String name) {
        Log.d(TAG, "event " + name);
    }

    public static void event(String name, Map<String, String> payload) {
        Log.d(TAG, "event " + name + " " + payload);
    }

    public static void userUpdate(Map<String, String> attributes) {
        Log.d(TAG, "userUpdate " + attributes);
    }
}
