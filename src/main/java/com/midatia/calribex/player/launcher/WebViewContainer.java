/*
 * Routes WebView navigation through a background content-type probe before anything is displayed.
 * Each link the page follows, or a checkAndLoad call from page script, starts a new
 * URLContentTypeChecker thread, which requests the URL and picks a branch. HTML is loaded into the
 * WebView through directLoad, JSON is fetched again with Volley and passed to the
 * AuthenticationListener, and a failing status hides the WebView and reports the code. The
 * container listener hears load begin and end from both the probe thread and the WebView page
 * callbacks, each posted to the activity's UI thread.
 */
package com.midatia.calribex.player.launcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewContainer {

    // status passed to onFailedAuthorization when a request gets no HTTP answer
    private final static int ERROR_CODE = 8;
    private AuthenticationListener mListener;
    WebViewClientImpl webViewClient;
    private WebView webView;
    private boolean shouldDirectLoad = true;
    private Activity activity = null;
    URLContentTypeChecker urlContentTypeChecker = null;
    private WebViewContainerListener webViewContainerListener;
    private FrameLayout mDismissLayout;

    // constructor
    public WebViewContainer(   Activity activity
                ,WebView webView
                ,AuthenticationListener mAuthListener
                ,WebViewContainerListener webViewContainerListener,
                FrameLayout dismissLayout)
    {
        // Enables JavaScript and clears history and cache so each container starts from an empty
        // WebView state; dismissLayout must be non-null because directLoad shows it
        // unconditionally.
        this.activity = activity;
        webViewClient = new WebViewClientImpl();
        this.webView = webView;
        this.mListener = mAuthListener;
        this.mDismissLayout = dismissLayout;
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        urlContentTypeChecker = new URLContentTypeChecker();
        this.webViewContainerListener = webViewContainerListener;
        webView.clearHistory();
        webView.clearCache(true);

    }// end of constructor

    /**
     * Shows the WebView and the dismiss layout, then loads the URL on the UI thread, so the probe
     * thread can call it safely.
     */
    public void directLoad(final String url)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                webView.setVisibility(View.VISIBLE);
                mDismissLayout.setVisibility(View.VISIBLE);

                shouldDirectLoad = true;
                webView.loadUrl(url);

            }
        });

    }// end of directLoad method

    /**
     * Creates a new checker for each call because a Thread can be started only once; the field
     * keeps only the newest checker, while earlier ones still run to the end.
     */
    @JavascriptInterface
    public void checkAndLoad(String url){

        activity.runOnUiThread(() -> {

        });

        shouldDirectLoad = false;

        urlContentTypeChecker = new URLContentTypeChecker();

        urlContentTypeChecker.checkUrl(url);

    }// end of checkAndLoad method

    private void getCode(final String url) {
        activity.runOnUiThread(() -> {

        });
        // The body reaches onAuthorizationComplete whether or not it parses as JSON; on error, the
        // HTTP status is reported when Volley received a response, otherwise ERROR_CODE.
        StringRequest stringRequest = new StringRequest(url, response -> {

            Log.e("URL", url);

            try {
                JSONObject json  = new JSONObject(response);
            } catch (JSONException e) {

            }

            mListener.onAuthorizationComplete(response);
        }, error -> {

            mListener.onFailedAuthorization(error.networkResponse != null ? error.networkResponse.statusCode : ERROR_CODE);
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(

                30000,
                3, // max three retries
                1.0f));

        // Adding our request to request queue
        DemoApplication.getInstance().
                addToRequestQueue(stringRequest);
    }// end of getCode method

    public class WebViewClientImpl extends WebViewClient {


        /**
         * Returning true stops the WebView from navigating by itself; the probe then decides
         * whether and how the URL is shown.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            checkAndLoad(url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            startLoadingUrl();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            endLoadingUrl();
        }
    }// end of WebViewClientImpl class

    private void endLoadingUrl() {
        activity.runOnUiThread(() -> webViewContainerListener.onUrlLoadEnd());
    }

    private void startLoadingUrl() {
        activity.runOnUiThread(() -> webViewContainerListener.onUrlLoadBegin());
    }

    /**
     * One-shot probe thread: checkUrl stores the URL and starts the thread, so an instance cannot
     * be reused.
     */
    class URLContentTypeChecker extends Thread {

        private String url = null;

        public void checkUrl(String url) throws IllegalStateException {

            this.url = url;
            this.start();
        }

        @Override
        public void run() {

            startLoadingUrl();

            HttpURLConnection connection = null;

            if (url != null) {

                try {

                    connection = (HttpURLConnection) (new URL(url).openConnection());

                    // Defaults to text/html when the header is missing, and the header is
                    // lowercased, so a type such as Application/JSON still takes the JSON branch.
                    String contentType = "text/html";

                    if (connection.getContentType() != null) {

                        contentType = connection.getContentType().toLowerCase();
                    }

                    final int responseCode = connection.getResponseCode();
                    Log.e("responseCode"," "+responseCode);

                    // Only 200, 302 and 304 pass; e.g. a 403 hides the WebView and reports 403.
                    // Types that are neither HTML nor JSON are only logged.
                    if (responseCode != HttpURLConnection.HTTP_OK
                            && responseCode != HttpURLConnection.HTTP_MOVED_TEMP
                            && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {

                        WebViewContainer.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.setVisibility(View.GONE);
                                mListener.onFailedAuthorization(responseCode);
                            }
                        });
                    }
                    else if (contentType.contains("text/html")) {

                        Log.e("contentType 1"," "+contentType);
                        Log.e("contentType-URL"," "+url);
                        directLoad(url);
                    }
                    else if (contentType.contains("application/json")) {

                        Log.e("contentType"," "+contentType);
                        getCode(url);
                    }
                    else{
                        Log.e("contentType"," "+contentType);
                    }

                } catch (Exception exception) {

                    // Any exception, such as a malformed URL or a network failure, reports
                    // ERROR_CODE; the finally block disconnects in every case.
                    Log.e("Exception : ",""+exception);
                    WebViewContainer.this.activity.runOnUiThread(() -> mListener.onFailedAuthorization(ERROR_CODE));
                } finally {

                    if (connection != null) {

                        connection.disconnect();
                        connection = null;
                    }
                }
            }

            // Signals load end even when url was null or the probe failed, pairing with the begin
            // signal at the top of run; for JSON, this fires before the Volley response arrives.
            endLoadingUrl();
        }
    }

    interface WebViewContainerListener
    {
        public void onUrlLoadBegin();
        public void onUrlLoadEnd();
    }

}// end of WebViewContainer class
