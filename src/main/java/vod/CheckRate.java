/*
 * Fetches a subscriber's parental-control settings over Volley from one endpoint, which is built
 * from the provider, device and user credentials in Global. Each method queues a request and then
 * returns the matching field at once. The response listeners run later, on Volley's delivery
 * thread, and store their results in the same fields, so a call can return the value left by an
 * earlier response. The fields start as "none" and "temp".
 */
package vod;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.Global;

public class CheckRate {
    String rate="none";
    String parentalStatus = "temp";

    /**
     * The query string is built once, when the object is created, so a change of user in Global
     * later on is not picked up by an existing instance.
     */
    final String param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() + "&password=" + Global.getUser().getServerPassword() + "&device=8&deviceid=" + Global.deviceId;
    final String parental_url= Apis.checkParental+param;

    public String rating(){

        JsonObjectRequest ratingRequest = new JsonObjectRequest(Apis.checkParental+param, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // the full url carries the password, so only the endpoint is logged
                        Log.e("service", Apis.checkParental);

                        try {
                            String status = response.getString("status");
                            JSONObject info = response.getJSONObject("data");
                            JSONArray jsonArray = info.getJSONArray("vodRatingLocks");
                            if (jsonArray != null) {
                                // Each entry overwrites rate, so only the last lock's "rating"
                                // survives; with entries "7" then "12", rate ends as "12".
                                for(int i =0;i<jsonArray.length();i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    if (data != null) {
                                        rate = data.getString("rating");

                                        Log.e("broadcastrating", rate);
                                    }
                                }
                            }
                            else {
                                if(jsonArray.length()<0){
                                    rate = "empty";
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        DemoApplication.getInstance().addToRequestQueue(ratingRequest);
        // Returns rate as it is now. The request queued just above has not been answered yet, so
        // its result shows up only on a later call.
        return rate;
    }

    public String CheckParentalStatus(){
        if( parental_url == null){
            return parentalStatus;
        }
        else{
            JsonObjectRequest checkRate = new JsonObjectRequest(parental_url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {


                            try {
                                String status = response.getString("status");
                                JSONObject info = response.getJSONObject("data");
                                // "enabled" is read as a string, so any JSON type is turned into
                                // its text form; any exception here leaves parentalStatus
                                // unchanged.
                                parentalStatus = info.getString("enabled");
                                Log.e("broadcastenabled check",parentalStatus);


                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            DemoApplication.getInstance().addToRequestQueue(checkRate);
        }

        return parentalStatus;
    }

}
