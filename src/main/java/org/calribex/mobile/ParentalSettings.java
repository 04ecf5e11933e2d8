package org.calribex.mobile;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import home.LiveTvListFragment;

import java.util.ArrayList;
import java.util.List;

import org.calribex.Apis;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the subscriber's parental settings from the portal (on/off, the locked VOD rating level,
 * the locked channels) into DemoApplication, where the PIN checks of channels and VOD read them.
 * When they change, the screens that show locks are told with the broadcast they listen for
 * ("com.matrix.broadcast.string", extras "rating" and "parental"; the full channel grid's
 * LiveTvListFragment.mLiveTVListStringAction).
 */
public class ParentalSettings {

    public static final String PARENTAL_CHANGED_ACTION = "com.matrix.broadcast.string";

    public static void load(final Context context) {
        final Context appContext = context.getApplicationContext();
        String url = Apis.checkParental + MobileActivity.param;
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status") != 0) {
                        return;
                    }
                    JSONObject data = response.getJSONObject("data");
                    String enabledText = data.getString("enabled");
                    boolean enabled = enabledText.equals("1") || enabledText.equalsIgnoreCase("true");

                    // No rating lock: 999, above every level.
                    int ratingId = 999;
                    JSONArray vodRatingLocks = data.optJSONArray("vodRatingLocks");
                    if (vodRatingLocks != null) {
                        for (int i = 0; i < vodRatingLocks.length(); i++) {
                            // "rating" is the rating's name (e.g. "R"); its level is what the checks compare.
                            ratingId = vodRatingLocks.getJSONObject(i).getInt("level");
                        }
                    }

                    List<String> channels = new ArrayList<String>();
                    JSONArray channelLocks = data.optJSONArray("channelLocks");
                    if (channelLocks != null) {
                        for (int i = 0; i < channelLocks.length(); i++) {
                            channels.add(channelLocks.getString(i));
                        }
                    }

                    DemoApplication app = DemoApplication.getInstance();
                    boolean changed = app.isEnabled() != enabled || app.getRatingId() != ratingId
                            || !app.getChannelsList().equals(channels);
                    app.setParentalEnabled(enabled);
                    app.setRatingId(ratingId);
                    app.setChannelsList(channels);

                    if (changed) {
                        Intent intent = new Intent(PARENTAL_CHANGED_ACTION);
                        intent.putExtra("rating", ratingId);
                        intent.putExtra("parental", enabled);
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(LiveTvListFragment.mLiveTVListStringAction));
                    }
                } catch (JSONException e) {
                    // Settings kept as they were.
                } catch (NumberFormatException e) {
                    // Settings kept as they were.
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        DemoApplication.getInstance().addToRequestQueue(request);
    }
}
