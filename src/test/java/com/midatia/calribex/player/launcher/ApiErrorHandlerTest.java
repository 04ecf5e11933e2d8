/*
 * Checks the portal error table: each error code handed to ApiErrorHandler.onErrorOccured must
 * come back through its callback as a title, a message and an action. Expected rows are built from
 * the same string resources, so the test follows the app's texts rather than fixed wording.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testing.AppTestRunner;

/** The portal error table: each code's title, message and the action the screen then takes. */
@RunWith(AppTestRunner.class)
public class ApiErrorHandlerTest {

    private static String map(int code, RefreshTokenApi.RefreshTokenApiListener listener) {
        // A one-slot array lets the lambda write the result; "none" is what returns if the handler
        // never calls back.
        String[] out = {"none"};
        Context ctx = RuntimeEnvironment.getApplication();
        ApiErrorHandler.onErrorOccured(ctx, code, listener,
                (title, msg, action) -> out[0] = title + " | " + msg + " | " + action);
        return out[0];
    }

    private static String row(int title, int message, PortalApiActionOnError action) {
        Context ctx = RuntimeEnvironment.getApplication();
        return ctx.getString(title) + " | " + ctx.getString(message) + " | " + action;
    }

    @Test
    public void codesMapToTitleMessageAndAction() {
        // 503 takes the HTTP 400–599 message, 44 falls to the catch-all message, and 14 and 19 are
        // the two codes that clear the cache and exit.
        int failure = R.string.error_midatia_failure_title;
        assertEquals(row(failure, R.string.error_midatia_portal_http_400_599, PortalApiActionOnError.RETURN_TO_LOGIN), map(503, null));
        assertEquals(row(failure, R.string.error_midatia_portal_11, PortalApiActionOnError.RETURN_TO_LOGIN), map(11, null));
        assertEquals(row(failure, R.string.error_midatia_portal_14, PortalApiActionOnError.CLEAR_CACHE_EXIT_APP), map(14, null));
        assertEquals(row(failure, R.string.error_midatia_portal_19, PortalApiActionOnError.CLEAR_CACHE_EXIT_APP), map(19, null));
        assertEquals(row(R.string.error_title_midatia_switch_player, R.string.error_midatia_portal_53, PortalApiActionOnError.RETURN_TO_LOGIN), map(53, null));
        assertEquals(row(R.string.error_outdated_player_title, R.string.error_midatia_portal_56, PortalApiActionOnError.EXIT_APP), map(56, null));
        assertEquals(row(failure, R.string.error_midatia_portal_other, PortalApiActionOnError.RETURN_TO_LOGIN), map(44, null));
    }
}
