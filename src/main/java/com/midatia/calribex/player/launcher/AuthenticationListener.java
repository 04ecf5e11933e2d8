package com.midatia.calribex.player.launcher;

/**
 * Receives the outcome of a page shown by WebViewContainer, AuthenticationWebView or
 * RegistrationWebView.
 */
public interface AuthenticationListener {

    /**
     * @param result the raw JSON text of the page that ended the flow
     */
    void onAuthorizationComplete(String result);

    /**
     * @param status an HTTP status, a portal status code, or 8 for a web view or connection error
     */
    void onFailedAuthorization(int status);

    void onRegistrationComplete();
}
