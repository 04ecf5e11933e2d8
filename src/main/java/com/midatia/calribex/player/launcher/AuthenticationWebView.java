/*
 * Runs a login flow inside a WebView, checking each URL with an HTTP HEAD request on a background
 * thread before deciding how to treat it. The first URL is handled by startAuthentication. Later
 * navigations go through AuthenticationWebViewClient, which hands non-HTML answers to getCode.
 * HTML pages are loaded into the WebView; non-HTML responses are fetched through the application's
 * Volley queue and parsed as JSON. Unaccepted HTTP statuses, failed connections and WebView
 * timeouts go to onFailedAuthorization, while a JSON result from getCode goes to
 * onAuthorizationComplete. One shared ProgressDialog is created and dismissed only on the UI
 * thread via showLoading and hideLoading. The constructor has to run before any page is loaded,
 * because it enables JavaScript and installs the client.
 */
package com.midatia.calribex.player.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationWebView {
    private final static String TAG = AuthenticationWebView.class.getSimpleName();
    /**
     * Used to post every UI change and listener callback from background threads onto the UI
     * thread. showLoading and hideLoading skip their work when it is null.
     */
    Activity activity;
    /**
     * Optional; it stays null when the constructor receives null, which is why startAuthentication
     * checks it before making it visible.
     */
    FrameLayout dismissLayout;
    /**
     * Code passed to onFailedAuthorization when a probe or request fails without an HTTP status or
     * the WebView reports ERROR_TIMEOUT.
     */
    private final static int ERROR_CODE = 8;
    private final AuthenticationListener mListener;
    private final Context mCtx;
    private final String mRedirectUri;
    /**
     * At most one dialog exists at a time. showLoading creates it lazily, and hideLoading sets the
     * field back to null after dismissing it so that the next showLoading builds a fresh one.
     */
    ProgressDialog progressDialog;
    private WebView mWebView;
    /**
     * Refreshed in onPageFinished with the cookie string the WebView holds for the page that just
     * finished.
     */
    String cookie;

    /**
     * Stores its collaborators, enables JavaScript for the login pages, and installs the client,
     * so that navigations inside the page are probed rather than loaded unchecked.
     */
    public AuthenticationWebView(Context context, WebView webView, AuthenticationListener listener,
                       Activity activity, FrameLayout layout) {
        mRedirectUri = context.getString(R.string.auth_redirect_uri);
        mCtx = context;
        mWebView = webView;
        mListener = listener;
        this.activity = activity;
        if (layout != null) {
            dismissLayout = layout;
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new AuthenticationWebViewClient());
    }
    /**
     * The annotation lets page script call this method when the object is exposed with
     * addJavascriptInterface. The loading dialog and the WebView are made visible first, and then
     * the URL is probed in the background.
     */
    @JavascriptInterface
    public final void startAuthentication(final String url) {
        showLoading();
        if (dismissLayout != null) {
            dismissLayout.setVisibility(View.VISIBLE);
        }
        mWebView.setVisibility(View.VISIBLE);
        // Runs on THREAD_POOL_EXECUTOR rather than the default serial executor, so this probe is
        // not queued behind other AsyncTasks.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // HEAD request decides whether the URL is a web page or an API response
                    HttpURLConnection huc = (HttpURLConnection) new URL(url).openConnection();
                    huc.setRequestMethod("HEAD");
                    huc.connect();
                    final String type=huc.getContentType();
                    final int responseCode = huc.getResponseCode();
                    // Only 200, 302 and 304 are accepted. Any other status, for example 401, hides
                    // the WebView and passes that number, here 401, to onFailedAuthorization on
                    // the UI thread.
                    if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.setVisibility(View.GONE);
                                mListener.onFailedAuthorization(responseCode);
                            }
                        });
                    }else if(type!=null &&  !type.contains("text/html")){
                        // For a non-HTML response, the body's "status" field is reported as the
                        // failure code; a failed request reports its HTTP status, or ERROR_CODE
                        // without one. If the body is not JSON, nothing is reported and the
                        // WebView stays hidden.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.setVisibility(View.GONE);
                            }
                        });
                        StringRequest stringRequest = new StringRequest(url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String res) {
                                        try {
                                            JSONObject json = new JSONObject(res);
                                            mListener.onFailedAuthorization(json.getInt("status"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideLoading();
                                mListener.onFailedAuthorization(error.networkResponse != null ? error.networkResponse.statusCode : ERROR_CODE);
                            }
                        });
                        // A 30-second first timeout with up to 3 retries; with a backoff
                        // multiplier of 1, Volley doubles the timeout on each retry, giving 30,
                        // 60, 120 and 240 seconds.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
                        DemoApplication.getInstance().addToRequestQueue(stringRequest);
                    }
                    else{
                        // History and cache are cleared before the load so that pages from an
                        // earlier attempt cannot be reached through back navigation or served from
                        // the cache.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.clearHistory();
                                mWebView.clearCache(true);
                                mWebView.loadUrl(url);
                            }
                        });

                    }
                } catch (MalformedURLException e) {
                    // A bad URL or a failed connection hides the loading dialog and reports
                    // ERROR_CODE.
                    hideLoading();
                    activity.runOnUiThread(() -> mListener.onFailedAuthorization(ERROR_CODE));
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    hideLoading();
                    activity.runOnUiThread(() -> mListener.onFailedAuthorization(ERROR_CODE));
                    e.printStackTrace();
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the authorization result. A JSON body goes to onAuthorizationComplete. If the body is
     * not JSON, the URL is loaded into the WebView instead and a new client is installed. A failed
     * request reports its HTTP status, or ERROR_CODE without one, to onFailedAuthorization.
     */
    private  void getCode(final String url){
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        try {
                            // The parse only checks that the body is JSON; the parsed object is
                            // discarded, and the raw string is what gets passed on.
                            JSONObject json = new JSONObject(res);
                        } catch (JSONException e) {
                            mWebView.loadUrl(url);
                            // A fresh client is installed with the fallback load, so later
                            // navigations from that page are probed again.
                            mWebView.setWebViewClient(new AuthenticationWebViewClient());
                            return;
                        }
                        mListener.onAuthorizationComplete(res);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListener.onFailedAuthorization(error.networkResponse != null ? error.networkResponse.statusCode : ERROR_CODE);
            }
        }) {
            // Only delegates, so responses are decoded exactly as a plain StringRequest would
            // decode them.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        // Same timeout schedule as the request in startAuthentication: 30, 60, 120 and 240 seconds
        // across the first try and three retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
        DemoApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Intercepts navigations started by the page and probes each target before deciding between
     * showing a page, fetching the result, or reporting a failure.
     */
    private class AuthenticationWebViewClient extends WebViewClient {

        /**
         * The URL is loaded at once, while the probe runs in parallel and later decides whether to
         * fetch the result with getCode, reload the page, or report a failure. Returning false
         * also lets the WebView go on with the navigation itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.loadUrl(url);
            // Read on the UI thread before the task starts. HttpURLConnection does not use the
            // WebView's cookie store, so the session cookie has to be copied onto the HEAD request
            // by hand.
            final String urlCookie = CookieManager.getInstance().getCookie(url);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // HEAD request decides whether the URL is a web page or the authorization result
                        HttpURLConnection huc = (HttpURLConnection) new URL(url).openConnection();
                        huc.setRequestMethod("HEAD");
                        if (urlCookie != null) {
                            huc.setRequestProperty("Cookie", urlCookie);
                        }
                        huc.connect();
                        final String type=huc.getContentType();
                        final int responseCode = huc.getResponseCode();
                        if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.setVisibility(View.GONE);
                                    mListener.onFailedAuthorization(responseCode);
                                }
                            });
                        }else if(type!=null &&  !type.contains("text/html")){
                            // A non-HTML answer is treated as the authorization result, so the
                            // loader is hidden and the body is fetched with getCode, which is
                            // started from this background thread.
                            hideLoading();
                            getCode(url);
                        }
                        else{
                            // For HTML the page is loaded again on the UI thread, and the loader
                            // is shown until the page callbacks hide it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(url);
                                    showLoading();
                                }
                            });

                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onFailedAuthorization(ERROR_CODE);
                            }
                        });
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            return false;
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Captures the cookies for the finished page; the probes in shouldOverrideUrlLoading
            // read the cookie store directly rather than this field.
            cookie = CookieManager.getInstance().getCookie(url);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                hideLoading();
            }
            hideLoading();
        }

        /**
         * On Android 6.0 and later this fires once the new page becomes visible, often before
         * onPageFinished, so the loader disappears as early as possible.
         */
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            hideLoading();
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            // Calling this repeatedly does not stack dialogs, because showLoading only builds one
            // while progressDialog is null.
            showLoading();

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only ERROR_TIMEOUT is reported to the listener. All other load errors get the default
            // handling only.
            if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                mListener.onFailedAuthorization(ERROR_CODE);
            }
        }

        /**
         * The WebResourceError overload, used from Android 6.0 on, applies the same rule: only
         * ERROR_TIMEOUT reaches the listener.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (error.getErrorCode() == WebViewClient.ERROR_TIMEOUT) {
                mListener.onFailedAuthorization(ERROR_CODE);
            }
        }
    }
    /**
     * All work is posted to the UI thread, so the method can be called from background tasks. When
     * the activity is finishing, the dialog is created but not shown. Cancelling it with the back
     * key, the only way to cancel since outside touches are ignored, forwards to
     * activity.onBackPressed.
     */
    private void showLoading() {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(mCtx);
                        progressDialog.setMessage("Loading...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        if (!activity.isFinishing()) {
                            progressDialog.show();
                        }
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                activity.onBackPressed();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Clears the field only when the dialog is showing, so a dialog that was created but never
     * shown keeps progressDialog non-null. Any exception thrown by dismiss is ignored.
     */
    private void hideLoading() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

}
