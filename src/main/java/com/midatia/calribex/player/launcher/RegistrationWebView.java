/*
 * Runs a registration flow in a WebView by probing each URL itself before deciding how to show it.
 * startAuthentication and the private WebViewClient each issue a GET on a background AsyncTask,
 * then branch on the HTTP status and Content-Type. HTML is loaded into the WebView. A JSON body
 * carrying status and data.method either loads another URL, ends the flow or opens the URL outside
 * the WebView. Results reach the AuthenticationListener on the activity's UI thread, one
 * ProgressDialog shared by showLoading and hideLoading tracks activity, and getCode re-requests a
 * URL through Volley after an accepted non-HTML navigation.
 */
package com.midatia.calribex.player.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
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
import com.google.androidbrowserhelper.trusted.TwaLauncher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationWebView {
    private static final String TAG = RegistrationWebView.class.getSimpleName();
    Activity activity;
    FrameLayout dismissLayout;
    /**
     * Cookie string the CookieManager held for the URL of the most recently finished page; written
     * only by onPageFinished.
     */
    String cookie;
    private final String mRedirectUri;
    private final AuthenticationListener mListener;
    private final WebView mWebView;
    /**
     * Status handed to onFailedAuthorization in place of an HTTP code when the connection throws
     * an IOException or the WebView reports a timeout.
     */
    private static final int ERROR_CODE = 8;
    private final Context mCtx;
    /**
     * Shared by showLoading and hideLoading: null means no dialog exists, so showLoading builds a
     * fresh one, and hideLoading sets it back to null after dismissing.
     */
    ProgressDialog progressDialog;


    /**
     * Installs AuthenticationWebViewClient so every link the page follows goes through the probing
     * logic below; dismissLayout may be null, in which case startAuthentication just skips showing
     * it.
     */
    public RegistrationWebView(Context context,
                               WebView webView,
                               AuthenticationListener listener,
                               Activity activity,
                               FrameLayout dismissLayout) {
        mRedirectUri = context.getString(R.string.auth_redirect_uri);
        mCtx        = context;
        mWebView    = webView;
        mListener   = listener;
        this.activity = activity;
        if (dismissLayout != null)
        {
            this.dismissLayout = dismissLayout;
        }
        mWebView.setWebViewClient(new AuthenticationWebViewClient());
    }

    /**
     * Exposed to page JavaScript, so it can be called off the UI thread; every view change and
     * listener call it makes is posted through activity.runOnUiThread, which requires a non-null
     * activity.
     */
    @JavascriptInterface
    public final void startAuthentication(final String uri){

        showLoading();

        if (dismissLayout != null)
            dismissLayout.setVisibility(View.VISIBLE);

        mWebView.setVisibility(View.VISIBLE);

        Log.e("mwebview_uri",uri);

        // Runs on the shared thread pool instead of AsyncTask's serial executor, so it does not
        // wait behind other tasks; the network call cannot run on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                try {

                    URL url = new URL(uri);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("GET");

                    conn.connect();
                    // Only 200, 302 and 304 count as success; any other status is forwarded as the
                    // failure code, e.g. a 404 reaches onFailedAuthorization(404).
                    String contentType  = conn.getContentType();
                    int statusCode = conn.getResponseCode();



                    if (statusCode == HttpURLConnection.HTTP_OK
                            || statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {


                        // A missing Content-Type is treated like HTML: the WebView loads the same
                        // URL itself after wiping history and cache, so earlier steps leave no
                        // back stack or cached copies.
                        if (contentType == null
                                || contentType.contains("text/html") ){

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.clearHistory();
                                    mWebView.clearCache(true);
                                    mWebView.loadUrl(uri);
                                }
                            });

                            return null;
                        }else if(contentType.contains("application/json")){

                            Log.e(TAG, "doInBackground: "+contentType );

                            // Collects the whole JSON body line by line, rejoined with newlines;
                            // an empty body ends the task without any callback.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuilder sb = new StringBuilder();
                            String line = null;

                            // Read Server Response
                            while((line = reader.readLine()) != null)
                            {
                                // Append server response in string
                                sb.append(line + "\n");
                            }

                            reader.close();

                            if (sb.length() == 0)
                            {
                                return null;
                            }

                            try {
                                Log.e(TAG, "doInBackground: JSON-Response : "+ sb.toString());
                                JSONObject json = new JSONObject(sb.toString());
                                // A non-zero status ends the flow with that number as the failure
                                // code, e.g. {"status":3} gives onFailedAuthorization(3); only
                                // status 0 goes on to read data.method.
                                int status = json.getInt("status");

                                if (status!=0) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onFailedAuthorization(status);
                                        }
                                    });

                                    return null;
                                }

                                JSONObject dataObj = json.getJSONObject("data");
                                int method = dataObj.getInt("method");
                                // Method 1 loads data.url in the WebView after clearing history
                                // and cache, 0 reports registration complete and hides the
                                // WebView, 2 hides it and opens data.url through TwaLauncher;
                                // other values do nothing.
                                switch (method){
                                    case 1 :

                                        final String redirectUrl = dataObj.getString("url");

                                        Log.e(TAG, "doInBackground: 1-1 "+ redirectUrl );

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mWebView.clearHistory();
                                                mWebView.clearCache(true);
                                                mWebView.loadUrl(redirectUrl);
                                            }
                                        });

                                        break;

                                    case 0 :

                                        activity.runOnUiThread(() -> mListener.onRegistrationComplete());
                                        Log.e(TAG, "doInBackground: 1-0");
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mWebView.setVisibility(View.GONE);
                                            }
                                        });
                                        break;

                                    case 2 :

                                        Log.e(TAG, "doInBackground: 1-2");

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mWebView.setVisibility(View.GONE);

                                            }
                                        });

                                        if (mCtx != null) {
                                            // The url key is read only when a context exists; if
                                            // it is missing, getString throws JSONException, which
                                            // is caught below.
                                            String launchUrl = dataObj.getString("url");

                                            TwaLauncher twaLauncher = new TwaLauncher(mCtx);
                                            twaLauncher.launch(Uri.parse(launchUrl));
                                        }

                                        break;

                                    default: break;
                                }

                            } catch (JSONException e) {
                                // Malformed JSON or a missing status, data, method or url key ends
                                // up here and produces no listener callback.
                                e.printStackTrace();
                            }
                        }


                    }else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onFailedAuthorization(statusCode);
                            }
                        });

                    }


                } catch (MalformedURLException e) {
                    // A malformed URL or a protocol error is only printed, with no listener
                    // callback.
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // I/O failures such as an unreachable host hide the dialog and report
                    // ERROR_CODE.
                    hideLoading();
                    activity.runOnUiThread(() -> mListener.onFailedAuthorization(ERROR_CODE));
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Intercepts every navigation the page starts and runs the same probe as startAuthentication,
     * with the WebView's cookies attached; its page lifecycle callbacks also drive the loading
     * dialog.
     */
    private class AuthenticationWebViewClient extends WebViewClient {
        /**
         * Returns true at once so the WebView does not navigate by itself; the task below decides
         * asynchronously and may load the URL into the WebView later.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String uri) {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    try {

                        URL url = new URL(uri);
                        Log.e("mwebview_uri",uri);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setRequestMethod("GET");
                        // Copies the WebView's cookies for this URL onto the probe request so the
                        // server sees the same session the page has.
                        String requestCookie = CookieManager.getInstance().getCookie(uri);
                        if (requestCookie != null) {
                            conn.setRequestProperty("Cookie", requestCookie);
                        }

                        conn.connect();

                        final String contentType   = conn.getContentType();
                        final int    responseCode  = conn.getResponseCode();

                        // Unlike startAuthentication, a failing status returns here, so getCode is
                        // never reached for it.
                        if (responseCode != HttpURLConnection.HTTP_OK
                                && responseCode != HttpURLConnection.HTTP_MOVED_TEMP
                                && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onFailedAuthorization(responseCode);
                                }
                            });

                            return null;
                        }

                        // HTML or an unknown type makes the WebView load the URL and shows the
                        // dialog until a page callback hides it; returning here also skips
                        // getCode.
                        if (contentType == null
                                || contentType.contains("text/html")){

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    view.loadUrl(uri);
                                    showLoading();
                                }
                            });

                            return null;
                        }

                        // Matches the startAuthentication switch, except that method 2 opens
                        // data.url with an ACTION_VIEW intent instead of TwaLauncher, and an empty
                        // body goes to the JSON parser rather than returning early.
                        if (contentType.contains("application/json")) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuilder sb = new StringBuilder();
                            String line = null;

                            // Read Server Response
                            while((line = reader.readLine()) != null)
                            {
                                // Append server response in string
                                sb.append(line + "\n");
                            }

                            reader.close();

                            try {
                                JSONObject json = new JSONObject(sb.toString());
                                int status = json.getInt("status");

                                if (status!=0) {

                                    activity.runOnUiThread(() -> mListener.onFailedAuthorization(status));
                                } else {

                                    JSONObject dataObj = json.getJSONObject("data");
                                    int method = dataObj.getInt("method");
                                    switch (method){
                                        case 1 :

                                            final String redirectUrl = dataObj.getString("url");
                                            Log.e(TAG, "doInBackground: 2-1");
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mWebView.clearHistory();
                                                    mWebView.clearCache(true);
                                                    mWebView.loadUrl(redirectUrl);
                                                }
                                            });

                                            break;

                                        case 0 :

                                            activity.runOnUiThread(() -> mListener.onRegistrationComplete());
                                            Log.e(TAG, "doInBackground: 2-0");

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mWebView.setVisibility(View.GONE);
                                                }
                                            });

                                            break;

                                        case 2 :

                                            Log.e(TAG, "doInBackground: 2-2");
                                            if (mCtx != null) {
                                                String viewUrl = dataObj.getString("url");

                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(viewUrl));
                                                mCtx.startActivity(intent);

                                            }

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mWebView.setVisibility(View.GONE);

                                                }
                                            });

                                            break;

                                        default: break;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached after every accepted non-HTML response, JSON or not and whatever
                        // the switch did: the dialog is hidden and the same URL is requested again
                        // through Volley.
                        hideLoading();
                        getCode(uri);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        // Here an I/O failure reports ERROR_CODE without hiding the dialog.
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

            return true;
        }


        @Override
        public void onLoadResource(WebView view, final String url) {
            super.onLoadResource(view,url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Keeps the cookies for the finished page's URL in the cookie field.
            cookie = CookieManager.getInstance().getCookie(url);

            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
                hideLoading();
            }

            hideLoading();
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            // Hides the dialog as soon as the new page is first drawn, which comes before
            // onPageFinished; this callback exists from API 23.
            hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start, including loads triggered by the probes, requests the dialog
            // again; showLoading does nothing while one already exists.
            showLoading();
        }

        /**
         * Older error callback: only ERROR_TIMEOUT is reported, as ERROR_CODE, and other errors
         * trigger no listener call.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if(errorCode==WebViewClient.ERROR_TIMEOUT){
                mListener.onFailedAuthorization(ERROR_CODE);
            }

        }

        /**
         * Request-based variant used from API 23 with the same timeout-only rule; WebViewClient
         * callbacks run on the UI thread, so the listener is called directly.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if(error.getErrorCode()==WebViewClient.ERROR_TIMEOUT){
                mListener.onFailedAuthorization(ERROR_CODE);
            }
        }
    }



    /**
     * Sends a Volley GET for the URL, whose response Volley delivers on the main thread. A body
     * that does not parse as JSON is loaded into the WebView and a fresh
     * AuthenticationWebViewClient is installed; a parseable body goes unchanged to
     * onAuthorizationComplete.
     */
    private void getCode(final String url){

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json  = new JSONObject(response);
                } catch (JSONException e) {

                    mWebView.loadUrl(url);
                    mWebView.setWebViewClient(new AuthenticationWebViewClient());
                    return;
                }

                mListener.onAuthorizationComplete(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };

        // Volley's DefaultRetryPolicy adds current timeout times the multiplier on each retry, so
        // a multiplier of 1.0 doubles it: 30 s, then 60 s, 120 s and 240 s across the attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(

                30000,
                3, // max three retries
                1.0f));

        // Adding our request to request queue
        DemoApplication.getInstance().
                addToRequestQueue(stringRequest);
    }

    /**
     * Builds and shows a dialog only when none exists, so repeated calls do nothing. Touching
     * outside does not cancel it; a cancel such as the back key forwards to
     * activity.onBackPressed. Nothing happens without an activity, and the dialog is not shown
     * while the activity is finishing.
     */
    private void showLoading() {

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(mCtx);
                        progressDialog.setMessage("Loading..." );
                        progressDialog.setCanceledOnTouchOutside(false);
                        if (!activity.isFinishing())
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.show();
                                }
                            });
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (!activity.isFinishing())
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.onBackPressed();
                                        }
                                    });
                            }
                        });
                    }
               }
            });
        }

    }

    /**
     * Dismisses the dialog on the UI thread only when it is showing and then forgets it, so the
     * next showLoading builds a new one; any exception from dismiss is swallowed.
     */
    private void hideLoading() {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null
                                && progressDialog.isShowing()) {

                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
    }

}
