/*
 * Runs a sign-in or trial page in a WebView and then sends the user either to the main screen or
 * to a payment page. The page starts at the intent's "trial_url" and is driven by
 * AuthenticationWebView, which reports back through the listener callbacks at the end. A status of
 * 0 there opens MobileActivity. The OAuthLoginTask → handleLogin → CheckPackagesTask →
 * handleCheckPackages chain exchanges a code for tokens, stores them in Global, and then asks the
 * server whether the subscriber must be sent to payment. handleLogin sets mMsisdn and mAccess, and
 * handleCheckPackages reads them, so it has to run after a successful login. Every failure ends in
 * a dialog that clears WebView cookies and closes the activity.
 */
package com.midatia.calribex.player.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.User;

public class PaymentActivity extends Activity implements AuthenticationListener {
    private WebView webView;
    private AuthenticationWebView mAuthWebView;
    /**
     * Set only on a successful login in handleLogin. They stay null until then, and
     * handleCheckPackages puts them into the payment query.
     */
    private String mMsisdn;
    private String mAccess;
    OAuthLoginTask mLoginTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // May be null when the extra is absent; it is passed on unchecked.
        String url = getIntent().getStringExtra("trial_url");

        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setSupportMultipleWindows(true);
        // This activity is passed in several roles, including as the AuthenticationListener whose
        // callbacks close this class.
        mAuthWebView = new AuthenticationWebView(this, webView, this, this, null);
        mAuthWebView.startAuthentication(url);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when there is none does the default handling
        // close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * A null result means the login request or its JSON parsing failed. Status 0 is success, -13
     * means the service is unavailable, and any other status gets the generic error.
     */
    private void handleLogin(JSONObject result) {
        if (result == null) {
            showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message));
            return;
        }

        try {
            if (result.getInt("status") == 0) {
                JSONObject data = result.getJSONObject("data");
                String user = data.getString("userGuid");
                mMsisdn = data.getString("msisdn");
                mAccess = data.getString("access_token");

                // A missing key in data throws JSONException and shows the generic error. Tokens
                // read before that key are not stored.
                String new_user = data.getString("new_user");
                Global.initialize(this);
                Global.setAuthentication(this, Global.AuthenticationType.OAuthv2, data.getString("access_token"), data.getString("refresh_token"));
                Global.saveProfile(this, new User(user, " "));

                // The value "1" marks a new user, who is sent to the trial page. Any other value
                // checks the subscriber's packages instead.
                if (new_user.equals("1")) {
                    String url = data.getString("trial_page");
                    String url2 = url.replace("%2B", "+");
                    String url3 = url2.replace("%2F", "/");
                    String url4 = url3.replace("%3A", ":");

                    // Opens a fresh instance of this activity on the trial URL and finishes this
                    // one, so Back does not return to the login page.
                    Intent intent = new Intent(PaymentActivity.this, PaymentActivity.class);
                    intent.putExtra("trial_url", url4);
                    startActivity(intent);
                    finish();
                } else {
                    CheckPackagesTask task = new CheckPackagesTask();
                    String[] params = new String[]{user};
                    // From Honeycomb on, the task is put on the thread pool, because plain
                    // execute() there runs tasks one after another.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                    } else {
                        task.execute(params);
                    }
                }
            } else if (result.getInt("status") == -13) {
                // The same string is used as both title and message.
                showErrorDialog(getString(R.string.error_service_unavailable), getString(R.string.error_service_unavailable));
            } else
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message));

        } catch (JSONException e) {
            showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message));
        }
    }

    /**
     * Only the confirm button clears cookies and finishes the activity. Because the dialog is
     * cancelable, Back just closes it and leaves the activity open.
     */
    private void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.error_dialog_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Syncs, then removes session cookies and then all cookies, with cookie
                        // acceptance off in between and turned back on afterwards. The next
                        // sign-in therefore starts with no earlier WebView session.
                        CookieSyncManager.getInstance().sync();
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeSessionCookie();
                        cookieManager.setAcceptCookie(false);
                        cookieManager.removeAllCookie();
                        cookieManager.setAcceptCookie(true);

                        PaymentActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    private class OAuthLoginTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {

            // params[0] is the code. %2B, %2F and %3D are turned back into "+", "/" and "=", so
            // "a%2Bb%3D" becomes "a+b=", and UrlEncodedFormEntity then form-encodes it again.
            String token = params[0];
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost(getString(R.string.auth_endpoint_login));
            token = token.replace("%2B", "+");
            String token2 = token.replace("%2F", "/");
            token2 = token2.replace("%3D", "=");

            List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
            pairs.add(new BasicNameValuePair("provider", getString(R.string.provider)));
            pairs.add(new BasicNameValuePair("code", token2));

            try {
                request.setEntity(new UrlEncodedFormEntity(pairs));
                // BasicResponseHandler throws on an HTTP status of 300 or above. Such responses
                // therefore also end up as null below.
                String response = client.execute(request, new BasicResponseHandler());
                JSONObject result = new JSONObject(response);
                return result;
            } catch (IOException | JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleLogin(result);
        }
    }

    private class CheckPackagesTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            // Posts the provider, the subscriber's userGuid and format=json. Any exception turns
            // into a null result.
            String url = "https://" + getString(R.string.hostname) + "/api/client/payment_redirect.ashx";
            String user = params[0];
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost(url);

            List<NameValuePair> pairs = new ArrayList<>(2);
            pairs.add(new BasicNameValuePair("provider", getString(R.string.provider)));
            pairs.add(new BasicNameValuePair("subscriber", user));
            pairs.add(new BasicNameValuePair("format", "json"));

            try {
                request.setEntity(new UrlEncodedFormEntity(pairs));
                String response = client.execute(request, new BasicResponseHandler());
                JSONObject result = new JSONObject(response);
                return result;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleCheckPackages(result);
        }
    }

    /**
     * Status 0 with data.redirect true opens the payment page. False goes to MobileActivity. Any
     * other status, a missing key or a null result shows the generic error.
     */
    private void handleCheckPackages(JSONObject result) {
        if (result == null) {
            showErrorDialog(getString(R.string.error_midatia_failure_title),
                    getString(R.string.error_midatia_failure_message));
            return;
        }

        try {
            if (result.getInt("status") == 0) {
                JSONObject data = result.getJSONObject("data");
                boolean redirect = data.getBoolean("redirect");

                if (redirect) {
                    // Only the access token is URL-encoded; the subscriber name and msisdn go in
                    // as they are.
                    String query = "provider=" + getString(R.string.provider) + "&subscriber=" +
                            Global.getUser().getServerUsername() + "&access=" + URLEncoder.encode(mAccess) +
                            "&msisdn=" + mMsisdn;
                    // The page is opened by whatever app handles ACTION_VIEW, and this activity
                    // stays open behind it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + getString(R.string.portalHostname) + getString(R.string.auth_endpoint_payments) + "?" + query)));
                } else {
                    Intent intent = new Intent(PaymentActivity.this, MobileActivity.class);
                    // CLEAR_TOP reuses a MobileActivity already in the task and removes the
                    // activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    PaymentActivity.this.finish();
                }
            } else {
                showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message));
            }
        } catch (JSONException e) {
            showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message));
        }
    }


    @Override
    public void onAuthorizationComplete(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.getInt("status") == 0) {
                Intent intent = new Intent(PaymentActivity.this, MobileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                PaymentActivity.this.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRegistrationComplete() {

    }

    @Override
    public void onFailedAuthorization(int status) {

    }

}
