/*
 * Gates playback of live channels and on-demand titles behind an optional parental code, a server
 * verification call and then a player launch. For a channel, checkParentalLock decides whether to
 * prompt, checks the entered code with ParentalUtils on a background thread, and then either asks
 * the server to verify the channel through VerifyingContent or builds a play URL directly in
 * playiptvchannel. For a title, checkVodLocked compares rating levels, getContentDetail fetches
 * the title's metadata, and VerifyVodContent verifies access, resolves the stream URL and starts
 * the player with that metadata as extras. The entered code moves between these steps in the
 * static pCode field, which success paths clear after use. Requests go through the app's shared
 * Volley queue, and one non-cancelable progress dialog covers the waits.
 */
package iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.android.exoplayer2.demo.PlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

import vod.CategoryIds;
import vod.GridItems;

/**
 * Instances are bound to one Context that the methods cast to Activity for dialogs, runOnUiThread
 * and finish, so the context passed in must be an Activity. The verifyContent flag set at
 * construction decides whether an unlocked or unlocked-by-code channel goes through server
 * verification or straight to the player.
 */
public class ContentVerification {

    private static final String TAG = "Verification";
    /**
     * With CLEAR_TOP plus SINGLE_TOP, if the player activity is already on the back stack, the
     * activities above it are removed and the existing instance receives the new intent instead of
     * a second copy being stacked.
     */
    private static final int doFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
    Context context;
    boolean contentverifyreq = false;
    ProgressDialog mProgressDialog;
    /**
     * Static, so one entered parental code is shared by every instance; it is set when the user
     * confirms the dialog and reset to an empty string once a verification URL has used it.
     */
    private static String pCode;
    /**
     * Holds only the most recently built error dialog; each new error replaces the reference.
     */
    private static AlertDialog errorDialog;
    /**
     * Static so the confirm-button listener can find the password field through it. It is assigned
     * from parentalDialog_EnterPass before the dialog is shown, so the field exists by the time a
     * click arrives.
     */
    private static Dialog parentalDialog;
    /**
     * Set once a parental dialog has been shown and cleared by that dialog's dismiss listener;
     * while it is true, checkParentalLock builds a new dialog but does not show it.
     */
    private Boolean dialogShownOnce = false;
    /**
     * Filled by the on-demand path with every URL from the second server response; only index 0 is
     * played.
     */
    String[] play_url;
    boolean isHls;

    /**
     * The progress dialog is created once here against the same context and reused by every show
     * and hide call on this instance.
     */
    public ContentVerification(Context context, boolean verifyContent) {
        this.context = context;
        contentverifyreq = verifyContent;
        mProgressDialog = new ProgressDialog(this.context);
    }

    /**
     * Builds, but does not show, a cancelable dialog from the parental layout. The caller supplies
     * the confirm label and handler, while the cancel button only dismisses. Callers must keep the
     * returned dialog to read the password field, since the confirm listener receives only the
     * DialogInterface.
     */
    public static Dialog parentalDialog_EnterPass(final Activity activity, final CharSequence positiveButtonText,
                                                  final CharSequence negativeButtonText, final DialogInterface.OnClickListener positiveButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_parental, null);

        // get the password and set it as password method
        EditText password = (EditText) dialogView.findViewById(R.id.enterPassword);
        // Masks the typed characters as they are entered.
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(dialogView)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(positiveButtonText, positiveButtonListener)
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // Returned unshown so the caller can add listeners and decide when to display it.
        return builder.create();
    }

    /**
     * Entry point for live channels: prompts for a code only when parental control is enabled and
     * the id is on the locked list, and otherwise goes straight on to verification or playback.
     */
    public void checkParentalLock(String channelID) {
        // Clears any loading spinner left from an earlier step before either prompting or starting
        // a request.
        hideLoading();
        if (DemoApplication.getInstance().isEnabled() && isChannelLocked(channelID)) {

            parentalDialog = parentalDialog_EnterPass((Activity) context,
                    context.getText(R.string.parental_entercode_confirm),
                    context.getText(R.string.parental_entercode_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // Looked up on the static dialog, because the listener's own dialog
                            // argument is only a DialogInterface.
                            EditText pass = (EditText) parentalDialog.findViewById(R.id.enterPassword);

                            // A blank or whitespace-only entry shows a toast and keeps the flow
                            // from reaching the server; the trimmed text is what gets stored and
                            // sent.
                            if (pass != null && !pass.getText().toString().trim().equals("")) {
                                pCode = pass.getText().toString().trim();
                                showLoadingDialog();
                                // The status check runs off the main thread. Its result is handed
                                // back through runOnUiThread before any dialog or activity is
                                // touched.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean result = false;
                                        // Any exception from the status call leaves result false,
                                        // so network or parse failures end up showing the
                                        // incorrect-code dialog.
                                        try {
                                            // Status request
                                            result = ParentalUtils.getStatus(pCode, Global.getProvider(),
                                                    Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                        } catch (Exception e) {

                                        }

                                        hideLoading();

                                        // Check status
                                        if (result) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The verification URL embeds the code that was just
                                                    // accepted. Clearing pCode afterwards, below, limits
                                                    // that code to this one launch.
                                                    if (contentverifyreq) {
                                                        String url = Apis.iptvverificationurl + MobileActivity.param + "&links=0&parentalControlCode=" + pCode + "&channelID=" + channelID + "&network=" + MobileActivity.NETWORK;
                                                        VerifyingContent(url, channelID);
                                                    } else {
                                                        playiptvchannel(channelID);
                                                    }
                                                    // Runs after VerifyingContent has already built its
                                                    // URL string, so clearing here does not affect the
                                                    // queued request.
                                                    pCode = "";
                                                }
                                            });

                                        } else {
                                            // Guards the failure branch against a null context
                                            // before posting the error dialog to the UI thread.
                                            if (context != null) {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        createErrorDialog(context.getText(R.string.parental_incorrectcode));
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }).start();
                            } else {
                                Toast.makeText(context, context.getString(R.string.parental_code_empty), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            // The dialog built just above is always new and not yet showing, so dialogShownOnce
            // alone decides whether it appears; this keeps repeated calls from stacking several
            // prompts at once.
            if (!parentalDialog.isShowing()) {
                // It isn't showing so we can show here
                if (!dialogShownOnce) {
                    parentalDialog.show();
                    dialogShownOnce = true;
                }
            }
            // Attached after the show call; it still fires on that dismiss because the dialog is
            // only dismissed later through user input.
            parentalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShownOnce = false;
                }
            });
        } else {
            // Unlocked path: no code is entered here, so the URL carries whatever the static pCode
            // holds at that moment.
            if (contentverifyreq) {
                String url = Apis.iptvverificationurl + MobileActivity.param + "&links=0&parentalControlCode=" + pCode + "&channelID=" + channelID + "&network=" + MobileActivity.NETWORK;
                VerifyingContent(url, channelID);
            } else {
                playiptvchannel(channelID);
            }
        }
    }

    public void VerifyingContent(String url, final String id) {
        // A JsonObjectRequest with a null body is sent as a GET; both listeners run on the main
        // thread, so starting activities and dialogs from them is allowed.
        JsonObjectRequest verificationRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Status 0 means playback is allowed and status 30 shows the
                            // too-many-connections exit dialog. Any other status, such as 5, falls
                            // through without launching anything or hiding the spinner.
                            if (response.getInt("status") == 0) {
                                JSONObject data = response.getJSONObject("data");
                                String url = data.getString("url");

                                String hostname = Global.getHostname();

                                String hls_url = url + "&links=1.m3u8";
                                String play_uri = "https://" + hostname + hls_url;

                                Uri video_uri = Uri.parse(play_uri);


                                // One specific device model gets the library demo PlayerActivity
                                // with its VIEW action; every other model gets MatrixMediaPlayer.
                                // Both receive the same id, flags and data URI.
                                if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
                                    Intent player = new Intent(context, PlayerActivity.class);
                                    player.putExtra("id", id);
                                    // Replaces any flags on the intent rather than adding to them.
                                    player.setFlags(doFlags);
                                    player.setData(video_uri);
                                    player.setExtrasClassLoader(GridItems.class.getClassLoader());
                                    player.setAction("com.google.android.exoplayer.demo.action.VIEW");
                                    context.startActivity(player);
                                } else {
                                    Intent intent = new Intent(context, MatrixMediaPlayer.class);
                                    intent.putExtra("id", id);
                                    intent.setFlags(doFlags);
                                    intent.setData(video_uri);
                                    intent.setExtrasClassLoader(GridItems.class.getClassLoader());

                                    //starting activity
                                    context.startActivity(intent);
                                }
                            } else if (response.getInt("status") == 30) {
                                // Exit-dialog path: pressing its button closes the dialog and also
                                // finishes the host activity.
                                String error = context.getString(R.string.error_toomanyconnections);
                                createErrorDialog_ExitPlayer(error);
                            }

                        } catch (JSONException e) {
                            // A missing or mistyped field in the reply only hides the spinner;
                            // nothing is shown to the user.
                            hideLoading();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        });

        // Volley DefaultRetryPolicy: a 30 s initial timeout and up to 3 retries. With a multiplier
        // of 1.0, each retry doubles the timeout, giving attempts of 30, 60, 120 and 240 s before
        // the error listener runs.
        verificationRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        30000,
                        3,
                        1.0F));
        //adding to request queue
        DemoApplication.getInstance().addToRequestQueue(verificationRequest, "verification_request");

    }

    /**
     * Linear scan of the locked-channel list held by the application object. A null or empty list,
     * or an id not found in it, returns false, so such channels play without a prompt.
     */
    public static boolean isChannelLocked(String id) {

        if (DemoApplication.getInstance().getChannelsList() != null && DemoApplication.getInstance().getChannelsList().size() > 0) {
            for (String channelId : DemoApplication.getInstance().getChannelsList()) {
                // Comparison uses the list entry's equals, so a null id never matches and is
                // treated as unlocked.
                if (channelId.equals(id)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }


    }

    /**
     * Builds the channel play URL locally, with no verification request, and starts the player
     * straight away. The account credentials and device details travel as query parameters.
     */
    void playiptvchannel(String id) {

        String par = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() + "&password=" + Global.getUser().getServerPassword() + "&device=8&deviceid=" + Global.deviceId + "&network=" + MobileActivity.NETWORK;
        String url = Apis.iptvPlayChannelUrl + "&channelID=" + id + par + "&links=1&m3u8=yes";
        Uri video_uri = Uri.parse(url);


        // The device-model choice matches VerifyingContent, so both channel paths open the same
        // player activity for a given device.
        if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
            Intent player = new Intent(context, PlayerActivity.class);
            player.putExtra("id", id);
            player.setFlags(doFlags);
            player.setData(video_uri);
            player.setExtrasClassLoader(GridItems.class.getClassLoader());
            player.setAction("com.google.android.exoplayer.demo.action.VIEW");
            context.startActivity(player);
        } else {
            Intent intent = new Intent(context, MatrixMediaPlayer.class);
            intent.putExtra("id", id);
            intent.setFlags(doFlags);
            intent.setData(video_uri);
            intent.setExtrasClassLoader(GridItems.class.getClassLoader());

            //starting activity
            context.startActivity(intent);
        }
    }

    /**
     * Does nothing when context is null; the dialog is non-cancelable, so it stays until
     * hideLoading or a direct dismiss.
     */
    void showLoadingDialog() {
        if (context != null) {
            mProgressDialog.setMessage(context.getString(R.string.loading_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * The null check covers calls before construction has finished; dismissing a dialog that is
     * not showing has no visible effect.
     */
    void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Safe to call from any thread. When called off the main thread, it re-posts itself to the UI
     * thread and returns, so the dialog is always built on the main thread.
     */
    public void createErrorDialog(final CharSequence error) {
        // Compares against the main looper's thread object to tell whether the current thread is
        // the UI thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(error);
                }
            });
        } else {
            // Non-cancelable: only the confirm button closes it, and that button just cancels the
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(error)
                    .setCancelable(false)
                    .setPositiveButton(context.getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            // Kept in the static field before showing, so the latest error dialog is reachable
            // from other instances.
            errorDialog = builder.create();
            Window window = errorDialog.getWindow();

            // Centers the dialog window on screen rather than using the theme's default placement.
            window.setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }

    /**
     * Shows an error whose single exit button also finishes the host activity when the message is
     * the too-many-connections text. Every caller in this class passes that text, so pressing the
     * button always closes the activity.
     */
    private void createErrorDialog_ExitPlayer(final String message) {
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.exit_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Matching on the exact resource string decides between
                                    // finishing the activity and only closing the dialog.
                                    if (message.equals(context.getString(R.string.error_toomanyconnections))) {
                                        dialog.cancel();
                                        ((Activity) context).finish();
                                    } else {
                                        dialog.cancel();
                                    }

                                }
                            });
                    errorDialog = builder.create();
                    Window window = errorDialog.getWindow();
                    window.setGravity(Gravity.CENTER);
                    errorDialog.show();
                }
            });

        }
    }

    /**
     * Entry point for on-demand titles. A prompt is needed only when parental control is enabled
     * and the app's rating id is at or below the title's stored rating level. For example, an app
     * rating of 3 with a level of "4" prompts, while a level of "2" does not.
     */
    public void checkVodLocked(String contentId, String ratingId, GridItems gridItems) {
        // The level comes back as a string and is parsed with Integer.parseInt, which throws
        // NumberFormatException if it is null or not a number.
        if (DemoApplication.getInstance().isEnabled() && DemoApplication.getInstance().getRatingId() <= Integer.parseInt(DemoApplication.getDatabaseHelper().getRatingLevel(ratingId))) {
            parentalDialog = parentalDialog_EnterPass((Activity) context,
                    context.getText(R.string.parental_entercode_confirm),
                    context.getText(R.string.parental_entercode_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            EditText pass = (EditText) parentalDialog.findViewById(R.id.enterPassword);

                            // Unlike the channel prompt, the text is taken as typed, without
                            // trimming or an empty check, and sent to the status check as is.
                            pCode = pass.getText().toString();
                            showLoadingDialog();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean result = false;
                                    try {
                                        // Status request
                                        result = ParentalUtils.getStatus(pCode, Global.getProvider(),
                                                Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                    } catch (Exception e) {

                                    }

                                    // Called from the worker thread before the result is posted
                                    // back to the UI thread.
                                    hideLoading();

                                    // Check status
                                    if (result) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // pCode is still set at this point. VerifyVodContent
                                                // reads it into its URL and then clears it, so the
                                                // code must not be reset before this call.
                                                getContentDetail(contentId, gridItems);
                                            }
                                        });

                                    } else {
                                        ((Activity) context).runOnUiThread(new Runnable() {


                                            @Override
                                            public void run() {
                                                // Any failure, including an exception in the status
                                                // call, ends here with the incorrect-code message.
                                                createErrorDialog(context.getText(R.string.parental_incorrectcode));
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    });

            // Shown directly on every call, without the once-only guard used for channels.
            parentalDialog.show();


        } else {
            // Unlocked path: fetches details without a code, so the later verification URL uses
            // the current pCode value.
            getContentDetail(contentId, gridItems);

        }


    }


    /**
     * Fetches the title's metadata and passes it to VerifyVodContent. Only the first entry of
     * data.contentList is used, and any missing field makes the whole step stop after printing the
     * stack trace.
     */
    public void getContentDetail(final String id, final GridItems items) {
        final ArrayList<CategoryIds> cid_list = new ArrayList<>();


        // The content id goes into the query string exactly as given, without encoding.
        final String c_details = Apis.vodcontentlist + MobileActivity.param + "&contentID=" + id;
        StringRequest c_details_req = new StringRequest(Request.Method.GET, c_details, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject main = new JSONObject(s);

                    JSONArray content = main.getJSONObject("data").getJSONArray("contentList");
                    // Throws JSONException, caught below, when contentList is empty.
                    JSONObject jsonObject = content.getJSONObject(0);


                    JSONArray images = jsonObject.getJSONArray("images");
                    String imageUrl = "", thumbnailUrl = "";

                    // Each image with height "720" becomes the main image and every other height
                    // becomes the thumbnail. With several of each, the last one in the array wins;
                    // with none, the value stays an empty string.
                    for (int y = 0; y < images.length(); y++) {
                        JSONObject image = images.getJSONObject(y);
                        // The height is read and compared as a string, so a numeric 720 in the
                        // JSON only matches if getString renders it as "720".
                        if (image.getString("height").equals("720")) {
                            imageUrl = image.getString("path");
                        } else {
                            thumbnailUrl = image.getString("path");
                        }
                    }
                    JSONArray categoryIds = jsonObject.getJSONArray("categoryIds");


                    // An empty categoryIds array leaves cid_list empty; it is still passed on and
                    // stored in the bundle.
                    int n = categoryIds.length();
                    String[] categoryIdValues = new String[n];

                    if (n > 0) {
                        for (int x = 0; x < n; x++) {
                            categoryIdValues[x] = categoryIds.getString(x);
                            CategoryIds categoryId = new CategoryIds();
                            categoryId.setId(categoryIdValues[x]);
                            cid_list.add(categoryId);
                        }
                    }

                    // Every field is read with getString, so a single absent key throws and
                    // VerifyVodContent is never called; no spinner or error is shown in that case.
                    VerifyVodContent(jsonObject.getString("id"), jsonObject.getString("episodeTitle"),
                        jsonObject.getString("intro"), jsonObject.getString("season"),
                        imageUrl, jsonObject.getString("episode"),
                        thumbnailUrl, jsonObject.getString("name"),
                        jsonObject.getString("synopsis"), jsonObject.getString("releaseYear"),
                        jsonObject.getString("actors"), jsonObject.getString("directors"),
                        jsonObject.getString("runTime"), jsonObject.getString("tokens"),
                        jsonObject.getString("subscriptionTime"), jsonObject.getString("rating"),
                        jsonObject.getString("hasTrailer"), jsonObject.getString("rated"), cid_list);
                } catch (JSONException e) {
                    // Parse failures are only logged to the stack trace; the user sees nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors after all retries are ignored, so the flow simply stops.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // Same 30 s doubling retry schedule as the channel verification request.
        c_details_req.setRetryPolicy(
                new DefaultRetryPolicy(
                        30000,
                        3,
                        1.0F));
        //adding to request queue
        DemoApplication.getInstance().addToRequestQueue(c_details_req);
    }


    /**
     * Verifies access to a title, then resolves where to stream it in a second request. On status
     * 0, the returned path is fetched from the app's host; its data.urls[0] is played, and if that
     * fetch fails the path plus ".m3u8" is played as HLS instead. The bundle of metadata goes to
     * the player either way.
     */
    public void VerifyVodContent(final String contentId, final String episodeTitle, final String intro, final String season, final String imageUrl,final String episode, final String thumbnailUrl, final String name, final String synopsis, final String releaseYear, final String actors, final String directors, final String runTime, final String tokens, final String subscriptionTime, final String rating, final String hasTrailer, final String rated, final ArrayList<CategoryIds> cid_list) {
        showLoadingDialog();
        // Final so the nested listeners can attach the same metadata to whichever intent they
        // build.
        final Bundle bundle = new Bundle();
        bundle.putString("image_url", imageUrl);
        bundle.putString("title", name);
        bundle.putString("desc", synopsis);
        bundle.putString("year", releaseYear);
        bundle.putString("cast", actors);
        bundle.putString("director", directors);
        bundle.putString("time", runTime);
        bundle.putString("token", tokens);
        bundle.putString("sub_time", subscriptionTime);
        bundle.putString("rating", rating);
        bundle.putString("id", contentId);
        bundle.putString("trailer", hasTrailer);
        bundle.putString("rated", rated);
        bundle.putString("season",season);
        bundle.putString("isEpisode", episode);
        bundle.putString("episode_title",episodeTitle);
        bundle.putString("intro",intro);
        // Stored as a Serializable, so the receiving activity gets the list back by
        // deserialization.
        bundle.putSerializable("categories", cid_list);
        bundle.putString("thumbnail", thumbnailUrl);


        // Tokens, subscription time and the current parental code go into the query string
        // unencoded; pCode is read here before being cleared.
        final String url = Apis.vodverifycontent + MobileActivity.param + "&contentID=" + contentId + "&tokens=" + tokens + "&time=" + subscriptionTime + "&parentalControlCode=" + pCode;
        // Cleared right after the URL is built, so an accepted code is used for only this one
        // verification.
        pCode = "";
        JsonObjectRequest movieVerificationRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Status 0 starts the second lookup and status 30 shows the exit
                            // dialog. Any other status, like a parse failure, only hides the
                            // spinner.
                            if (response.getInt("status") == 0) {

                                JSONObject data = response.getJSONObject("data");
                                final String url = data.getString("url");

                                String hostname = Global.getHostname();

                                final String play_uri = "https://" + hostname + url;
                                // The spinner is hidden before the second request starts, so no
                                // loading indicator is shown during that wait.
                                mProgressDialog.dismiss();
                                JsonObjectRequest request = new JsonObjectRequest(play_uri, null,
                                        new Response.Listener<JSONObject>() {


                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    // An empty JSON object launches nothing; a non-empty
                                                    // one must contain data.urls.
                                                    if (response.length() != 0 && response != null) {
                                                        JSONObject json_response = response.getJSONObject("data");
                                                        JSONArray urlArray = json_response.getJSONArray("urls");
                                                        // Stored in the instance field, replacing any list
                                                        // from an earlier call on this instance.
                                                        play_url = new String[urlArray.length()];
                                                        for (int i = 0; i < urlArray.length(); i++) {
                                                            play_url[i] = urlArray.getString(i);

                                                        }



                                                        // Marks this launch as using the resolved direct URL
                                                        // rather than the HLS fallback.
                                                        isHls = false;
                                                        // Only the first resolved URL is played; the rest
                                                        // stay in play_url.
                                                        Uri video = Uri.parse(play_url[0]);


                                                        if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
                                                            Intent player = new Intent(context, PlayerActivity.class);
                                                            player.setFlags(doFlags);
                                                            player.setData(video);
                                                            player.putExtra("id", contentId);
                                                            player.putExtra("check", "vod");
                                                            // The bundle also holds "id" with the same
                                                            // contentId, so adding it after putExtra leaves the
                                                            // id unchanged.
                                                            player.putExtras(bundle);
                                                            player.setExtrasClassLoader(GridItems.class.getClassLoader());
                                                            player.setAction("com.google.android.exoplayer.demo.action.VIEW");
                                                            context.startActivity(player);
                                                        } else {
                                                            Intent intent = new Intent(context, MatrixMediaPlayer.class);
                                                            intent.setFlags(doFlags);
                                                            intent.setData(video);
                                                            intent.putExtra("id", contentId);
                                                            intent.putExtra("check", "vod");
                                                            intent.putExtras(bundle);
                                                            intent.setExtrasClassLoader(GridItems.class.getClassLoader());
                                                            //starting activity
                                                            context.startActivity(intent);
                                                        }

                                                    }
                                                } catch (JSONException e) {
                                                    mProgressDialog.dismiss();
                                                }
                                            }

                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed lookup is not treated as an error; it falls
                                        // back to playing the verified path as an HLS playlist.
                                        mProgressDialog.dismiss();
                                        if (play_uri != null && !play_uri.isEmpty()) {

                                            Uri hlsUri = Uri.parse(play_uri + ".m3u8");

                                            // In the non-special-device branch the intent is
                                            // started only when context is not null.
                                            if (hlsUri != null) {
                                                if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
                                                    Intent player = new Intent(context, PlayerActivity.class);
                                                    player.setData(hlsUri);
                                                    player.setFlags(doFlags);
                                                    player.putExtra("id", contentId);
                                                    player.setExtrasClassLoader(GridItems.class.getClassLoader());
                                                    player.putExtra("check", "vod");
                                                    player.putExtras(bundle);
                                                    player.setAction("com.google.android.exoplayer.demo.action.VIEW");
                                                    context.startActivity(player);
                                                } else if (context != null) {
                                                    Intent intent = new Intent(context, MatrixMediaPlayer.class);
                                                    intent.setData(hlsUri);
                                                    intent.setFlags(doFlags);
                                                    intent.putExtra("id", contentId);
                                                    intent.putExtra("check", "vod");
                                                    intent.putExtras(bundle);
                                                    intent.setExtrasClassLoader(GridItems.class.getClassLoader());
                                                    //starting activity
                                                    context.startActivity(intent);
                                                }
                                            }

                                        }
                                    }
                                });
                                request.setRetryPolicy(
                                        new DefaultRetryPolicy(
                                                30000,
                                                3,
                                                1.0F));
                                //adding to request queue
                                DemoApplication.getInstance().addToRequestQueue(request);


                            } else if (response.getInt("status") == 30) {
                                // Hides the spinner before the exit dialog appears so the two do
                                // not overlap.
                                mProgressDialog.dismiss();
                                String error = context.getString(R.string.error_toomanyconnections);
                                createErrorDialog_ExitPlayer(error);
                            } else {
                                // Covers every status other than 0 and 30: the user only sees the
                                // spinner go away.
                                mProgressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            mProgressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });

        // Same retry schedule as the other requests. Unlike the channel request, this one is
        // queued without a tag.
        movieVerificationRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        30000,
                        3,
                        1.0F));


        //adding to request queue
        DemoApplication.getInstance().addToRequestQueue(movieVerificationRequest);
    }
}
