/*
 * Shows a grid of live channels and an auto-scrolling slider of banner ads and channels, and
 * starts playback when an item is tapped. Channel lists come from a remote API and are cached in
 * the local database for 15 minutes. Each channel is merged with the show now airing on it, read
 * from the EPG database that HomeFragment holds. A loader and a static Timer drive an EPG
 * collection cycle that moves one segment at a time, while main-thread handlers refresh the
 * adapters and retry the EPG merge. Locked channels must pass a parental code check before a
 * player activity launches, and local broadcasts trigger reloads.
 */
package iptv;

import advertisement.AdvertisementFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.android.exoplayer2.demo.PlayerActivity;

import epg.TvGiudeFragment;

import home.HomeFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

import tvguide.epgparser;
import tvguide.programme;
import tvguide.programmemanager;

import vod.AutoScrollViewPager;
import vod.CustomClickListener;
import vod.FixedSpeedScroller;
import vod.GridItems;
import vod.Times;

/**
 * Implements the adapter click callback so the slider adapter can report taps through
 * onClickItems, passing the tapped position as a string.
 */
public class IptvFragment extends Fragment implements CustomClickListener.onAdapterItemClick {
    private static final String TAG = IptvFragment.class.getSimpleName();
    IptvCustomGridView iptvChannelgrid;
    IptvChannelsAdapter iptvchannelAdapter;
    IptvChannelSliderAdapter iptvChannelSliderAdapter;
    List<GridItems> epgArrayList;
    /**
     * iptvchannelsArraylist backs the grid and the click listener. getEpgFromLocal replaces it
     * with a new list object, so any adapter built on the old object must be rebuilt, which that
     * method does.
     */
    ArrayList<GridItems> epgShowsList, iptvchannelsArraylist;
    ProgressDialog mProgressDialog;
    Context context;
    /**
     * Set during the first getEpgFromLocal pass, so the old-EPG cleanup there runs at most once
     * per fragment instance.
     */
    boolean isDeleted = false;
    String play_uri;
    AutoScrollViewPager iptvChannelSliderPager;
    /**
     * 86400 seconds; divided by SEGMENT this gives 8 EPG segments per day.
     */
    public static final int DAY_IN_SEC = 24 * 60 * 60;
    private static final String TVSHOWSREQUEST = "tv_shows_request";
    /**
     * Milliseconds between automatic slider page changes.
     */
    public static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 5000;
    protected static final String VERIFICATION_REQUEST = "verification_request";
    /**
     * Static, so the dialog, the entered code and the parental dialog are shared by every instance
     * of this fragment and held until replaced.
     */
    private static AlertDialog errorDialog;
    private static String pCode;
    private static Dialog parentalDialog;
    /**
     * Keeps the parental dialog from opening a second time while one is up; the dismiss listener
     * set in checkParentalLock resets it.
     */
    private Boolean dialogShownOnce = false;
    private static final String TVCHANNELSREQUEST = "tv_channels_request";
    public static final String EPGREQUEST = "tv_shows_request";
    /**
     * Image widths that decide which EPG image variant becomes the main image or the thumbnail.
     * They are static, so the background parser sees the values chosen by the most recent
     * onViewCreated.
     */
    private static int img_width = 720;
    private static int thumb_img_width = 480;
    DatabaseHandler dbHandler;
    public static final String IPTVREQUEST = "org.calribex.iptvChannelsRequest";
    public static final String ADVERTISEMENTAPIREQUEST = "org.calribex.advertisementRequest";
    public static final String CLEARIPTVCHANNELS = "clear_iptv_channels";
    /**
     * EPG window unit in seconds: 10800 s is 3 hours.
     */
    public static final int SEGMENT=10800;
    TextView iptvErrorText;
    /**
     * Both handlers are created in onViewCreated, so their callbacks run on the thread that
     * created the view, the main thread.
     */
    private Handler epg24hrshandler;
    private Handler handler;
    /**
     * Bound to the main looper so Timer-thread work can be handed back to the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Feeds the slider: stored ads come first when there are any, then channels. Several paths
     * append channels to this list, and getAdvertisementFromLocal replaces it outright.
     */
    List<GridItems> advertisementList = new ArrayList<>();
    /**
     * Stays null when the host activity does not implement the interface, because onAttach ignores
     * the failed cast.
     */
    onAdvertisementClick onAdvertisementClick;

    /**
     * Redraws the slider and then reposts itself after the stored banner refresh time. For
     * example, a bannerRefreshTime of 30 gives a delay of 30000 ms.
     */
    Runnable bannerRefreshTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (iptvChannelSliderAdapter != null) {
                    iptvChannelSliderAdapter.notifyDataSetChanged();
                }
            } finally {
                // The repost is in finally so the chain goes on even if notifying the adapter
                // throws. It only continues while refresh times are stored for the user.
                if (dbHandler.getRefreshTimes(Global.getUser().getServerUsername()) != null && dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).size() > 0) {
                    handler.postDelayed(bannerRefreshTimer, dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).get(0).getBannerRefreshTime() * 1000);
                }

            }
        }
    };

    /**
     * Redraws the grid once. Unlike the banner timer it does not post itself again, so it runs
     * only when startRepeatingTask calls it.
     */
    Runnable previewRefreshTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (iptvchannelAdapter != null) {
                    iptvchannelAdapter.notifyDataSetChanged();
                }
            } finally {
                if (dbHandler.getRefreshTimes(Global.getUser().getServerUsername()) != null && dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).size() > 0) {
                    Log.e(TAG, "previewRefreshTimer" + dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).get(0).getPreviewRefreshTime());
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so dialogs, toasts and adapters have a context before onViewCreated reassigns it.
        this.context = context;
        try {
            onAdvertisementClick = (onAdvertisementClick) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iptv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handlers and dbHandler must exist before initView and loadIptv run, because both use
        // the database and the refresh runnables use the handler.
        handler = new Handler();
        context = getContext();
        epg24hrshandler = new Handler();
        dbHandler = DemoApplication.getDatabaseHelper();
        mProgressDialog = new ProgressDialog(context);
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // The screen width picks the EPG image sizes. A 1080-pixel-wide screen uses 720 for the
        // main image and 480 for the thumbnail. A 320-pixel screen uses 135 for both, so the
        // parser fills only the main image.
        if (width >= 480) {
            img_width = 720;
            thumb_img_width = 480;
        } else {
            img_width = 135;
            thumb_img_width = 135;

        }

        // Order matters here. initView builds the adapters over empty lists, loadIptv fills those
        // lists from the cache or the network, and loader id 2 starts the EPG collection cycle
        // that onLoadFinished keeps going.
        initView(view);
        loadIptv();
        getLoaderManager().initLoader(2, null, new IptvFragment.iptvFragmentEpgLoaderCallbacks());

        itemclickListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            ImageView header_back_button = getActivity().findViewById(R.id.button_header_back);
            if (header_back_button != null) {
                header_back_button.setVisibility(View.GONE);
            }
            TextView title = getActivity().findViewById(R.id.title);
            if (title != null) {
                title.setText(getString(R.string.iptv_text));
                title.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Decides between cached and fresh channel data using the age of the stored iptv timestamp.
     */
    public void loadIptv() {
        // A missing or unparsable timestamp becomes 0, so the age is the whole epoch and a refetch
        // is forced.
        long old_timeStamp = convertToLong(dbHandler.getUpdateTimeStamp(Global.getUser().getServerUsername(), "iptv_timestamp"));
        long currentTime = System.currentTimeMillis() / 1000L;
        long time = currentTime - old_timeStamp;
        long resultMillis = TimeUnit.SECONDS.toMillis(time);
        // For example, a stored time of 1,000,000 and a current time of 1,001,000 is 1000 s, about
        // 16 minutes. That is more than 15, so the cache is cleared and refetched.
        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(resultMillis);
        if (diffInMinutes > 15L) {
            // The deletes run off the main thread. getIptvChannels then runs in onPostExecute on
            // the main thread, so the fetch starts only after the old channel, banner and
            // timestamp rows are gone.
            AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    dbHandler.delete(Global.getUser().getServerUsername(), "table_iptv_channels", "iptv");
                    dbHandler.delete(Global.getUser().getServerUsername(), "table_iptv_banner", "iptv_banner");
                    dbHandler.delete(Global.getUser().getServerUsername(), "table_update_timestamp", "iptv_timestamp");
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    getIptvChannels();
                }
            };
            deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // A fresh cache with rows is shown directly. Passing true lets getEpgFromLocal fetch
            // EPG at once if no show is current.
            if (dbHandler.getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels").size() > 0) {

                getEpgFromLocal(true);
            } else {
                getIptvChannels();
            }
        }
    }

    /**
     * Binds views and creates both adapters. The grid adapter wraps iptvchannelsArraylist, which
     * later code fills in place. The slider adapter is created only when a context is available,
     * and the column count comes from resources.
     */
    public void initView(View view) {
        iptvErrorText = view.findViewById(R.id.iptv_message);
        iptvErrorText.setLinkTextColor(Color.RED);
        iptvErrorText.setMovementMethod(LinkMovementMethod.getInstance());
        iptvChannelgrid = view.findViewById(R.id.iptvChannelgrid);
        iptvchannelsArraylist = new ArrayList<>();
        epgShowsList = new ArrayList<>();
        if (context != null) {
            iptvChannelgrid.setNumColumns(context.getResources().getInteger(R.integer.column_count));
        }
        iptvChannelgrid.setExpanded(true);

        iptvchannelAdapter = new IptvChannelsAdapter(context, iptvchannelsArraylist);
        iptvChannelgrid.setAdapter(iptvchannelAdapter);

        iptvChannelSliderPager = view.findViewById(R.id.channelsviewPager);
        if (context != null) {
            iptvChannelSliderAdapter = new IptvChannelSliderAdapter(context, advertisementList, this);
            iptvChannelSliderPager.setAdapter(iptvChannelSliderAdapter);
        }

        setIptvSlider();


    }

    void startRepeatingTask() {
        // Removes pending callbacks first so repeated calls never stack two banner chains on the
        // handler.
        stopRepeatingTask();
        // Both runnables start only when refresh intervals are stored; otherwise no refresh runs
        // at all.
        if (dbHandler.getRefreshTimes(Global.getUser().getServerUsername()) != null && dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).size() > 0) {
            bannerRefreshTimer.run();
            previewRefreshTimer.run();
        }
    }

    void stopRepeatingTask() {
        if (handler != null && previewRefreshTimer != null) {
            handler.removeCallbacks(previewRefreshTimer);
        }
        if (handler != null && bannerRefreshTimer != null) {
            handler.removeCallbacks(bannerRefreshTimer);
        }
    }

    /**
     * Configures the slider. Pages change every 5 s, one neighbouring page is kept, and touching
     * does not stop the auto-scroll.
     */
    private void setIptvSlider() {

        iptvChannelSliderPager.setInterval(ANIM_VIEWPAGER_DELAY_USER_VIEW);
        iptvChannelSliderPager.startAutoScroll();
        iptvChannelSliderPager.setCurrentItem(0);
        iptvChannelSliderPager.setOffscreenPageLimit(1);
        iptvChannelSliderPager.setStopScrollWhenTouch(false);
        Field mScroller;

        // Swap the pager's private scroller for one with a fixed scroll speed
        try {
            // Replaces ViewPager's private scroller through reflection. If the field is missing or
            // inaccessible, the exception is swallowed and the pager keeps its default scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(iptvChannelSliderPager.getContext());
            mScroller.set(iptvChannelSliderPager, scroller);
        } catch (NoSuchFieldException | IllegalAccessException ignore) {
        }


    }

    private void itemclickListener() {
        iptvChannelgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes iptvchannelsArraylist, the same list the current grid
                // adapter was built on.
                GridItems gridItems = iptvchannelsArraylist.get(position);
                // Playback details are written to Global before playback starts so the player
                // screen can read the title, description, logo and watermark.
                Global.hasData = true;
                Global.hasDataLogo = true;
                Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
                Global.showTitle = gridItems.getTitle();
                Global.channelName=gridItems.getTitle();
                Global.showDescription = gridItems.getDescription();

                // After an EPG merge the thumbnail holds the current show image, which then
                // becomes the logo. Without one, for example an empty string on channels fresh
                // from the API, the channel icon is used.
                if (gridItems.getThumbnail() != null && !gridItems.getThumbnail().isEmpty()) {

                    Global.LogoUrl = gridItems.getThumbnail();
                }else{
                    Global.LogoUrl = gridItems.getChannelicon();
                }
                Global.channelIconUrl =gridItems.getChannelicon();
                Global.waterMark = gridItems.getWatermark();

                // false means no verification request: an allowed channel goes straight to
                // playiptvchannel.
                checkParentalLock(gridItems.getId(), false);
            }
        });
    }

    @Override
    public void onClickItems(String position) {
        // Items flagged with isAdvertisement 1 are banners stored by getAdvertisements and open
        // through the redirect API. Every other slider item is a channel appended to the list, and
        // it plays like a tap in the grid.
        if (advertisementList.get(Integer.parseInt(position)).isAdvertisement() == 1) {
            getRedirectUrl(advertisementList.get(Integer.parseInt(position)).getId(), advertisementList.get(Integer.parseInt(position)).getParameter());
        } else {
            checkParentalLock(advertisementList.get(Integer.parseInt(position)).getId(), false);
        }
    }

    /**
     * Fetches the full channel list, fills the grid, slider and database, and then moves on to the
     * EPG merge through get24HourEpgData.
     */
    public void getIptvChannels() {
        showLoadingDialog();
        String url = Apis.iptvChannelsUrl + MobileActivity.param + "&network=" + MobileActivity.NETWORK;
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The data object is read before the status check, so a response
                            // without it ends in the catch block, which only hides the loading
                            // dialog.
                            JSONObject responseObject = response.getJSONObject("data");
                            if (response.getInt("status") == 0) {
                                JSONArray jsonArray = responseObject.getJSONArray("channels");
                                if (jsonArray.length() > 0) {
                                    // Each channel's icon, banner, preview and watermark paths get
                                    // an https and host prefix. The thumbnail and main image stay
                                    // empty until an EPG merge fills them.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        GridItems gridItems = new GridItems();
                                        gridItems.setTitle(jsonObject.getString("name"));
                                        gridItems.setChannelicon("https://" + Global.getHostname() + jsonObject.getString("icon"));
                                        gridItems.setBanner("https://" + Global.getHostname() + jsonObject.getString("banner"));
                                        gridItems.setThumbnail("");
                                        gridItems.setImage_url("");
                                        gridItems.setPreview("https://" + Global.getHostname() + jsonObject.getString("preview"));
                                        gridItems.setId(jsonObject.getString("id"));
                                        gridItems.setWatermark("https://" + Global.getHostname() + jsonObject.getString("watermark"));
                                        gridItems.setChannelNumber(jsonObject.getInt("number"));
                                        iptvchannelsArraylist.add(gridItems);
                                        // Each channel is inserted as its own row, in the order
                                        // the API returned them.
                                        dbHandler.insertIptvChannels(gridItems, "table_iptv_channels", Global.getUser().getServerUsername(), "iptv");

                                    }
                                    // Until getAdvertisementFromLocal replaces the list, the
                                    // slider shows the same channels as the grid.
                                    advertisementList.addAll(iptvchannelsArraylist);
                                    iptvchannelAdapter.notifyDataSetChanged();
                                    iptvChannelSliderAdapter.notifyDataSetChanged();
                                    // Stored in seconds; loadIptv compares against it for the
                                    // 15-minute cache rule.
                                    dbHandler.insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000L), Global.getUser().getServerUsername(), "iptv_timestamp");
                                    // get24HourEpgData hides the loading dialog and merges in the
                                    // current shows.
                                    get24HourEpgData();
                                } else {
                                    // An empty channel list shows the error text only while the
                                    // fragment is still attached and not being removed.
                                    if (getActivity() != null && !getActivity().isFinishing() && !isRemoving()) {
                                        hideLoading();
                                        iptvErrorText.setVisibility(View.VISIBLE);
                                        String url_payment = "https://" + getString(R.string.portalHostname) + getString(R.string.payment_url);
                                        Boolean paymentlogin = getResources().getBoolean(R.bool.payment_login);
                                        // Opens the payment page only when the configured URL is
                                        // valid and payment login is enabled in resources. Every
                                        // table is then cleared so the next launch starts with no
                                        // cached data.
                                        if (url_payment.length() > 0 && URLUtil.isValidUrl(url_payment) && paymentlogin) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_payment));
                                            startActivity(intent);
                                            dbHandler.deleteAlltables();
                                        }
                                    }
                                }
                                // On status 0 the settings block is read whether or not channels
                                // came back. It stores the banner and preview refresh intervals
                                // that the refresh runnables read.
                                JSONObject settingsObject = responseObject.getJSONObject("settings");
                                dbHandler.insertBannerRefreshTime(settingsObject.getInt("bannerRefresh"), settingsObject.getInt("previewRefresh"), Global.getUser().getServerUsername());

                            } else if (response.getInt("status") == 30) {
                                hideLoading();
                                createErrorDialog_ExitPlayer(getString(R.string.error_channellist_30));
                            } else if (response.getInt("status") == 31) {
                                hideLoading();
                                createErrorDialog_ExitPlayer(getString(R.string.error_channellist_31));
                            } else if (response.getInt("status") == 32) {
                                hideLoading();
                                createErrorDialog_ExitPlayer(getString(R.string.error_channellist_32));
                            }

                        } catch (JSONException e) {
                            hideLoading();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        });
        // Volley retry policy: 30 s initial timeout, up to 3 retries, and a backoff multiplier of
        // 1.0, so each retry keeps the 30 s timeout.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        // Tagged IPTVREQUEST so the broadcast receiver can cancel a pending fetch before starting
        // a refresh.
        DemoApplication.getInstance().addToRequestQueue(jsonObjRequest, IPTVREQUEST);
    }

    /**
     * Refreshes the channel list quietly, with no loading dialog, when the receiver gets
     * CLEARIPTVCHANNELS. It rewrites the database only when the response holds channels not
     * already stored.
     */
    public void refreshIptvChannels() {
        ArrayList<GridItems> newChannels = new ArrayList<>();
        ArrayList<GridItems> responseChannels = new ArrayList<>();
        String url = Apis.iptvChannelsUrl + MobileActivity.param + "&network=" + MobileActivity.NETWORK;
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject responseObject = response.getJSONObject("data");
                            // Settings are read before the status check here, so a response
                            // without them aborts the whole parse in the silent catch block.
                            JSONObject settingsObject = responseObject.getJSONObject("settings");
                            dbHandler.insertBannerRefreshTime(settingsObject.getInt("bannerRefresh"), settingsObject.getInt("previewRefresh"), Global.getUser().getServerUsername());
                            if (response.getInt("status") == 0) {

                                JSONArray jsonArray = responseObject.getJSONArray("channels");

                                if (jsonArray.length() > 0) {
                                    // Builds channels with the same field mapping as
                                    // getIptvChannels.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        GridItems gridItems = new GridItems();
                                        gridItems.setTitle(jsonObject.getString("name"));
                                        gridItems.setChannelicon("https://" + Global.getHostname() + jsonObject.getString("icon"));
                                        gridItems.setBanner("https://" + Global.getHostname() + jsonObject.getString("banner"));
                                        gridItems.setPreview("https://" + Global.getHostname() + jsonObject.getString("preview"));
                                        gridItems.setThumbnail("");
                                        gridItems.setImage_url("");
                                        gridItems.setId(jsonObject.getString("id"));
                                        gridItems.setWatermark("https://" + Global.getHostname() + jsonObject.getString("watermark"));
                                        gridItems.setChannelNumber(jsonObject.getInt("number"));
                                        // compared against the stored channels below
                                        newChannels.add(gridItems);

                                        // all channels from the response
                                        responseChannels.add(gridItems);
                                    }
                                    // removeAll compares through GridItems.equals. Afterwards
                                    // newChannels holds only the response channels that equal no
                                    // stored channel.
                                    ArrayList<GridItems> storedChannels = dbHandler.getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels");
                                    newChannels.removeAll(storedChannels);

                                    // For example, with 10 stored channels and a response of 11
                                    // that includes one unmatched entry, all rows are deleted and
                                    // all 11 are inserted. A response that only drops channels
                                    // leaves newChannels empty, and nothing changes.
                                    if (newChannels.size() > 0 && storedChannels.size() > 0) {
                                        iptvErrorText.setVisibility(View.GONE);
                                        dbHandler.delete(Global.getUser().getServerUsername(), "table_iptv_channels", "iptv");
                                        dbHandler.insertIptvChannelsList(responseChannels, "table_iptv_channels", Global.getUser().getServerUsername(), "iptv");
                                        // clear plus addAll keeps the same list object, so the
                                        // existing grid adapter sees the new contents.
                                        iptvchannelsArraylist.clear();
                                        iptvchannelsArraylist.addAll(responseChannels);
                                        iptvchannelAdapter.notifyDataSetChanged();
                                        iptvChannelSliderAdapter.notifyDataSetChanged();


                                        dbHandler.insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000L), Global.getUser().getServerUsername(), "iptv_timestamp");
                                        get24HourEpgData();
                                    } else if (storedChannels.size() <= 0) {
                                        iptvErrorText.setVisibility(View.GONE);
                                        dbHandler.insertIptvChannelsList(newChannels, "table_iptv_channels", Global.getUser().getServerUsername(), "iptv");
                                        iptvchannelsArraylist.addAll(newChannels);
                                        iptvchannelAdapter.notifyDataSetChanged();
                                        iptvChannelSliderAdapter.notifyDataSetChanged();

                                        dbHandler.insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000L), Global.getUser().getServerUsername(), "iptv_timestamp");
                                        get24HourEpgData();
                                    }
                                }

                            } else if (response.getInt("status") == 30) {
                                hideLoading();
                                createErrorDialog_ExitPlayer(getString(R.string.error_channellist_30));
                            } else if (response.getInt("status") == 31) {
                                hideLoading();
                                createErrorDialog_ExitPlayer(getString(R.string.error_channellist_31));
                            } else if (response.getInt("status") == 32) {
                                hideLoading();
                                createErrorDialog_ExitPlayer(getString(R.string.error_channellist_32));
                            }

                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonObjRequest, IPTVREQUEST);
    }

    /**
     * Hides the loading dialog and merges the current EPG from the shared database into the grid.
     */
    public void get24HourEpgData() {
        hideLoading();
        long currentTime = System.currentTimeMillis() / 1000L;
        long startTime = currentTime - currentTime % SEGMENT;
        long endTime = startTime + SEGMENT;
        Log.e(TAG, "iptv get24HourEpgData");
        String url = Apis.iptvshowtimelist + MobileActivity.param + "&network=" + MobileActivity.NETWORK + "&startTime=" + String.valueOf(startTime) + "&endTime=" + String.valueOf(endTime);
        // Needs HomeFragment's EPG database; when it is null, nothing is merged.
        // getEpgFromLocal(false) reschedules this method 60 s later whenever no show is current.
        if (HomeFragment.mx3epgDb != null) {
            HomeFragment.mx3epgDb.getcurrentEpgData(currentTime);
            getEpgFromLocal(false);
        }


    }

    /**
     * Posted by getEpgFromLocal on epg24hrshandler to retry the merge. onDestroy removes it.
     */
    final Runnable epg24hrsrunnable = new Runnable() {
        public void run() {
            get24HourEpgData();
        }
    };


    /**
     * Downloads a show list and parses it in the background. startTime, endTime and curTime are
     * forwarded so the parser can record the cached window.
     */
    public void getEpg(String url, String startTime, String endTime, String curTime) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs only while attached, because the parser needs an activity context and may
                // open dialogs.
                if (getActivity() != null) {
                    // The running flag stays true until the parser's onPostExecute or onPause
                    // clears it.
                    DemoApplication.getInstance().taskIsRunning(true);
                    ParseEpgResponse parseEpgResponse = new ParseEpgResponse(getActivity());
                    // The argument order gives the parser strings[0] = response body, [1] =
                    // curTime, [2] = startTime, [3] = endTime.
                    parseEpgResponse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response, curTime, startTime, endTime);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(request, TVSHOWSREQUEST);

    }

    /**
     * Runs on the Timer's own thread and posts to the main looper, because the LoaderManager must
     * be used on the main thread. Restarting loader 2 leads back into onLoadFinished, which
     * schedules the next timer. When the fragment is detached no restart happens, and the cycle
     * stops until onViewCreated starts the loader again.
     */
    private class UpdateBackgroundTask extends TimerTask {
        public void run() {

            mHandler.post(new Runnable() {
                public void run() {
                    FragmentActivity activity = getActivity();
                    Log.i("Info", "UpdateBackgroundTask");
                    if (activity != null) {
                        Log.i("Info", "UpdateBackgroundTask- restartLoader");
                        getLoaderManager().restartLoader(2, null, new IptvFragment.iptvFragmentEpgLoaderCallbacks());
                    }
                }
            });
        }
    }

    /**
     * Parses a show-list response off the main thread into table_epg and records the fetched
     * window. Then, on the main thread, it broadcasts that EPG was inserted and merges again.
     */
    public class ParseEpgResponse extends AsyncTask<String, Void, String> {
        Context context;

        public ParseEpgResponse(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONArray imagesArray;
            // A cancelled task writes nothing and returns at once.
            if (isCancelled()) {
                return null;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(strings[0]);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // Status 0 is parsed. Status 30 opens the too-many-connections dialog, and
                    // every other status opens the authentication error dialog. Those dialogs post
                    // themselves to the UI thread, so they can be called from doInBackground.
                    if (jsonObject.getInt("status") == 0) {
                        JSONArray channelsArray = dataObject.getJSONArray("channels");
                        for (int i = 0; i < channelsArray.length(); i++) {
                            // One GridItems per channel carries the channel id. It is filled and
                            // inserted once per show, so each show becomes its own row.
                            GridItems event = new GridItems();
                            JSONObject channelsObject = channelsArray.getJSONObject(i);
                            JSONArray showTimesArray = channelsObject.getJSONArray("showTimes");
                            event.setId(channelsObject.getString("id"));
                            if (showTimesArray.length() > 0) {
                                for (int j = 0; j < showTimesArray.length(); j++) {
                                    JSONObject eventObject = showTimesArray.getJSONObject(j);
                                    event.setTitle(eventObject.getString("showName"));
                                    event.setDescription(eventObject.getString("synopsis"));
                                    event.setTime(String.valueOf(eventObject.getLong("startTime")));
                                    event.setEndTime(String.valueOf(eventObject.getLong("endTime")));
                                    imagesArray = eventObject.getJSONArray("images");
                                    // Each image's width string is matched against the sizes
                                    // chosen in onViewCreated. With 720/480, a 720 image becomes
                                    // the main image and a 480 image the thumbnail. With 135/135
                                    // the first branch always wins, so the thumbnail is never set
                                    // here.
                                    for (int k = 0; context != null && k < imagesArray.length(); k++) {
                                        JSONObject imagesObject = imagesArray.getJSONObject(k);
                                        if(imagesObject!=null && imagesObject.getString("width").equals(Integer.toString(img_width))) {
                                            event.setImage_url("https://" + Global.getHostname() + imagesObject.getString("url"));
                                        }else if(imagesObject!=null && imagesObject.getString("width").equals(Integer.toString(thumb_img_width))) {

                                            event.setThumbnail("https://" + Global.getHostname() + imagesObject.getString("url"));

                                        }
                                    }

                                    dbHandler.insertEpgData(event, "table_epg", Global.getUser().getServerUsername());
                                }
                            }
                        }
                        // Stores the window as current time, start and end, parsed from
                        // strings[1], [2] and [3].
                        dbHandler.insertCacheExpiryHours(Global.getUser().getServerUsername(), Long.parseLong(strings[1]), Long.parseLong(strings[2]),Long.parseLong(strings[3]));
                    }else if (jsonObject.getInt("status") == 30) {
                        createErrorDialog_ExitPlayer(getString(R.string.error_toomanyconnections));
                    }
                    else {
                        createErrorDialog_ExitPlayer(getString(R.string.error_authentication));
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }


            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Clearing the flag here matches the taskIsRunning(true) set in getEpg.
            DemoApplication.getInstance().taskIsRunning(false);

            Intent intent = new Intent("org.calribex.epg_inserted_intent");
            LocalBroadcastManager.getInstance(DemoApplication.getInstance()).sendBroadcast(intent);
            getEpgFromLocal(false);
        }
    }

    /**
     * Rebuilds the grid from the cached channels plus the show now airing on each. It then loads
     * the slider ads, runs a one-time cleanup of old EPG data and restarts the refresh runnables.
     * fromGet24HourData decides whether a missing current EPG triggers an immediate fetch or a 60
     * s retry.
     */
    public void getEpgFromLocal(boolean fromGet24HourData) {
        long currentTime = System.currentTimeMillis() / 1000L;
        // Returns before anything else, so in this case ads, cleanup and refresh timers are not
        // started either.
        if(HomeFragment.mx3epgDb==null){
            Log.e("IptvFragment", "Local_mx3epgDb is NULL");
            return;
        }
        ArrayList<GridItems> currentEpgList = HomeFragment.mx3epgDb.getcurrentEpgData(currentTime);
        if (iptvchannelsArraylist.size() > 0) {
            iptvchannelsArraylist.clear();
        }
        // A new list object comes from the database. The old adapter still wraps the previous
        // list, which is why the branches below set a new adapter.
        iptvchannelsArraylist = dbHandler.getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels");
        iptvchannelAdapter.notifyDataSetChanged();
        List<GridItems> epgChannels = new ArrayList<>();

        if (currentEpgList.size() > 0) {
            for (int i = 0; i < iptvchannelsArraylist.size(); i++) {
                GridItems channel = new GridItems();
                channel.setId(iptvchannelsArraylist.get(i).getId());
                channel.setTitle(iptvchannelsArraylist.get(i).getTitle());

                // The scan costs channels times entries. Every matching entry overwrites the
                // fields, so the last match for a channel wins.
                for (int j = 0; j < currentEpgList.size(); j++) {
                    if (iptvchannelsArraylist.get(i).getId().equals(currentEpgList.get(j).getId())) {

                        if (currentEpgList.get(j).getTitle() != null) {
                            // The show title goes into the description so the grid can show what
                            // is playing under the channel name.
                            channel.setDescription(currentEpgList.get(j).getTitle());
                        }

                        if (currentEpgList.get(j).getImage_url() != null) {
                            channel.setImage_url(currentEpgList.get(j).getImage_url());
                        } else {

                            // A single space marks a missing image rather than null.
                            channel.setImage_url(" ");
                        }
                        // Thumbnail fallback: the EPG thumbnail if non-empty, else the EPG main
                        // image if non-empty, else the channel icon. A null thumbnail becomes a
                        // single space.
                        if (currentEpgList.get(j).getThumbnail() != null) {

                            if (currentEpgList.get(j).getThumbnail().length() > 0) {
                                channel.setThumbnail(currentEpgList.get(j).getThumbnail());
                            }else if(currentEpgList.get(j).getImage_url().length() > 0){
                                channel.setThumbnail(currentEpgList.get(j).getImage_url());

                            }else{
                                channel.setThumbnail(iptvchannelsArraylist.get(i).getChannelicon());
                            }
                        } else {
                            channel.setThumbnail(" ");
                        }

                        channel.setId(iptvchannelsArraylist.get(i).getId());
                        channel.setTitle(iptvchannelsArraylist.get(i).getTitle());

                        channel.setChannelicon(iptvchannelsArraylist.get(i).getChannelicon());
                        channel.setChannelNumber(iptvchannelsArraylist.get(i).getChannelNumber());
                        channel.setWatermark(iptvchannelsArraylist.get(i).getWatermark());
                        channel.setPreview(iptvchannelsArraylist.get(i).getPreview());
                        channel.setBanner(iptvchannelsArraylist.get(i).getBanner());
                    }
                }
                // Copied whether or not a show matched, so a channel with nothing airing still
                // keeps its icon, number, watermark, preview and banner.
                channel.setChannelicon(iptvchannelsArraylist.get(i).getChannelicon());
                channel.setChannelNumber(iptvchannelsArraylist.get(i).getChannelNumber());
                channel.setWatermark(iptvchannelsArraylist.get(i).getWatermark());
                channel.setPreview(iptvchannelsArraylist.get(i).getPreview());
                channel.setBanner(iptvchannelsArraylist.get(i).getBanner());

                epgChannels.add(channel);
            }
            iptvchannelsArraylist.clear();
            // The cast holds because epgChannels was created as an ArrayList. From here on the
            // grid shows the merged entries.
            iptvchannelsArraylist = (ArrayList<GridItems>) epgChannels;
            if (context != null) {
                iptvchannelAdapter = new IptvChannelsAdapter(context, iptvchannelsArraylist);
                iptvChannelgrid.setAdapter(iptvchannelAdapter);
                iptvchannelAdapter.notifyDataSetChanged();
            }
        }else if(iptvchannelsArraylist.size() > 0){
            if (context != null) {
                iptvchannelAdapter = new IptvChannelsAdapter(context, iptvchannelsArraylist);
                iptvChannelgrid.setAdapter(iptvchannelAdapter);
                if(fromGet24HourData)
                {
                    get24HourEpgData();
                }
                else{
                    epg24hrshandler.postDelayed(epg24hrsrunnable, 60000);
                }

            }
        }
        // Ads are loaded after the channel list is final, so channels without an ad can be
        // appended to the slider.
        advertisements();

        List<Times> timeList = dbHandler.timesList(Global.getUser().getServerUsername());


        long now = System.currentTimeMillis() / 1000L;

        if (!isDeleted) {
            isDeleted = true;
            if (timeList.size() > 0) {
                // Hours until the stored end time, truncated. For example, 36000 s is 10 hours,
                // which is below 12, so older data is deleted.
                int timeDifference = (int) ((timeList.get(0).getEnd_time() - now) / 3600);  // 3600 = 60 * 60

                if (timeDifference < 12) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.HOUR_OF_DAY, 0);
                    long calendarTime = TimeUnit.MILLISECONDS.toSeconds(cal.getTimeInMillis());

                    cal.setTimeInMillis(timeList.get(0).getEnd_time() * 1000L);
                    cal.set(Calendar.HOUR_OF_DAY, 12);
                    long addHours = TimeUnit.MILLISECONDS.toSeconds(cal.getTimeInMillis());
                    // Deletion is keyed by the stored current hour of the first times entry.
                    dbHandler.deleteOlderData(Global.getUser().getServerUsername(), timeList.get(0).getCurrent_hour());

                }

            }
        }
        // Restarts the banner and preview refresh after every rebuild; the runnables remove any
        // pending callbacks first.
        startRepeatingTask();

    }


    /**
     * Requests the 6-hour window that contains now and then clears the stored EPG update time. For
     * example, at 1,000,000 s: 1,000,000 % 21600 = 6,400, so the window runs from 993,600 to
     * 1,015,200.
     */
    public void onDeleteEpgData() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, 0);
        long currentTime = TimeUnit.MILLISECONDS.toSeconds(cal.getTimeInMillis());
        long cur_Time = currentTime - currentTime % 21600;

        long startTime;
        long endTime = cur_Time + 21600;
        startTime = cur_Time;

        getEpg(Apis.iptvshowtimelist + MobileActivity.param + "&network=" + MobileActivity.NETWORK + "&startTime=" + String.valueOf(startTime) + "&endTime=" + String.valueOf(endTime), String.valueOf(startTime), String.valueOf(endTime), String.valueOf(currentTime));
        dbHandler.deleteEpgUpdateTime(Global.getUser().getServerUsername());
    }

    void showLoadingDialog() {
        // Failures to show the dialog, for example while the host window is going away, are
        // swallowed.
        try {
            if (context != null && mProgressDialog != null) {
                mProgressDialog.setMessage(getString(R.string.loading_message));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    void hideLoading() {
        // Dismisses only while the activity exists and is not finishing.
        if (getActivity() != null && !getActivity().isFinishing() && mProgressDialog != null) {
            Log.e("HideLoading", "Called");
            mProgressDialog.dismiss();
        }
    }

    /**
     * Drives the EPG collection cycle. Each load result moves the collection day one SEGMENT
     * forward and then backward through the static epgparser state. After that it keeps a sliding
     * window of segments and times the next reload by the earliest programme end.
     */
    private class iptvFragmentEpgLoaderCallbacks implements LoaderManager.LoaderCallbacks<LinkedHashMap<String, List<programme>>> {
        @Override
        public Loader<LinkedHashMap<String, List<programme>>> onCreateLoader(int id, Bundle args) {
            // Only loader id 2, the id used by initLoader and restartLoader, creates a
            // programmemanager.
            if (!(id == 2)) {
                return null;
            } else {
                return new programmemanager(getContext());
            }
        }

        @Override
        public void onLoadFinished(Loader<LinkedHashMap<String, List<programme>>> loader, LinkedHashMap<String, List<programme>> data) {
            // Start the update timer here to refresh the data
            Log.d(TAG, "EPG CB CollDay " + epgparser.epgGetCollectionDay() + " MaxDay " + epgparser.epgGetMaxForwardDays());

            long currentTime = System.currentTimeMillis() / 1000L;
            // For example, at 1,000,000 s: curSegment = 1,000,000 / 10800 = 92.
            int curSegment = (int) (currentTime / SEGMENT);


            long endTimeofSegment = 0;

            // At 1,000,000 s: dayIndex = 11, since 11 × 86400 = 950,400, and dayStartSegment = 11
            // × 8 = 88.
            int dayIndex = (int) (System.currentTimeMillis() / 1000L) / DAY_IN_SEC;
            // segment index at the start of the current day
            int dayStartSegment = dayIndex * (DAY_IN_SEC / SEGMENT);

            // Forward phase: each callback adds one SEGMENT to the collection day until it reaches
            // the forward limit. The limit is compared in seconds.
            if (!epgparser.epgGetForwardStatus()) {
                epgparser.epgSetCollectionDay(epgparser.epgGetCollectionDay() + SEGMENT);
                if (epgparser.epgGetCollectionDay() >= epgparser.epgGetMaxForwardDays()) {
                    epgparser.epgSetForwardStatus(true);
                    // For example, with a forward limit of 21600 and dayStartSegment 88,
                    // endSegment = 88 + 2 = 90.
                    endTimeofSegment = dayStartSegment + (epgparser.epgGetMaxForwardDays() / SEGMENT);
                    epgparser.endSegment = (int) endTimeofSegment;
                    // Backward collection then starts one segment before day start.
                    epgparser.epgSetCollectionDay(-SEGMENT);
                    epgparser.curSegment = curSegment;
                    // A backward limit of 0 marks the backward phase done, so steady mode begins
                    // in this same callback.
                    if (epgparser.epgGetMaxBackDays() == 0) {
                        epgparser.epgSetBackwardStatus(true);
                    }
                }
            } else if (!epgparser.epgGetBackwardStatus()) {
                // Backward phase: steps back one SEGMENT per callback until it passes minus the
                // backward limit, then records startSegment and resets the collection day to 0.
                epgparser.epgSetCollectionDay(epgparser.epgGetCollectionDay() - SEGMENT);
                if (epgparser.epgGetCollectionDay() < -epgparser.epgGetMaxBackDays()) {
                    epgparser.startSegment = (int) (dayStartSegment - (epgparser.epgGetMaxBackDays() / SEGMENT));
                    epgparser.epgSetBackwardStatus(true);
                    epgparser.epgSetCollectionDay(0);
                }
            }
            // Both phases done: steady mode, where reloads follow programme end times and the
            // window slides as segments pass.
            if (epgparser.epgGetForwardStatus() && epgparser.epgGetBackwardStatus()) {
                epgparser.epgSetCollectionMode(1);
                int timerSeconds = 60;
                long tempTime = 0;


                // Column 0 is the earliest programme end time and column 1 its start time; the
                // timer waits until that end.
                Cursor c = HomeFragment.mx3epgDb.getLeastEndTime();

                if (c.getCount() != 0 && c.moveToNext()) {
                    long now = System.currentTimeMillis() / 1000L;
                    epgparser.endTimeInsec = c.getInt(0);
                    epgparser.startTimeInsec = c.getInt(1);


                    // A zero in either column means no usable programme, so the cycle polls every
                    // 60 s.
                    if (epgparser.endTimeInsec == 0 || epgparser.startTimeInsec == 0) {
                        timerSeconds = 60;
                    } else {
                        timerSeconds = (int) (epgparser.endTimeInsec - now);
                    }
                }
                c.close();

                // The clock has entered a new segment since the last slide, so programmes are
                // deleted up to the end of the oldest kept segment.
                if (curSegment > epgparser.curSegment) {
                    tempTime = epgparser.startSegment * SEGMENT;
                    HomeFragment.mx3epgDb.deleteProgramme(tempTime + SEGMENT);
                }

                if (curSegment > epgparser.curSegment) {
                    // Slides the window one segment forward. For example, with endSegment 90 the
                    // times become 961,200 to 982,800, both segment counters grow by 1, and the
                    // next reload comes after 1 s.
                    epgparser.startTimeInsec = (epgparser.endSegment - 1) * SEGMENT;
                    epgparser.endTimeInsec = (epgparser.endSegment + 1) * SEGMENT;
                    epgparser.curSegment = curSegment;
                    epgparser.startSegment += 1;
                    epgparser.endSegment += 1;
                    timerSeconds = 1;
                }
                Log.e(TAG, "EPG Timer: " + timerSeconds + "Start : " + epgparser.startTimeInsec + "End : " + epgparser.endTimeInsec);
                startBackgroundTimer(timerSeconds);
                return;
            }
            // Still collecting: reload after 1 s so the next segment is fetched soon.
            startBackgroundTimer(1);
        }

        @Override
        public void onLoaderReset(Loader<LinkedHashMap<String, List<programme>>> loader) {
        }
    }

    /**
     * The Timer is static and shared, so cancelling the previous one keeps at most one pending
     * reload across all instances.
     */
    private void startBackgroundTimer(int seconds) {
        Log.i("Info", "startBackgroundTimer");
        if (epgparser.mEPGBackgroundTimer != null) {
            epgparser.mEPGBackgroundTimer.cancel();
        }
        epgparser.mEPGBackgroundTimer = new Timer();
        // The delay is in milliseconds, for example 60 s gives 60000 ms.
        epgparser.mEPGBackgroundTimer.schedule(new IptvFragment.UpdateBackgroundTask(), (seconds * 1000));
    }

    /**
     * Linear scan of the application's locked channel ids; a null or empty list means no channel
     * is locked.
     */
    public static boolean isChannelLocked(String channelId) {
        if (DemoApplication.getInstance().getChannelsList() != null) {
            if (DemoApplication.getInstance().getChannelsList().size() > 0) {
                for (String id : DemoApplication.getInstance().getChannelsList()) {

                    if (id.equals(channelId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows a modal error dialog on the UI thread, so it can be called from any thread while the
     * fragment has an activity.
     */
    private void createErrorDialog_ExitPlayer(final String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.exit_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int which) {
                                    // Matched by message text: only the too-many-connections
                                    // message finishes the host activity; other messages just
                                    // close the dialog.
                                    if (message.equals(getString(R.string.error_toomanyconnections))) {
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
            });
        }
    }

    /**
     * Returns 0 for null or non-numeric input instead of throwing.
     */
    public long convertToLong(String value) {

        long returnValue = 0;
        if (value != null) {
            try {
                returnValue = Long.parseLong(value);
            } catch (NumberFormatException e) {
            }
        }
        return returnValue;
    }

    /**
     * Builds, but does not show, a dialog whose code field masks input. The caller supplies the
     * confirm listener, and the cancel button only dismisses.
     */
    public static Dialog parentalDialog_EnterPass(Activity activity, CharSequence positiveButtonText, CharSequence negativeButtonText, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        View view = activity.getLayoutInflater().inflate(R.layout.dialog_parental, null);
        EditText pCodeEditText = view.findViewById(R.id.enterPassword);
        pCodeEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(view)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(positiveButtonText, okListener)
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Plays or verifies a channel, asking for the parental code first when parental control is
     * enabled and the channel id is in the locked list.
     */
    public void checkParentalLock(final String id, final boolean contentverifyreq) {

        if (DemoApplication.getInstance().isEnabled() && isChannelLocked(id)) {
            parentalDialog = parentalDialog_EnterPass(
                    getActivity(),
                    getText(R.string.parental_entercode_confirm),
                    getText(R.string.parental_entercode_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the field from the static parentalDialog just created, because
                            // the layout was inflated inside parentalDialog_EnterPass.
                            EditText passedcode = parentalDialog.findViewById(R.id.enterPassword);
                            //receive code
                            if (passedcode != null && !passedcode.getText().toString().trim().equals("")) {
                                pCode = passedcode.getText().toString().trim();
                                showLoadingDialog();


                                // The code check runs on a separate thread off the main thread.
                                // Any exception leaves hasAccess false, which counts as a wrong
                                // code.
                                new Thread(new Runnable() {
                                    public void run() {
                                        boolean hasAccess = false;
                                        try {
                                            hasAccess = ParentalUtils.getStatus(pCode, Global.getProvider(),
                                                    Global.getUser().getServerUsername(),
                                                    Global.getUser().getServerPassword(),
                                                    Global.deviceType,
                                                    Global.deviceId);

                                        } catch (Exception ignored) {
                                        }
                                        hideLoading();
                                        if (hasAccess) {
                                            if (getActivity() != null) {
                                                //NOTE : if user entered correct code then play the video
                                                getActivity().runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        // Both callers in this class pass false, so access
                                                        // normally leads to playiptvchannel.
                                                        if (contentverifyreq) {
                                                            String url = Apis.iptvverificationurl + MobileActivity.param + "&links=0&parentalControlCode=" + pCode + "&channelID=" + id + "&network=" + MobileActivity.NETWORK;

                                                            VerifyingContent(url, id);
                                                        } else {
                                                            playiptvchannel(id);
                                                        }
                                                        // Clears the static code once used so the next check
                                                        // starts empty.
                                                        pCode = "";
                                                    }
                                                });
                                            }
                                        } else {
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        createErrorDialog(getText(R.string.parental_incorrectcode));
                                                    }
                                                });

                                            }
                                        }
                                    }
                                }).start();
                            } else {

                                Toast.makeText(context, getString(R.string.parental_code_empty), Toast.LENGTH_LONG).show();

                            }
                        }
                    }
            );
            // Shows the dialog only when it is not already showing and no earlier one is still
            // flagged as open.
            if (!parentalDialog.isShowing()) {

                if (!dialogShownOnce) {
                    parentalDialog.show();
                    dialogShownOnce = true;
                }
            }
            // Resetting the flag on dismiss lets the next tap open the dialog again.
            parentalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShownOnce = false;
                }
            });

        } else {
            // Parental control is off or the channel is not locked; the verification path uses
            // whatever value the static pCode currently holds.
            if (contentverifyreq) {
                String url = Apis.iptvverificationurl + MobileActivity.param + "&links=0&parentalControlCode=" + pCode + "&channelID=" + id + "&network=" + MobileActivity.NETWORK;

                VerifyingContent(url, id);
            } else {
                playiptvchannel(id);
            }

        }

    }
    /**
     * Asks the server for a play URL and launches a player. Status 0 builds the stream URI from
     * data.url, status 30 opens the too-many-connections dialog, and other statuses are ignored.
     */
    public  void VerifyingContent(String url, String id) {
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status") == 0) {
                        JSONObject responseObject = response.getJSONObject("data");
                        // The stream URI is https plus the host plus the returned path, with
                        // "&links=1.m3u8" appended.
                        play_uri = "https://" + Global.getHostname() + responseObject.getString("url") + "&links=1.m3u8";
                        Uri videoUri = Uri.parse(play_uri);

                        // One device model, matched by Build.MODEL, gets PlayerActivity with a
                        // custom action; all others get MatrixMediaPlayer. The flags reuse a
                        // player instance already on top instead of stacking a new one.
                        if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
                            Intent intent = new Intent(getContext(),
                                    PlayerActivity.class);
                            intent.putExtra("id", id);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setData(videoUri);
                            intent.setExtrasClassLoader(GridItems.class.getClassLoader());
                            intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(),
                                    MatrixMediaPlayer.class);
                            intent.putExtra("id", id);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setData(videoUri);
                            intent.setExtrasClassLoader(GridItems.class.getClassLoader());
                            startActivity(intent);

                        }

                    } else if (response.getInt("status") == 30) {
                        createErrorDialog_ExitPlayer(getString(R.string.error_toomanyconnections));
                    }


                } catch (JSONException e) {
                    //hide progress bar
                    hideLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonObjRequest, VERIFICATION_REQUEST);

    }

    /**
     * Builds the playback URI from the channel id plus subscriber, provider, password, device type
     * 8 and device id as query parameters, then launches the same player choice as
     * VerifyingContent.
     */
    void playiptvchannel(String id) {

        String data = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() + "&password=" + Global.getUser().getServerPassword() + "&device=8&deviceid=" + Global.deviceId + "&network=" + MobileActivity.NETWORK;

        Uri videoUri = Uri.parse(Apis.iptvPlayChannelUrl + "&channelID=" + id + data + "&links=1&m3u8=yes");


        if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
            Intent intent = new Intent(getContext(), PlayerActivity.class);
            intent.putExtra("id", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setData(videoUri);
            intent.setExtrasClassLoader(GridItems.class.getClassLoader());
            intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), MatrixMediaPlayer.class);
            intent.putExtra("id", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setData(videoUri);
            intent.setExtrasClassLoader(GridItems.class.getClassLoader());
            startActivity(intent);
        }


    }


    @Override
    public void onStart() {
        super.onStart();

        // One receiver is registered under six filters; onPause undoes all of them with a single
        // unregisterReceiver call.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("org.calribex.times_up.broadcast.receiver"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("com.matrix.broadcast.string"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("org.calribex.iptv_lock.broadcast_message"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("org.calribex.epg_delete_intent"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("org.calribex.epg_inserted_intent"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter(CLEARIPTVCHANNELS));
    }

    @Override
    public void onResume() {

        super.onResume();
        if (iptvChannelSliderPager != null) {
            iptvChannelSliderPager.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        if (iptvChannelSliderPager != null) {
            iptvChannelSliderPager.stopAutoScroll();
        }
        hideLoading();
        // unregisterReceiver removes every filter registered for this receiver, so all six
        // registrations from onStart end here.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        // Pending verification and TV guide requests are dropped so their responses do not arrive
        // while the fragment is paused.
        DemoApplication.getInstance().cancelPendingRequests(VERIFICATION_REQUEST);
        DemoApplication.getInstance().cancelPendingRequests(TvGiudeFragment.TVSHOWLIST_REQUEST);
        DemoApplication.getInstance().taskIsRunning(false);

        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        // Stops the refresh runnables and any pending 60 s EPG retry so no callback touches the
        // fragment after destruction.
        stopRepeatingTask();
        if (epg24hrshandler != null) {
            epg24hrshandler.removeCallbacks(epg24hrsrunnable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideLoading();
        // Also cancelled in onPause; repeating it here covers a stop that follows without a new
        // request being made.
        DemoApplication.getInstance().cancelPendingRequests(VERIFICATION_REQUEST);
    }

    /**
     * Routes local broadcasts: times-up with a true flag and the lock or string broadcasts reload
     * the channels, and CLEARIPTVCHANNELS triggers a quiet refresh.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction() != null && intent.getAction().equals("org.calribex.times_up.broadcast.receiver") && intent.getExtras() != null) {
                boolean timesUp = intent.getExtras().getBoolean(
                        "org.calribex.times_up");
                // Only a true times-up extra reloads; false or a missing extra leaves the grid
                // unchanged.
                if (timesUp) {
                    loadIptv();
                }
            }

            if (intent.getAction() != null && intent.getAction().equals("com.matrix.broadcast.string") || intent.getAction().equals("org.calribex.iptv_lock.broadcast_message")) {
                loadIptv();
            }
            if (intent.getAction() != null && intent.getAction().equals("org.calribex.epg_delete_intent")) {
            }
            if (intent.getAction() != null && intent.getAction().equals(CLEARIPTVCHANNELS)) {

                // Cancels a pending full fetch first so its response does not add channels
                // alongside the refresh.
                DemoApplication.getInstance().cancelPendingRequests(IPTVREQUEST);
                refreshIptvChannels();

            }
        }
    };

    /**
     * Called from a background thread, it reposts itself to the UI thread before building the
     * dialog.
     */
    public void createErrorDialog(final CharSequence errorMessage) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(errorMessage);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(errorMessage)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    });

            errorDialog = builder.create();
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }

    /**
     * Chooses between stored ads and a new fetch. curTime records when ads were last fetched, and
     * endTime the end of the fetched window.
     */
    private void advertisements() {
        long curTime = DemoApplication.getInstance().getLong("curTime");
        long endTime = DemoApplication.getInstance().getLong("endTime");
        long startTime = DemoApplication.getInstance().getLong("startTime");

        long currentTime = System.currentTimeMillis() / 1000L;
        // For example, a last fetch at 1,000,000 and now at 1,050,000 is 50,000 s, about 13 hours.
        // That is more than 12, so the ads are refreshed.
        long hoursElapsed = TimeUnit.SECONDS.toHours(currentTime - curTime);
        Log.e("loadAdvertisements", "_timeElapsed(hrs)_" + hoursElapsed);

        List<GridItems> adsList = dbHandler.getAds(Global.getUser().getServerUsername());
        if (adsList.size() > 0) {
            if (hoursElapsed > 12L) {
                dbHandler.deleteAdvertisement(Global.getUser().getServerUsername(), (System.currentTimeMillis() / 1000L));
                // Old ads are deleted up to now, and the next window starts at the previous
                // endTime and lasts 172800 s (48 hours).
                getAdvertisements((System.currentTimeMillis() / 1000L), endTime, endTime + 172800);
            } else {
                getAdvertisementFromLocal();
            }
        } else {
            // With no stored ads, the fetch covers UTC midnight today plus 48 hours.
            getAdvertisements(System.currentTimeMillis() / 1000L, getStartOfDayInSeconds(), getEndOfDayInSeconds());
        }
    }

    /**
     * Fetches IPTV banner ads for a window, stores them, and then rebuilds the slider from the
     * database. An empty reply or an error shows channels only.
     */
    private void getAdvertisements(long currentTime, long startTime, long endTime) {

        String url = Apis.advertisementApi + MobileActivity.param + "&startTime=" + startTime + "&endTime=" + endTime;
        Log.e("AdvertisementUrl", url);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e(TAG, "onResponse: " + response);
                            if (response.getInt("status") == 0) {
                                JSONObject responseObject = response.getJSONObject("data");
                                JSONObject iptvObject = responseObject.getJSONObject("iptv");
                                JSONObject urlObject = iptvObject.getJSONObject("urls");
                                JSONArray jsonArray = urlObject.getJSONArray("banners");

                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        GridItems gridItems = new GridItems();
                                        gridItems.setParameter(jsonObject.getString("parameter"));
                                        gridItems.setIptvID(jsonObject.getInt("iptvID"));
                                        gridItems.setId(String.valueOf(jsonObject.getInt("id")));
                                        gridItems.setTime(String.valueOf(jsonObject.getLong("start")));
                                        gridItems.setAdvertisement(1);
                                        JSONArray imagesArray = jsonObject.getJSONArray("images");
                                        // When a banner has several images, the last URL in the
                                        // array is kept.
                                        for (int j = 0; j < imagesArray.length(); j++) {
                                            JSONObject imageObject = imagesArray.getJSONObject(j);
                                            gridItems.setImage_url(imageObject.getString("url"));
                                        }
                                        dbHandler.insertAds(gridItems, Global.getUser().getServerUsername());
                                    }
                                    // Fetch time and window are saved only after a non-empty list,
                                    // so an empty reply keeps the previous bookkeeping.
                                    DemoApplication.getInstance().setLong("curTime", currentTime);
                                    DemoApplication.getInstance().setLong("endTime", endTime);
                                    DemoApplication.getInstance().setLong("startTime", startTime);
                                    getAdvertisementFromLocal();
                                    DemoApplication.getInstance().setAdvertisementAvailability(1);
                                } else {
                                    // Availability 2 marks that no ads are available; the slider
                                    // then shows the channels.
                                    DemoApplication.getInstance().setAdvertisementAvailability(2);
                                    advertisementList.addAll(iptvchannelsArraylist);
                                    iptvChannelSliderAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DemoApplication.getInstance().setAdvertisementAvailability(2);
                advertisementList.addAll(iptvchannelsArraylist);
                iptvChannelSliderAdapter.notifyDataSetChanged();
            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonObjRequest, ADVERTISEMENTAPIREQUEST);
    }

    /**
     * Replaces advertisementList with the stored ads and appends each channel that no ad targets,
     * then rebuilds the slider.
     */
    private void getAdvertisementFromLocal() {

        advertisementList = dbHandler.getAds(Global.getUser().getServerUsername());
        List<GridItems> channelsWithoutAds = new ArrayList<>();

        if (advertisementList.size() > 0) {

            // Add only the channels that have no advertisement of their own
            for (GridItems channelItems : iptvchannelsArraylist) {
                Boolean hasAdvertisement = false;
                for (GridItems advertiseItems : advertisementList) {
                    // Ads target channels by numeric id, so channel ids must parse as integers or
                    // parseInt throws NumberFormatException.
                    if (advertiseItems.getIptvID() == Integer.parseInt(channelItems.getId())) {
                        hasAdvertisement = true;
                        break;
                    }
                }
                if (!hasAdvertisement)
                    channelsWithoutAds.add(channelItems);
            }
            advertisementList.addAll(channelsWithoutAds);
        } else {
            advertisementList.addAll(iptvchannelsArraylist);
        }

        // A new adapter is needed because advertisementList now refers to a different list object
        // than the old adapter holds.
        iptvChannelSliderAdapter = new IptvChannelSliderAdapter(context, advertisementList, this);
        iptvChannelSliderPager.setAdapter(iptvChannelSliderAdapter);
    }

    /**
     * Midnight of the current UTC date in epoch seconds, regardless of the device time zone.
     */
    public long getStartOfDayInSeconds() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis() / 1000L;
    }

    public long getEndOfDayInSeconds() {
        // 172800 s is 48 hours, so the window covers today and tomorrow.
        return getStartOfDayInSeconds() + 172800;
    }

    /**
     * Sends the banner's id under the banner's own parameter name to the redirect API, then acts
     * on the returned settings.
     */
    private void getRedirectUrl(String id, String parameter) {
        showLoadingDialog();
        String url = Apis.redirect + MobileActivity.param + "&playerVersion=" + getString(R.string.version_code) + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE + "&network=" + MobileActivity.NETWORK + "&" + parameter + "=" + id;
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            hideLoading();
                            if (response.getInt("status") == 0) {
                                JSONObject dataObject = response.getJSONObject("data");
                                int api = dataObject.getInt("api");
                                // The settings key is built from the api number, for example api 0
                                // reads "settings0".
                                JSONObject settingObject = dataObject.getJSONObject("settings" + api);
                                // api 0 with method 1 opens the URL in AdvertisementFragment with
                                // back-stack entry; method 2 opens it through ACTION_VIEW. Any
                                // other api is passed to the host activity's onClickAd.
                                if (api == 0) {
                                    if (settingObject.getInt("method") == 1) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", settingObject.getString("url"));
                                        if (getFragmentManager() != null) {
                                            getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragmentContainer, AdvertisementFragment.newInstance(bundle)).addToBackStack(null).commit();
                                        }
                                    } else if (settingObject.getInt("method") == 2) {
                                        Intent launchApp = new Intent(Intent.ACTION_VIEW, Uri.parse(settingObject.getString("url")));
                                        startActivity(launchApp);
                                    }

                                } else {
                                    onAdvertisementClick.onClickAd(api, settingObject);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonObjRequest, ADVERTISEMENTAPIREQUEST);
    }

    /**
     * Reloads channels, then detaches and reattaches the fragment so its view is rebuilt for
     * landscape or portrait; any other orientation value only reloads.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadIptv();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            try {
                getFragmentManager()
                        .beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            try {
                getFragmentManager()
                        .beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
