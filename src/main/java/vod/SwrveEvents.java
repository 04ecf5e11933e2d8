/*
 * Static helpers that send named events to the Swrve SDK, with or without a string payload. Any
 * exception the SDK throws is swallowed and never reaches the caller.
 */
package vod;

import com.swrve.sdk.SwrveSDK;

import java.util.HashMap;

public class SwrveEvents {

    public static void sendSwrveEvent(String eventName) {
        try {
            SwrveSDK.event(eventName);
        } catch (Exception ignored) {

        }
    }

    public static void sendSwrveEventWithPayload(String eventName, HashMap<String, String> payload) {
        try {
            SwrveSDK.event(eventName, payload);
        } catch (Exception ignored) {

        }
    }
}
