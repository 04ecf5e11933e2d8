/*
 * Asks the portal for a new access token using the stored refresh token. The request is a GET
 * built from resources and device details and queued on the application's Volley queue. The result
 * arrives later through RefreshTokenApiListener. onSuccess gets the new access token and the
 * stored refresh token, after the expiry has been recorded. onError gets the server status, the
 * HTTP status, or 8 when there is no response.
 */
package com.midatia.calribex.player.launcher;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenApi {

    public static void refreshToken(Context context, String currentNetwork, final RefreshTokenApiListener mListener) {
        String PortalHostname,Endpoint, Provider, refreshtoken;
        int DeviceId;
        String Url;
        Log.e("enter ", "in refreshtokenclass");
        PortalHostname = context.getString(R.string.portalHostname);
        Endpoint = context.getString(R.string.refresh_api_v4);
        Provider = context.getString(R.string.provider);
        refreshtoken = DemoApplication.getInstance().getRefreshToken();
        // A deviceID resource that is not an integer throws NumberFormatException here. That
        // happens in the caller, before any request is queued.
        DeviceId = Integer.parseInt(context.getString(R.string.deviceID));

        // Every parameter begins with "&", so the endpoint string must already contain the "?".
        // The refresh token and the model are encoded; the other values are appended as they are.
        Url="https://"+PortalHostname+Endpoint+"&provider="+Provider+"&refresh="+URLEncoder.encode(refreshtoken)+"&login="+ "1" +"&device="+DeviceId+"&deviceID="+DemoApplication.getInstance().id(context)+"&playerVersion="+context.getString(R.string.version_code)+"&model="+URLEncoder.encode(Build.MODEL)+"&osVersion="+Build.VERSION.RELEASE+"&network="+currentNetwork;

        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try
                {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") == 0) {

                        JSONObject jData = json.getJSONObject("data");
                        String access_token = jData.getString("access_token");
                        // Both values are in seconds: expires_in as sent, and the current time as
                        // milliseconds divided by 1000.
                        DemoApplication.getInstance().setExpiryTime(jData.getLong("expires_in"), System.currentTimeMillis()/1000);
                        // The refresh token handed back is the stored one; the response's refresh
                        // token, if any, is not read.
                        mListener.onSuccess(access_token, DemoApplication.getInstance().getRefreshToken());
                    }
                    else {
                        mListener.onError(json.getInt("status"));
                    }
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every status code that does arrive goes to onError. With no network response,
                // such as a timeout, onError gets 8, the code of a connection error.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 200) {

                    }

                    if (error.networkResponse.statusCode == 302) {

                    }

                    if (error.networkResponse.statusCode == 0) {

                    }

                    mListener.onError(error.networkResponse.statusCode);
                } else {
                    mListener.onError(8);
                }
            }
        };


        StringRequest request = new StringRequest(Url, successListener, errorListener);
        // 30 s timeout and up to 3 retries. With multiplier 1 each retry doubles the timeout, so
        // the attempts get 30, 60, 120 and 240 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1f));
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    public interface RefreshTokenApiListener {
        void onSuccess(String accessToken, String refreshToken);

        void onError(int status);
    }
}
