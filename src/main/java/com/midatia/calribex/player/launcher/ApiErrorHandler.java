/*
 * Turns a numeric portal API error code into a localized title, a localized message and a
 * follow-up action, and hands the three to an ApiErrorHandlerListener. onErrorOccured first treats
 * every code from 400 to 599 as one HTTP failure case, then picks a string and action per code
 * through a switch, and sends anything unmatched to a generic message. Codes 11 and 19 are the
 * exception: when a RefreshTokenApi listener is supplied they start a token refresh instead of
 * reporting an error. All reporting goes through showErrorDialog, which only forwards to the
 * listener and drops any exception it throws.
 */
package com.midatia.calribex.player.launcher;

import android.content.Context;

import org.calribex.mobile.MobileActivity;

/**
 * Stateless holder of static methods; nothing is kept between calls, so onErrorOccured can be
 * called repeatedly from any caller that has a Context.
 */
public class ApiErrorHandler {

    /**
     * Receives the resolved title and message strings and the action to take; the interface is
     * package-private, so only classes in this package can implement it. The handler never shows
     * UI itself, so how the error is displayed and how the action is carried out is entirely up to
     * the implementation.
     */
    interface ApiErrorHandlerListener {
        void onError(String title, String msg, PortalApiActionOnError action);
    }

    /**
     * Resolves exactly one outcome per call: either one onError call on errorListener or one
     * refresh request through RefreshTokenApi, never both. ctx is used only to read string
     * resources and is passed on to the refresh call. listener may be null, in which case codes 11
     * and 19 are reported like the other codes.
     */
    public static void onErrorOccured(final Context ctx, final int apiErrorCode, RefreshTokenApi.RefreshTokenApiListener listener, ApiErrorHandlerListener errorListener) {

        // The HTTP range is checked before the switch, so for example 404 or 503 gives the shared
        // http_400_599 message with RETURN_TO_LOGIN and never reaches the default branch. Values
        // such as 400 and 599 are included because both bounds are inclusive.
        if ((apiErrorCode >= 400) && (apiErrorCode <= 599)) {
            showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_http_400_599), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
            return;
        }

        // Action by code: 1–10, 17, 18, 20–39 and 50–55 return to login; 12–16 clear the cache and
        // exit; 56 exits. 11 and 19 depend on the refresh listener. Every case sends the same
        // failure title except 53 and 56.
        switch (apiErrorCode) {
            case 1: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_1), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 2: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_2), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 3: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_3), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 4: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_4), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 5: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_5), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 6: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_6), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 7: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_7), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 8: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_8), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 9: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_9), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 10: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_10), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            // On the refresh path errorListener is not called at all, so the caller learns the
            // outcome only through the RefreshTokenApi listener. With a null listener the code is
            // reported with the portal_11 message and RETURN_TO_LOGIN.
            case 11: {
                // refresh the token when a refresh listener is given, otherwise report the error
                if (listener == null) {
                    showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_11), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                } else {
                    RefreshTokenApi.refreshToken(ctx, MobileActivity.NETWORK, listener);
                }
                break;
            }
            case 12: {
                // Codes 12 through 16 are the only fixed cases that choose CLEAR_CACHE_EXIT_APP;
                // they differ from one another only in the message string.
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_12), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP, errorListener);
                break;
            }
            case 13: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_13), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP, errorListener);
                break;
            }
            case 14: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_14), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP, errorListener);
                break;
            }
            case 15: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_15), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP, errorListener);
                break;
            }
            case 16: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_16), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP, errorListener);
                break;
            }
            case 17: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_17), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 18: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_18), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            // Same refresh rule as code 11, but when no refresh listener is supplied the reported
            // action is CLEAR_CACHE_EXIT_APP rather than RETURN_TO_LOGIN.
            case 19: {
                // refresh the token when a refresh listener is given, otherwise report the error
                if (listener == null) {
                    showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_19), PortalApiActionOnError.CLEAR_CACHE_EXIT_APP, errorListener);
                } else {
                    RefreshTokenApi.refreshToken(ctx, MobileActivity.NETWORK, listener);
                }
                break;
            }
            case 20: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_20), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 21: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_21), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 22: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_22), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 23: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_23), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 24: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_24), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 25: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_25), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 26: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_26), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 27: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_27), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 28: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_28), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 29: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_29), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 30: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_30), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 31: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_31), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 32: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_32), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 33: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_33), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 34: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_34), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 35: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_35), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 36: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_36), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 37: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_37), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 38: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_38), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 39: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_39), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            // There are no cases for 40 to 49, so those codes land in the default branch with the
            // generic portal_other message.
            case 50: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_50), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 51: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_51), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 52: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_52), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            // Only case that uses the switch-player title instead of the failure title; its action
            // is still RETURN_TO_LOGIN.
            case 53: {
                showErrorDialog(ctx.getString(R.string.error_title_midatia_switch_player), ctx.getString(R.string.error_midatia_portal_53), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 54: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_54), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            case 55: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_55), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
            // Only case with EXIT_APP and with the outdated-player title. Because the HTTP range
            // check runs first, only the exact value 56 reaches this branch.
            case 56: {
                showErrorDialog(ctx.getString(R.string.error_outdated_player_title), ctx.getString(R.string.error_midatia_portal_56), PortalApiActionOnError.EXIT_APP, errorListener);
                break;
            }
            // Catches 0, negative codes, 40–49, 57–399 and anything from 600 up; each is reported
            // as a generic failure with RETURN_TO_LOGIN.
            default: {
                showErrorDialog(ctx.getString(R.string.error_midatia_failure_title), ctx.getString(R.string.error_midatia_portal_other), PortalApiActionOnError.RETURN_TO_LOGIN, errorListener);
                break;
            }
        }// end switch
    }

    /**
     * Does not build a dialog itself; it only forwards the three values to the listener. Any
     * exception, including the NullPointerException from a null listener or one thrown inside
     * onError, is caught and discarded. The caller therefore returns normally, and the error may
     * go unreported.
     */
    private static void showErrorDialog(final String title, final String message, final PortalApiActionOnError actionOnError, final ApiErrorHandlerListener listener) {
        try {
            listener.onError(title, message, actionOnError);
        } catch (Exception ex) {
        }
    }
}
