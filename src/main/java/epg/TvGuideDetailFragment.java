/*
 * Shows one programme-guide entry from the fragment arguments (title, description, start time and
 * image) and lets the user start that channel's live stream. Both play controls go through
 * checkParentalLock. When parental control is on and the channel is in the locked list, it asks
 * for a code in a dialog, checks the code with ParentalUtils on a worker thread, and plays only
 * after that. Playback either builds an IPTV play URL directly in playiptvchannel or asks the
 * server for one in VerifyingContent, then launches a player activity. The static pCode,
 * parentalDialog and errorDialog are shared by every instance of the fragment, and a progress
 * dialog covers each network step.
 */
package epg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.android.exoplayer2.demo.PlayerActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

import vod.GridItems;

public class TvGuideDetailFragment extends Fragment {

    /**
     * Channel id taken from the "Id" argument; it stays null if that argument is missing, and it
     * is the id both play controls pass to checkParentalLock.
     */
    String channelId;
    TextView showTime, showname, showdetail, live;
    ImageView showImage;

    Button live_button;

    String TAG = TvGuideDetailFragment.class.getSimpleName();
    /**
     * Progress dialog created in onViewCreated and replaced by each showLoadingDialog call;
     * hideLoading dismisses whichever instance is current.
     */
    ProgressDialog mProgressDialog;

    /**
     * Query-string suffix carrying subscriber, provider, password, device, device id and network
     * values, built once in onViewCreated from Global state.
     */
    private String param;
    private static AlertDialog errorDialog;
    /**
     * Static so the confirm listener built in checkParentalLock can read the typed code back out
     * of the dialog after it has been created and shown.
     */
    private static Dialog parentalDialog;
    /**
     * Static holder for the entered parental code; it carries the code from the dialog into the
     * worker thread and the verification URL, and is reset to empty after a successful check.
     */
    private static String pCode;
    private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 5 * 1000;
    /**
     * Verification base URL with the credential suffix and an empty parentalControlCode parameter,
     * to which a code would be appended.
     */
    private String verificationurl;

    Button back_button;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the detail layout without attaching it to the container; all binding is done in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_tv_guide_detail,container,false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity()!=null) {
            // Hides the host activity's header back button while this view is shown; the fragment
            // supplies its own back controls through icon_back and back_button.
            getActivity().findViewById(R.id.button_header_back).setVisibility(View.GONE);
        }

        param = "&subscriber="
                + Global.getUser().getServerUsername() + "&provider="
                + Global.getProvider() + "&password=" + (Global.getUser())
                .getServerPassword() + "&device=8"
                + "&deviceid=" +Global.deviceId+"&network="+MobileActivity.NETWORK;

        verificationurl = Apis.iptvverificationurl + param + "&parentalControlCode=";
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("Loading");
        mProgressDialog.setCancelable(false);
        showImage=view.findViewById(R.id.showImage);
        showTime=view.findViewById(R.id.showTime);
        showname=view.findViewById(R.id.showname);
        showdetail=view.findViewById(R.id.showdetail);
        live=view.findViewById(R.id.live);

        back_button=view.findViewById(R.id.back_button);
        live_button=view.findViewById(R.id.live_button);

        // The live marker starts hidden and is shown further down only when the current time falls
        // inside the show's time window.
        live.setVisibility(View.GONE);
        // The fragment must be created with arguments, as TvGuideListAdapter does; the keys read
        // here are Id, showname, showDetail, showTime, endTime, showImage and channelIcon.
        if(getArguments().getString("Id")!=null)
        {
            channelId=getArguments().getString("Id");
        }
        view.findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack at once, which returns to the guide list
                // it was added over.
                getFragmentManager().popBackStackImmediate();
            }
        });
        view.findViewById(R.id.play_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets Global playback state to IPTV, with the channel icon as the logo, before
                // the parental check; the check then either plays directly or waits for a valid
                // code.
                Global.hasData = true;
                Global.hasDataLogo = true;
                Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
                Global.LogoUrl = getArguments().getString("channelIcon");
                // Passing false selects the locally built play URL in playiptvchannel instead of
                // the server request in VerifyingContent.
                checkParentalLock(channelId, false);


            }
        });

        // Show the live marker and play icon only while the show is on air
        long currenttime=System.currentTimeMillis()/1000;
        // Both sides are epoch seconds and both bounds are inclusive: with showTime 1000 and
        // endTime 4600, a current time of 2000 shows the marker and play icon, while 5000 does
        // not.
        if(currenttime<=getArguments().getLong("endTime")&& currenttime>=getArguments().getLong("showTime"))
        {
            live.setVisibility(View.VISIBLE);
            view.findViewById(R.id.play_icon).setVisibility(View.VISIBLE);

        }

        if(getArguments()!=null) {
            // A missing or blank title falls back to the to-be-announced text; a real title is
            // also copied into Global.showTitle and Global.channelName.
            if (getArguments().getString("showname") != null && !getArguments().getString("showname").trim().equals("")) {
                showname.setText(getArguments().getString("showname"));
                Global.showTitle=getArguments().getString("showname");
                Global.channelName=getArguments().getString("showname");
            } else {
                showname.setText(getString(R.string.to_be_announced));
            }
        }

        // Same fallback for the description; only a non-blank description is copied into
        // Global.showDescription.
        if (getArguments().getString("showDetail")!=null && !getArguments().getString("showDetail").trim().equals("")){
        showdetail.setText(getArguments().getString("showDetail"));
        Global.showDescription=getArguments().getString("showDetail");}
        else{

        showdetail.setText(getString(R.string.to_be_announced));
        }
        // Zero means no start time is known; otherwise the seconds value is multiplied by 1000
        // because DateUtils takes milliseconds, and the flags produce abbreviated weekday, date,
        // year and time.
        if(getArguments().getLong("showTime")!=0) {
            showTime.setText(DateUtils.formatDateTime(getContext(), (getArguments().getLong("showTime")) * 1000, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL));
        }else{
            showTime.setText(getString(R.string.to_be_announced));
        }
        // The show image is preferred; the channel icon is used only when no show image is given,
        // and an empty icon falls back to the host name as the load target.
        if(getArguments().getString("showImage")!=null && !getArguments().getString("showImage").equals("")) {
            Picasso.with(getContext()).load(getArguments().getString("showImage") != "" ? getArguments().getString("showImage") : Global.getHostname()).into(showImage);
        }
        else if(getArguments().getString("channelIcon")!=null) {
            Picasso.with(getContext()).load(!getArguments().getString("channelIcon").equals("") ? getArguments().getString("channelIcon") : Global.getHostname()).into(showImage);
        }

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        // Runs the same sequence as play_icon, so both controls reach the same playback path.
        live_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.hasData = true;
                Global.hasDataLogo = true;
                Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
                Global.LogoUrl = getArguments().getString("channelIcon");
                checkParentalLock(channelId, false);
            }
        });

    }
    /**
     * Gates playback on the parental code. When parental control is enabled and isChannelLocked
     * finds the id, a code dialog is shown and the rest runs from its confirm button; otherwise
     * playback starts at once. contentverifyreq picks the route: true requests a stream URL from
     * the server through VerifyingContent, and false builds the play URL locally in
     * playiptvchannel.
     */
    void checkParentalLock(final String id, final boolean contentverifyreq) {
        if (DemoApplication.getInstance().isEnabled() && isChannelLocked(id)) {
            parentalDialog = parentalDialog_EnterPass(getActivity(),
                    getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // parentalDialog is assigned before it is shown, so by the time this
                            // listener runs, the static field points at the dialog that holds the
                            // typed code.
                            pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText()
                                    .toString();

                            showLoadingDialog();

                            // Verify the parental code with the server off the UI thread
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // Any exception from the status call leaves verified false, so
                                    // it is handled like a wrong code.
                                    boolean verified = false;
                                    try {
                                        verified = ParentalUtils.getStatus(pCode, Global.getProvider(),
                                                Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                    } catch (Exception ex) {

                                    }

                                    // Returns without feedback if the fragment was detached while
                                    // the check was running, since there is then no activity to
                                    // post results to.
                                    hideLoading();
                                    final Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    if (verified == true) {
                                        // Playback and the URL request touch views and start
                                        // activities, so they are posted back to the UI thread.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (contentverifyreq) {
                                                    // This local URL shadows the field and carries the
                                                    // just-verified code and the channel id, with
                                                    // links=0.
                                                    String verificationurl = Apis.iptvverificationurl + MobileActivity.param
                                                            + "&links="
                                                            + 0 + "&parentalControlCode=" + pCode
                                                            + "&channelID=" + id +"&network="+MobileActivity.NETWORK;

                                                    Log.e(TAG, "ListviewClicked");
                                                    VerifyingContent(verificationurl, id);


                                                } else {
                                                    playiptvchannel(id);
                                                }

                                                // Clears the shared code after use, so a later check
                                                // does not reuse it.
                                                pCode = "";

                                            }
                                        });
                                    } else {
                                        // A failed empty code gets its own message;
                                        // createErrorDialog re-posts itself to the UI thread when
                                        // it is called from this worker thread.
                                        if (pCode.equals("")) {
                                            createErrorDialog(getText(R.string.parental_code_empty));
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    createErrorDialog(getText(R.string.parental_incorrectcode));
                                                }
                                            });

                                        }
                                    }
                                }
                            });
                            thread.start();
                        }
                    });
            parentalDialog.show();
        } else {
            // Same routing as the verified branch, run directly on the calling thread, which is
            // the UI thread for both click handlers.
            if (contentverifyreq) {
                String verificationurl = Apis.iptvverificationurl + MobileActivity.param
                        + "&links="
                        + 0 + "&parentalControlCode=" + pCode
                        + "&channelID=" + id +"&network="+MobileActivity.NETWORK;

                Log.e(TAG, "ListviewClicked");
                VerifyingContent(verificationurl, id);


            } else {
                playiptvchannel(id);
            }
        }
    }
    /**
     * Builds the direct play URL from the play base, channelID, the same credential suffix as the
     * field, links=1 and m3u8=yes. It then launches a player with that URL as the intent data and
     * the id as an extra. One device model, matched case-insensitively against Build.MODEL, gets
     * PlayerActivity with its VIEW action; every other model gets MatrixMediaPlayer.
     */
    void playiptvchannel(String id) {
        String param = "&subscriber="
                + Global.getUser().getServerUsername() + "&provider="
                + Global.getProvider() + "&password=" + (Global.getUser())
                .getServerPassword() + "&device=8"
                + "&deviceid=" +Global.deviceId+"&network="+MobileActivity.NETWORK;

        String verificationurl = Apis.iptvPlayChannelUrl + "&channelID="
                + id + param + "&links="+1+"&m3u8=yes";



        Uri link= Uri.parse(verificationurl);
        if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
            Intent intent = new Intent(getContext(), PlayerActivity.class);
            intent.putExtra("id", id);
            // SINGLE_TOP with CLEAR_TOP reuses a player already in the task and removes the
            // activities above it, instead of stacking a second player.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.setData(link);
            // Unmarshals the intent extras with the class loader that loaded GridItems.
            intent.setExtrasClassLoader(GridItems.class.getClassLoader());
            intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(),
                    MatrixMediaPlayer.class);
            intent.putExtra("id", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.setData(link);

            intent.setExtrasClassLoader(GridItems.class.getClassLoader());
            getContext().startActivity(intent);
        }
    }
    /**
     * Builds, but does not show, the code-entry dialog from dialog_parental; the caller shows it
     * and supplies the confirm listener. The negative button only dismisses it, and back also
     * cancels it.
     */
    public static Dialog parentalDialog_EnterPass(Activity context, CharSequence positiveButtonText,
                                                  CharSequence negativeButtonText, DialogInterface.OnClickListener onClickPositiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_parental, null);

        final EditText pass_ed = layout.findViewById(R.id.enterPassword);
        // Masks the typed code as password characters.
        pass_ed.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(layout).setTitle(R.string.parental_title).setCancelable(true)
                .setPositiveButton(positiveButtonText, onClickPositiveListener)
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
    /**
     * Shows a non-cancelable, centred error dialog with one confirm button. When called off the
     * main thread, it re-posts itself through runOnUiThread and returns, so the builder always
     * runs on the main thread; the result is stored in the static errorDialog.
     */
    public void createErrorDialog(final CharSequence error) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(error);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(error).setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });

            errorDialog = builder.create();
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }
    /**
     * Creates and shows a fresh non-cancelable progress dialog on each call; with no context it
     * does nothing, and hideLoading then dismisses the earlier instance.
     */
    void showLoadingDialog() {
        if (getContext() != null) {
            mProgressDialog = new ProgressDialog(getContext());

            mProgressDialog.setMessage(getString(R.string.loading_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }


    /**
     * Dismisses the current progress dialog; it is called from the worker thread in
     * checkParentalLock and from the Volley callbacks.
     */
    void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    /**
     * Linear search of the locked channel ids held by DemoApplication. It returns true at the
     * first exact match and false for a null list, an empty list or no match. Example: with the
     * list ["12", "40"], id "40" is locked and "4" is not.
     */
    boolean isChannelLocked(final String id){

        if(DemoApplication.getInstance().getChannelsList()!=null && DemoApplication.getInstance().getChannelsList().size()>0){
            for(String channelid:DemoApplication.getInstance().getChannelsList()){
                if(channelid.equals(id)){
                    return true;
                }
            }
        }
        return false;
    }
    public void VerifyingContent(final String url, final String id) {
        showLoadingDialog();
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("status") == 0) {
                                JSONObject dataobject = response.getJSONObject("data");

                                Uri link =  Uri.parse("https://"+Global.getHostname()+dataobject.getString("url")+"&links="+0+".m3u8");

                                hideLoading();

                                if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
                                    Intent intent = new Intent(getContext(), PlayerActivity.class);
                                    intent.putExtra("id", id);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    intent.setData(link);

                                    intent.setExtrasClassLoader(GridItems.class.getClassLoader());
                                    intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getContext(),
                                            MatrixMediaPlayer.class);
                                    intent.putExtra("id", id);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    intent.setData(link);

                                    intent.setExtrasClassLoader(GridItems.class.getClassLoader());
                                    startActivity(intent);
                                }
                            } else {
                                hideLoading();
                                // Status 30 maps to the too-many-connections message, and that
                                // dialog finishes the host activity when dismissed.
                                if (response.getInt("status") == 30) {
                                    createErrorDialog_ExitPlayer(getString(R.string.error_toomanyconnections));

                                }
                            }
                        } catch (JSONException e) {
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

        }) ;

        // Volley's default policy starts at a 30 s timeout and, with a backoff multiplier of 1.0,
        // doubles it on each of up to 3 retries: 30, 60, 120 and 240 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(request);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Non-cancelable, centred dialog whose single button closes it; when the message equals the
     * too-many-connections string, it also finishes the host activity. Unlike createErrorDialog it
     * does not switch threads, so it must be called on the main thread, which is where Volley
     * delivers the response in VerifyingContent.
     */
    private void createErrorDialog_ExitPlayer(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(error).setCancelable(false).setPositiveButton(R.string.exit_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(error.equals(getString(R.string.error_toomanyconnections)))
                {
                    dialog.cancel();
                    getActivity().finish();

                } else {
                    dialog.cancel();

                }

            }
        });

        errorDialog = builder.create();
        errorDialog.getWindow().setGravity(Gravity.CENTER);
        errorDialog.show();
    }

}
