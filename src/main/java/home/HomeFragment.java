/*
 * Builds the home screen as horizontal rows: live TV channels, sports and news channels picked
 * from them, new-release shows, entertainment links, and an auto-scrolling banner of
 * advertisements. The view first gets blank placeholder rows. Each onStart registers local
 * broadcast receivers and calls setHomeData, which fills every row from the local database while
 * it is fresh, or else from Volley requests that also write the database. Loading the channel list
 * restarts an EPG loader; its callbacks step shared static state in epgparser through a forward
 * pass, then a backward pass, then keep reloading on a Timer. Clicks go to the player through
 * Global fields and ContentVerification, to the VOD detail through ShareData after an optional
 * parental code check, or to an external link after a confirm dialog.
 */
package home;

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
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;

import iptv.ContentVerification;
import iptv.onAdvertisementClick;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

import playersettings.Feature;
import playersettings.PlayerSettings;

import tvguide.epgdb;
import tvguide.epgparser;
import tvguide.programme;
import tvguide.programmemanager;

import vod.AutoScrollViewPager;
import vod.CategoryIds;
import vod.CustomClickListener;
import vod.FixedSpeedScroller;
import vod.GridItems;
import vod.ShareData;

/**
 * Implements the click callbacks of its own row adapters and View.OnClickListener for the two row
 * headers, so every adapter built here is given this fragment as its listener.
 */
public class HomeFragment extends Fragment implements
        CustomClickListener.onAdapterItemClick,
        LiveTvAdapter.onChannelsClickListener,
        RecyclerViewAdapter.onTvShowClickListener,
        View.OnClickListener,
        EntertainmentAdapter.entertainmentItemClickListener {

    private static ProgressDialog loadingDialogX;
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and survives view recreation; it is created once
     * in onViewCreated, and the EPG callbacks use it to find the earliest programme end and to
     * delete expired programmes.
     */
    public static epgdb mx3epgDb = null;
    public TextView liveTvText, tvShowsText, sportsText, newsText, entertainmentTextView;
    private LiveTvAdapter liveTvAdapter, sportsTvAdapter, newsAdapter;
    private RecyclerViewAdapter tvShowsAdapter;
    /**
     * Holds the channels for the live row and is the source that loadOtherChannels filters into
     * sportsList and newsList; localIptvData replaces the reference, so the adapters are rebuilt
     * after each load.
     */
    private ArrayList<GridItems> ipTvChannelsArrayList = new ArrayList<>();
    private List<GridItems> tvShowsArray = new ArrayList<>();
    private List<GridItems> advertisementList = new ArrayList<>();
    private List<GridItems> sportsList = new ArrayList<>();
    private List<GridItems> newsList = new ArrayList<>();
    private List<GridItems> entertainmentList = new ArrayList<>();
    /**
     * Channel numbers that loadOtherChannels compares with GridItems.getChannelNumber, filled in
     * onViewCreated; the sports and news sets share no number, so a channel never lands in both
     * rows.
     */
    private ArrayList<Integer> sportsChannel = new ArrayList<>();
    private ArrayList<Integer> newsChannel = new ArrayList<>();
    private RecyclerView ipTvRecyclerView, tvShowRecyclerView, sportsRecyclerView, newsRecyclerView;
    private RecyclerView entertainmentRecyclerView;
    /**
     * Created in onViewCreated on the main thread and used only to post previewRefreshTimer and to
     * cancel it.
     */
    private Handler handler;
    private DatabaseHandler dbHandler;
    private AlertDialog errorDialog;
    /**
     * Holds the code typed into the parental dialog from the moment the confirm button is pressed
     * until the detail screen is built with it.
     */
    String pCode = "";
    /**
     * Static so the dialog's own confirm listener can read the password field back from it, since
     * that listener receives only a DialogInterface.
     */
    private static Dialog parentalDialog;
    /**
     * One dialog shared by every request: showLoadingDialog shows it and each response path calls
     * hideLoading, so overlapping requests close it for each other.
     */
    private ProgressDialog mProgressDialog;
    Gson gson = new Gson();
    boolean showing;
    /**
     * Bound to the main looper because UpdateBackgroundTask runs on a Timer thread and must move
     * the loader restart onto the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds in one day, used to round the current time down to UTC midnight in onLoadFinished.
     */
    public static final int DAY_IN_SEC = 86400;
    /**
     * Three hours in seconds, the step by which the EPG collection window moves; one day holds
     * 86400 / 10800 = 8 segments.
     */
    public static final int SEGMENT = 10800;
    private EntertainmentAdapter entertainmentAdapter;
    /**
     * Sub-features of the "home" entry in the stored player settings; stays null when there are no
     * settings or no "home" entry, and processUiUsingSettings then does nothing.
     */
    private List<Feature> subFeatures = null;
    /**
     * Set from a resource in showPlaceholderRows and may then be cleared by
     * processUiUsingSettings, which runs after it, so the player settings override the resource;
     * setHomeData skips getGames while it is false.
     */
    private boolean entertainmentEnabled = true;
    /**
     * After the first parsed new-release response, later responses only refresh the row and stop
     * writing rows to the database.
     */
    private boolean alreadyInDb = false;
    private AsyncTask<Void, Void, Void> vodLoadTask;
    /**
     * The host activity, cast in onAttach; getRedirectUrl hands it every advertisement whose api
     * value is not 0.
     */
    onAdvertisementClick onAdvertisementClick;

    @Override
    public void onAttach(Context context) {
        // If the host does not implement onAdvertisementClick, the cast fails silently and the
        // field keeps its previous value, which is null the first time.
        super.onAttach(context);
        try {
            onAdvertisementClick = (onAdvertisementClick) context;
        } catch (ClassCastException e) {
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back button, search box and title belong to the host activity's layout, not this
        // fragment's, so each is null-checked before the header is reset for the home screen.
        if (getActivity() != null) {
            ImageView backButton = getActivity().findViewById(R.id.button_header_back);
            if (backButton != null)
                backButton.setVisibility(View.GONE);
            EditText searchBox = getActivity().findViewById(R.id.search_box);
            if (searchBox != null)
                searchBox.setVisibility(View.GONE);

            TextView title = getActivity().findViewById(R.id.title);
            if (title != null) {
                title.setText(getString(R.string.home_text));
                title.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here: applyPlayerSettings must run before processUiUsingSettings reads
        // subFeatures, and init must find the views before initAdapters and showPlaceholderRows
        // use them.
        applyPlayerSettings();
        // The lists are fields, so a recreated view appends the same numbers again;
        // loadOtherChannels only calls contains, so duplicates do not change which channels match.
        sportsChannel.add(200);
        sportsChannel.add(244);
        sportsChannel.add(301);
        sportsChannel.add(251);
        sportsChannel.add(252);
        sportsChannel.add(253);
        sportsChannel.add(302);
        sportsChannel.add(247);
        newsChannel.add(236);
        newsChannel.add(238);
        newsChannel.add(237);
        newsChannel.add(235);
        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread in onViewCreated.
        handler = new Handler();
        mProgressDialog = new ProgressDialog(getContext());
        dbHandler = DemoApplication.getDatabaseHelper();

        if (mx3epgDb == null) {
            mx3epgDb = new epgdb(getActivity());
        }

        init(view);
        initAdapters();
        // Placeholders replace the empty adapters just built, so the rows have shape before any
        // data arrives; processUiUsingSettings runs after it so a disabled entertainment row stays
        // hidden.
        showPlaceholderRows();
        processUiUsingSettings();
        setTextViewDrawableColor(liveTvText);
        setTextViewDrawableColor(tvShowsText);
        setTextViewDrawableColor(sportsText);
        setTextViewDrawableColor(entertainmentTextView);
        setTextViewDrawableColor(newsText);
        liveTvText.setOnClickListener(this);
        tvShowsText.setOnClickListener(this);
        if (getFragmentManager() != null) {
            // Hides the header back button once every pushed screen has been popped, since
            // onActivityCreated does not run again when the user returns to this fragment.
            getFragmentManager().addOnBackStackChangedListener(

                    new FragmentManager.OnBackStackChangedListener() {
                        public void onBackStackChanged() {
                            if (getFragmentManager() != null) {

                                if (getFragmentManager().getBackStackEntryCount() == 0) {

                                    if (getActivity() != null && getActivity().findViewById(R.id.button_header_back) != null) {
                                        getActivity().findViewById(R.id.button_header_back).setVisibility(View.GONE);
                                    }

                                }

                            }
                        }
                    });

        }
    }

    /**
     * Looks up every row view and header of this fragment's layout; the other setup methods assume
     * these fields are non-null.
     */
    private void init(View view) {

        ipTvRecyclerView = view.findViewById(R.id.livetvRecyclerView);
        tvShowRecyclerView = view.findViewById(R.id.tvshowsRecyclerView);
        sportsRecyclerView = view.findViewById(R.id.sportsRecyclerView);
        newsRecyclerView = view.findViewById(R.id.newsRecyclerView);
        entertainmentRecyclerView = view.findViewById(R.id.entertainmentRecyclerView);
        advertisementViewpager = view.findViewById(R.id.autoScrollViewPager);
        liveTvText = view.findViewById(R.id.liveTvTextView);
        tvShowsText = view.findViewById(R.id.tvShowsTextView);
        newsText = view.findViewById(R.id.newsTextView);
        entertainmentTextView = view.findViewById(R.id.entertainmentTextView);
        sportsText = view.findViewById(R.id.sportsTextView);

    }

    /**
     * Finds the two header views again inside the given view and relabels them; any failure, such
     * as a missing view, is printed and otherwise ignored.
     */
    public void setTextView(String iptv, String vod, View view) {
        try {
            liveTvText = view.findViewById(R.id.liveTvTextView);
            liveTvText.setText(iptv);
            tvShowsText = view.findViewById(R.id.tvShowsTextView);
            tvShowsText.setText(vod);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* bind the live tv, tv show and entertainment adapters */
    private void initAdapters() {

        // The live row adapter is given a display count of at most 10: 4 channels show 4, and 25
        // channels show 10; at this point the list is usually empty, so the count is 0.
        LinearLayoutManager iptvLayoutManager, vodLayoutManager, entertainmentLayoutManager;
        iptvLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false);
        vodLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        entertainmentLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        liveTvAdapter = new LiveTvAdapter(getContext(), ipTvChannelsArrayList, this
                , ipTvChannelsArrayList.size() <= 10 ? ipTvChannelsArrayList.size() : 10);
        ipTvRecyclerView.setLayoutManager(iptvLayoutManager);
        ipTvRecyclerView.setAdapter(liveTvAdapter);

        tvShowsAdapter = new RecyclerViewAdapter(getContext(), tvShowsArray, this);
        tvShowRecyclerView.setLayoutManager(vodLayoutManager);
        tvShowRecyclerView.setAdapter(tvShowsAdapter);

        // The entertainment adapter keeps a reference to entertainmentList itself, so getGames can
        // refill that list and simply call notifyDataSetChanged.
        entertainmentAdapter = new EntertainmentAdapter(getContext(), entertainmentList, this);
        entertainmentRecyclerView.setLayoutManager(entertainmentLayoutManager);
        entertainmentRecyclerView.setAdapter(entertainmentAdapter);
        // Sports and news adapters start over their empty lists; loadOtherChannels replaces them
        // once channels are known.
        setOtherChannelAdapter();

        setAdvertisementViewpager();
    }

    /**
     * Shows ten blank items in the live, show, entertainment and banner rows until real data
     * arrives; later loads install new adapters rather than editing this fixed-size Arrays.asList
     * list.
     */
    private void showPlaceholderRows() {

        List<GridItems> placeholders = Arrays.asList(
                getPlaceholderGridItem(),
                getPlaceholderGridItem(),
                getPlaceholderGridItem(),
                getPlaceholderGridItem(),
                getPlaceholderGridItem(),
                getPlaceholderGridItem(),
                getPlaceholderGridItem(),
                getPlaceholderGridItem(),
                getPlaceholderGridItem(),
                getPlaceholderGridItem()
        );
        liveTvAdapter = new LiveTvAdapter(getContext(), placeholders
                , this
                , placeholders.size());
        ipTvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ipTvRecyclerView.setAdapter(liveTvAdapter);
        liveTvText.setVisibility(View.VISIBLE);

        tvShowsAdapter = new RecyclerViewAdapter(getContext(), placeholders, this);
        tvShowRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tvShowRecyclerView.setAdapter(tvShowsAdapter);
        tvShowsText.setVisibility(View.VISIBLE);
        // The entertainment flag is read from a boolean resource at this point, before
        // processUiUsingSettings may turn it off.
        entertainmentEnabled = getResources().getBoolean(R.bool.entertainmentenabled);
        entertainmentList.clear();
        entertainmentList.addAll(placeholders);
        entertainmentAdapter.notifyDataSetChanged();
        entertainmentList.clear();
        Log.i("setVisibility-entertainmentEnabled",""+entertainmentEnabled);

        if (entertainmentEnabled) {

            entertainmentTextView.setVisibility(View.VISIBLE);
        } else {
            entertainmentTextView.setVisibility(View.GONE);
        }

        // The banner placeholders are not put in advertisementList, so onClickItems ignores taps
        // on them because its size check fails.
        advertisementSliderAdapter = new AdvertisementBannerAdapter(getContext(),placeholders, this);
        advertisementViewpager.setAdapter(advertisementSliderAdapter);
        advertisementViewpager.setVisibility(View.VISIBLE);
    }

    @NonNull
    private GridItems getPlaceholderGridItem() {
        GridItems item = new GridItems();
        item.setTitle("");
        item.setChannelicon("");
        item.setBanner("");
        item.setPreview("");
        item.setId("");
        item.setWatermark("");
        item.setChannelNumber(Integer.MIN_VALUE);
        return item;
    }


    /* bind adapter */
    private void setOtherChannelAdapter() {
        LinearLayoutManager sportsLayoutManager, newsLayoutManager;
        sportsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        newsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        if (getContext() != null) {
            sportsTvAdapter = new LiveTvAdapter(getContext(), sportsList, this, sportsList.size());
            sportsRecyclerView.setLayoutManager(sportsLayoutManager);
            sportsRecyclerView.setAdapter(sportsTvAdapter);

            newsAdapter = new LiveTvAdapter(getContext(), newsList, this, newsList.size());
            newsRecyclerView.setLayoutManager(newsLayoutManager);
            newsRecyclerView.setAdapter(newsAdapter);
        }


    }

    private AdvertisementBannerAdapter advertisementSliderAdapter;
    private AutoScrollViewPager advertisementViewpager;

    /**
     * Pages auto-advance every 5000 ms, three pages are kept alive on each side of the current
     * one, and touching the pager does not stop the auto-scroll.
     */
    private void setAdvertisementViewpager() {
        advertisementViewpager.setInterval(5000);
        advertisementViewpager.startAutoScroll();
        advertisementViewpager.setCurrentItem(0);
        advertisementViewpager.setOffscreenPageLimit(3);
        advertisementViewpager.setStopScrollWhenTouch(false);
        // Uses reflection to replace ViewPager's private mScroller field with a
        // FixedSpeedScroller; if the field cannot be found or set, the exception is swallowed and
        // the default scroller stays.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext());
            mScroller.set(advertisementViewpager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /* update views with data */
    private void setHomeData() {
        // Runs on every onStart, so returning to the home screen checks each cache again; the
        // entertainment row is rebuilt only while the flag is set.
        loadIptvData();
        loadTvShows();
        if (entertainmentEnabled){
            getGames();
        }
        // The advertisement load is posted to the main looper 2000 ms later, after the channel and
        // show loads have been started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAdvertisements();
            }
        }, 2000);
    }

    /* update iptv channels */
    private void loadIptvData() {
        // The saved timestamp is in epoch seconds; a missing or unparsable value becomes 0, which
        // makes the elapsed time huge, so the cache counts as stale.
        long timeSaved = convertToLong(dbHandler.getUpdateTimeStamp(Global.getUser().getServerUsername(), "iptv_timestamp"));
        long timeElapsed = System.currentTimeMillis() / 1000 - timeSaved;
        // Seconds are turned into whole minutes by truncation: 1799 s gives 29 minutes and stays
        // cached, while saved 1000 and now 2900 give 1900 s, i.e. 31 minutes, which is over 30 and
        // forces a refetch.
        long minutesElapsed = TimeUnit.MILLISECONDS.toMinutes(timeElapsed * 1000);

        if (minutesElapsed > 30) {
            // The cached channels and their timestamp are deleted off the main thread, and the
            // network fetch starts only in onPostExecute, so new rows are never written before the
            // old ones are removed.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    dbHandler.delete(Global.getUser().getServerUsername(), "table_iptv_channels", "iptv");
                    dbHandler.delete(Global.getUser().getServerUsername(), "table_update_timestamp", "iptv_timestamp");
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    getIptvChannels();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Within 30 minutes the database rows are used if there are any; an empty table still
            // falls through to a network fetch.
            if (dbHandler.getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels").size() > 0) {
                localIptvData();
            } else {
                getIptvChannels();
            }
        }
        // Called on every path, but the refresh loop starts only once getIptvChannels has stored
        // refresh times, so the first ever load does not start it.
        startRepeatingTask();
    }

    /* update iptv channels */
    private void localIptvData() {
        ipTvChannelsArrayList.clear();
        // The list reference is replaced by the database result, so anything still holding the old
        // list keeps the emptied one; the adapter is rebuilt below for that reason.
        ipTvChannelsArrayList = dbHandler.getIptvChannels(Global.getUser().getServerUsername(), "table_iptv_channels");
        // The sports and news split runs 1000 ms later on the main thread, reading whichever
        // channel list the field holds then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOtherChannels();

            }
        }, 1000);

        if (ipTvChannelsArrayList.size() <= 0) {
            ipTvRecyclerView.setVisibility(View.GONE);
            liveTvText.setVisibility(View.GONE);
        } else {
            liveTvText.setVisibility(View.VISIBLE);
        }
        // Shows at most the first 10 channels, the same cap used after a network load.
        liveTvAdapter = new LiveTvAdapter(getContext(), ipTvChannelsArrayList, this, ipTvChannelsArrayList.size() <= 10 ? ipTvChannelsArrayList.size() : 10);
        ipTvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ipTvRecyclerView.setAdapter(liveTvAdapter);
        // restartLoader starts a fresh load, as the timer path does: initLoader on the existing
        // loader with id 2 would hand its last result to onLoadFinished again, moving the
        // collection window on twice. The id must match the case in onCreateLoader, which
        // returns null for any other id.
        getLoaderManager().restartLoader(epgparser.EPG_ITEM_LOADER_ID, null, new homeFragmentEpgLoaderCallbacks());
    }


    /* make iptv channels api call and save to db */
    private void getIptvChannels() {
        // Every branch of the response and the error listener ends by closing this dialog.
        showLoadingDialog();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Apis.iptvChannelsUrl + MobileActivity.param + "&network=" + MobileActivity.NETWORK, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // Status 0 is success. Statuses 30, 31 and 32 each show their own error
                    // message; other statuses change nothing but close the loading dialog.
                    if (response.getInt("status") == 0) {
                        // Cleared only on success, so failed responses leave the channels shown
                        // before.
                        ipTvChannelsArrayList.clear();
                        JSONArray channels = data.getJSONArray("channels");
                        if (channels.length() > 0) {
                            for (int i = 0; i < channels.length(); i++) {
                                JSONObject channelsJSONObject = channels.getJSONObject(i);
                                GridItems item = new GridItems();
                                item.setTitle(channelsJSONObject.getString("name"));
                                item.setChannelicon("https://" + Global.getHostname() + channelsJSONObject.getString("icon"));
                                item.setBanner("https://" + Global.getHostname() + channelsJSONObject.getString("banner"));
                                item.setPreview("https://" + Global.getHostname() + channelsJSONObject.getString("preview"));
                                item.setId(channelsJSONObject.getString("id"));
                                item.setWatermark("https://" + Global.getHostname() + channelsJSONObject.getString("watermark"));
                                // The channel number is what loadOtherChannels uses to place a
                                // channel in the sports or news row.
                                item.setChannelNumber(channelsJSONObject.getInt("number"));
                                ipTvChannelsArrayList.add(item);

                                /* save channels to db */
                                dbHandler.insertIptvChannels(item, "table_iptv_channels", Global.getUser().getServerUsername(), "iptv");
                            }
                            // The adapter and loader need an attached fragment, so they are
                            // skipped if the response arrives after detaching, while the database
                            // and timestamp are still written.
                            if (getContext() != null) {
                                liveTvAdapter = new LiveTvAdapter(getContext(), ipTvChannelsArrayList, HomeFragment.this, ipTvChannelsArrayList.size() <= 10 ? ipTvChannelsArrayList.size() : 10);
                                ipTvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                                ipTvRecyclerView.setAdapter(liveTvAdapter);
                                getLoaderManager().restartLoader(epgparser.EPG_ITEM_LOADER_ID, null, new homeFragmentEpgLoaderCallbacks());
                            }
                            loadOtherChannels();
                            liveTvText.setVisibility(View.VISIBLE);
                            // Stored in epoch seconds so loadIptvData can compare it with the
                            // current time divided by 1000.
                            dbHandler.insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000), Global.getUser().getServerUsername(), "iptv_timestamp");


                            hideLoading();
                        } else {
                            hideLoading();
                            liveTvText.setVisibility(View.GONE);
                            ipTvRecyclerView.setVisibility(View.GONE);
                        }

                        // Read after either branch, so refresh times are stored even when the
                        // channel list is empty; previewRefreshTimer later reads the preview value
                        // as seconds.
                        JSONObject settings = data.getJSONObject("settings");
                        dbHandler.insertBannerRefreshTime(settings.getInt("bannerRefresh"), settings.getInt("previewRefresh"), Global.getUser().getServerUsername());


                    } else if (response.getInt("status") == 30) {
                        hideLoading();
                        createErrorDialog_ExitPlayer(getString(R.string.error_channellist_30));
                    } else if (response.getInt("status") == 31) {
                        hideLoading();
                        createErrorDialog_ExitPlayer(getString(R.string.error_channellist_31));
                    } else if (response.getInt("status") == 32) {
                        hideLoading();
                        createErrorDialog_ExitPlayer(getString(R.string.error_channellist_32));
                    } else {
                        hideLoading();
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
        // Each attempt waits up to 30000 ms and Volley retries up to 3 more times with the default
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request, "org.calribex.iptvChannelsRequest");
    }

    /* load vod tv shows from db, or make api call if none are saved */
    private void loadTvShows() {
        // The database is read once here on the main thread just for the size check and again in
        // the background task to get the rows.
        if (dbHandler.getVodData(Global.getUser().getServerUsername(), "new").size() > 0) {
            Log.e("TvResponse", " i-");
            tvShowsArray.clear();
            // The background task only swaps the list reference; onPostExecute then builds the
            // adapter on the main thread with the loaded list.
            vodLoadTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    tvShowsArray = dbHandler.getVodData(Global.getUser().getServerUsername(), "new");
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    tvShowsAdapter = new RecyclerViewAdapter(getContext(), tvShowsArray, HomeFragment.this);
                    tvShowRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    tvShowRecyclerView.setAdapter(tvShowsAdapter);
                    tvShowsText.setVisibility(View.VISIBLE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.e("TvResponse", " e-");
            getOndemand();
        }
    }

    private void getOndemand() {
        // Asks for the first page of 10 new releases with shows included.
        String ondemandUrl = Apis.vodnewreleases + MobileActivity.param + "&page=1&pageSize=10&shows=1";
        Log.e("TvResponse", " " + ondemandUrl);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ondemandUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("TvResponse", " e" + response.toString());
                // The list is cleared before the status is checked, so a non-zero status leaves it
                // empty while the current adapter still shows whatever it was given.
                if (tvShowsArray != null) {
                    tvShowsArray.clear();
                }
                try {
                    if (response.getInt("status") == 0) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray contentList = data.getJSONArray("contentList");
                        if (contentList.length() > 0) {
                            for (int count = 0; count < contentList.length(); count++) {
                                JSONObject object = contentList.getJSONObject(count);

                                JSONArray images = object.getJSONArray("images");
                                JSONArray categoryIds = object.getJSONArray("categoryIds");

                                GridItems item = new GridItems();

                                if (Integer.parseInt(object.getString("episode")) > 0) {
                                    // The regular expression drops every non-ASCII character, so
                                    // "Café" becomes "Caf"; the same filter is applied to
                                    // synopsis, directors, episode title and intro.
                                    item.setTitle(object.getString("name").replaceAll("[^\\p{ASCII}]", ""));


                                } else {
                                    item.setTitle(object.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                                }
                                item.setId(object.getString("id"));
                                item.setDescription(object.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                                item.setDirector(object.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                                item.setTime(object.getString("runTime"));
                                item.setYear(object.getString("releaseYear"));
                                item.setCast(object.getString("actors"));
                                item.setTokens(object.getString("tokens"));
                                item.setSub_time(object.getString("subscriptionTime"));
                                item.setRating(object.getString("rated"));

                                // Each image is sorted by its size: 1280x720 goes to image_url,
                                // 480x720 to thumbnail, and any other size to thumbnail2; when
                                // several match the same slot, the last one wins.
                                for (int imageIndex = 0; imageIndex < images.length(); imageIndex++) {
                                    JSONObject image = images.getJSONObject(imageIndex);
                                    if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                        item.setImage_url(image.getString("path"));
                                    } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                        item.setThumbnail(image.getString("path"));
                                    } else {
                                        item.setThumbnail2(image.getString("path"));
                                    }
                                }
                                item.setRated(object.getString("rating"));
                                item.setHasTrailer(object.getString("hasTrailer"));
                                item.setLocked(object.getString("locked"));
                                // Season, episode title and intro are optional in the response, so
                                // they are read only when present and left unset otherwise.
                                if (object.has("season")) {
                                    item.setSeason(object.getString("season"));
                                }
                                if (object.has("episode")) {
                                    item.setEpisode(object.getString("episode"));
                                }
                                if (object.has("episodeTitle")) {
                                    item.setEpisodetitle(object.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                                }
                                if (object.has("intro")) {
                                    item.setIntro(object.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
                                }

                                int length = categoryIds.length();
                                String[] category = new String[length];
                                ArrayList<CategoryIds> categories = new ArrayList<>();
                                item.setCategories(gson.toJson(categories));
                                // Each category id string becomes its own CategoryIds entry, so
                                // ["3","9"] gives two entries with ids 3 and 9.
                                if (length > 0) {
                                    for (int k = 0; k < length; k++) {
                                        category[k] = categoryIds.getString(k);

                                        CategoryIds ids = new CategoryIds();
                                        ids.setId(category[k]);
                                        categories.add(ids);
                                    }
                                }
                                item.setCategoryIds(categories);
                                tvShowsArray.add(item);
                                // Only the first parsed response writes shows to the database;
                                // loadTvShows reads them from there on the next start.
                                if(!alreadyInDb){
                                    dbHandler.setVodData(item, Global.getUser().getServerUsername(), "new");
                                }
                            }
                            alreadyInDb = true;

                            tvShowsAdapter = new RecyclerViewAdapter(getContext(), tvShowsArray, HomeFragment.this);
                            tvShowRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                            tvShowRecyclerView.setAdapter(tvShowsAdapter);
                            tvShowsText.setVisibility(View.VISIBLE);
                        }
                        // Hides the row and its header when the response had no content.
                        if (tvShowsArray.size() <= 0) {
                            tvShowRecyclerView.setVisibility(View.GONE);
                            tvShowsText.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                } catch (ConcurrentModificationException c) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TvResponse", " e" + error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    private void getGames() {
        // Cleared first so repeated onStart calls rebuild the same six entries instead of
        // appending duplicates.
        entertainmentList.clear();

        GridItems item = new GridItems();
        // Each entry takes its icon from a drawable and its link from a string resource; only the
        // first entry is flagged as a deeplink.
        item.setTempIcon(R.drawable.loop);
        item.setTitle("LOOP");
        item.setDeeplink(true);
        item.setUrl(getString(R.string.deeplink_loop));
entertainmentList.add(item);

        item = new GridItems();
        item.setTempIcon(R.drawable.football_fantasy);
        item.setUrl(getString(R.string.deeplink_football_fantasy));
        item.setTitle("Football Fantasy");
        entertainmentList.add(item);

        item = new GridItems();
        item.setTempIcon(R.drawable.nazara_games);
        item.setTitle("Nazara Games");
        item.setUrl(getString(R.string.deeplink_nazara_games));
entertainmentList.add(item);


        item = new GridItems();
        item.setTempIcon(R.drawable.island);
        item.setTitle("Island Origins Magazine");
        item.setUrl(getString(R.string.deeplink_island_origin));
        entertainmentList.add(item);

        item = new GridItems();
        item.setTempIcon(R.drawable.d_music);
        item.setTitle("D\u2019Music");
        item.setUrl(getString(R.string.deeplink_d_music));

entertainmentList.add(item);

        item = new GridItems();
        item.setTempIcon(R.drawable.magazine);
        item.setTitle("Magazines");
        item.setUrl(getString(R.string.deeplink_magazine));
entertainmentList.add(item);


        // The adapter was bound to this same list in initAdapters, so a change notification is
        // enough to show the entries.
        entertainmentAdapter.notifyDataSetChanged();
        if (entertainmentEnabled){
            entertainmentTextView.setVisibility(View.VISIBLE);
        }
    }

    /* check if advertisements is loaded, if not, get it */
    private void loadAdvertisements() {
        // These values are written by getAdvertisements after a fetch that returned banners:
        // curTime is when it ran, endTime the end of the range it asked for.
        long curTime = DemoApplication.getInstance().getLong("curTime");
        long endTime = DemoApplication.getInstance().getLong("endTime");
        long startTime = DemoApplication.getInstance().getLong("startTime");
        long timeElapsed = System.currentTimeMillis() / 1000 - curTime;
        // Elapsed seconds become whole hours by truncation, so 12 h 59 min counts as 12 and does
        // not refresh; a refresh needs at least 13 hours, e.g. 46800 s.
        long hoursElapsed = TimeUnit.MILLISECONDS.toHours(timeElapsed * 1000);
        Log.e("loadAdvertisements", "_timeElapsed(hrs)_" + hoursElapsed);

        if (dbHandler.getAds(Global.getUser().getServerUsername()).size() > 0) {
            /* check if time elapsed is 12 hours since 1st insertion into db, if true, then get ads */
            if (hoursElapsed > 12) {
                // The next range starts at the stored end time and runs 172800 s (two days) past
                // it, so a stored end of 1000000 asks for 1000000 to 1172800.
                dbHandler.deleteAdvertisement(Global.getUser().getServerUsername(), System.currentTimeMillis()/1000);
                getAdvertisements(System.currentTimeMillis()/1000, endTime, endTime + (60 * 60 * 24 * 2));
            } else {
                getAdvertisementFromLocal();
            }

        } else {
            /* get advertisements for current day */
            getAdvertisements(System.currentTimeMillis() / 1000, getStartOfDayInSeconds(), getEndOfDayInSeconds());
        }
    }


    /**
     * Midnight of the current UTC date in epoch seconds: at 1000000 s it returns 950400, since
     * 1000000 − 49600 = 11 × 86400.
     */
    public long getStartOfDayInSeconds() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;

    }


    /**
     * The start of the UTC day plus 172800 s, so 950400 gives 1123200.
     */
    public long getEndOfDayInSeconds() {
        return getStartOfDayInSeconds() + (60 * 60 * 24 * 2);
    }

    /**
     * The first argument is only saved as the fetch time; the start and end values go into the
     * request URL and are saved as the range.
     */
    private void getAdvertisements(long curTime, long startTime, long endTime) {
        String advertisementsUrl = Apis.advertisementApi + MobileActivity.param + "&startTime=" + startTime + "&endTime=" + endTime;
        Log.e("loadAdvertisements", "_API_" + advertisementsUrl);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, advertisementsUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stored ads are deleted on any response, before the status or banners are
                // checked.
                if (dbHandler.getAds(Global.getUser().getServerUsername()).size() > 0) {
                    dbHandler.deleteAdvertisement(Global.getUser().getServerUsername(),System.currentTimeMillis()/1000);
                }

                try {
                    if (response.getInt("status") == 0) {
                        JSONObject data = response.getJSONObject("data");
                        JSONObject iptv = data.getJSONObject("iptv");
                        JSONObject urls = iptv.getJSONObject("urls");
                        JSONArray banners = urls.getJSONArray("banners");
                        if (banners.length() > 0) {
                            // Each banner keeps its parameter name and id for the later redirect
                            // call, its iptvID, and its start time; when a banner has several
                            // images, the last URL is kept.
                            for (int k = 0; k < banners.length(); k++) {
                                JSONObject banner = banners.getJSONObject(k);
                                JSONArray images = banner.getJSONArray("images");

                                GridItems item = new GridItems();
                                item.setParameter(banner.getString("parameter"));
                                item.setIptvID(banner.getInt("iptvID"));
                                item.setId(String.valueOf(banner.getInt("id")));
                                item.setTime(String.valueOf(banner.getLong("start")));
                                // Marks the item as an advertisement, unlike the channel and show
                                // items that share the GridItems type.
                                item.setAdvertisement(1);
                                for (int i = 0; i < images.length(); i++) {
                                    JSONObject image = images.getJSONObject(i);
                                    item.setImage_url(image.getString("url"));
                                }

                                dbHandler.insertAds(item, Global.getUser().getServerUsername());
                            }

                            // Times are saved only when banners came back, so loadAdvertisements
                            // measures age from the last fetch that had banners.
                            DemoApplication.getInstance().setLong("curTime", curTime);
                            DemoApplication.getInstance().setLong("endTime", endTime);
                            DemoApplication.getInstance().setLong("startTime", startTime);

                            getAdvertisementFromLocal();

                            // Availability is 1 when banners were stored and 2 when the list was
                            // empty; other statuses and parse errors leave it unchanged.
                            DemoApplication.getInstance().setAdvertisementAvailability(1);
                        } else {
                            advertisementViewpager.setVisibility(View.GONE);
                            DemoApplication.getInstance().setAdvertisementAvailability(2);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so the pager keeps whatever adapter it had, the
            // placeholders on a first load.
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request, "org.calribex.advertisementRequest");
    }


    private void getAdvertisementFromLocal() {
        // Replaces the list that onClickItems indexes by position, so a click maps to the banner
        // at that position in this list.
        advertisementList = dbHandler.getAds(Global.getUser().getServerUsername());
        if (advertisementList.size() > 0 && isAdded() && getContext() != null) {
            advertisementSliderAdapter = new AdvertisementBannerAdapter(getContext(), advertisementList, this);
            advertisementViewpager.setAdapter(advertisementSliderAdapter);
        } else {
            advertisementViewpager.setVisibility(View.GONE);
        }
    }

    void showLoadingDialog() {
        try {
            // Shows only while the fragment has a context and the activity is not finishing; the
            // dialog cannot be cancelled by the user, so hideLoading must close it.
            if (getContext() != null && mProgressDialog != null && getActivity() != null && !getActivity().isFinishing()) {

                mProgressDialog.setMessage(getString(R.string.loading_message));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    void hideLoading() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    private void createErrorDialog_ExitPlayer(final String message) {
        // Posted to the UI thread so it can be called from any thread; the exit button finishes
        // the activity only for the too-many-connections message and just closes the dialog for
        // any other message.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.exit_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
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
     * Returns 0 for null or unparsable text, so "abc" gives 0 and "1700" gives 1700.
     */
    public long convertToLong(String param) {
        long num = 0;
        if (param == null) {
            return num;
        } else {
            try {
                num = Long.parseLong(param);
            } catch (NumberFormatException nfe) {

            }
            return num;
        }
    }

    /**
     * Redraws the live row, then the finally block reposts itself after the stored preview refresh
     * time in seconds, so 60 gives a 60000 ms delay; without stored refresh times the chain ends.
     */
    Runnable previewRefreshTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (liveTvAdapter != null) {
                    liveTvAdapter.notifyDataSetChanged();
                }
            } finally {
                if (dbHandler.getRefreshTimes(Global.getUser().getServerUsername()) != null && dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).size() > 0) {
                    handler.postDelayed(previewRefreshTimer, dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).get(0).getPreviewRefreshTime() * 1000);
                }
            }
        }
    };

    /**
     * Runs the refresh at once and starts its reschedule chain, but only when refresh times have
     * been stored by getIptvChannels. A chain already running is dropped first, so one runs at a
     * time; onStop drops it too.
     */
    void startRepeatingTask() {
        handler.removeCallbacks(previewRefreshTimer);
        if (dbHandler.getRefreshTimes(Global.getUser().getServerUsername()) != null &&
                dbHandler.getRefreshTimes(Global.getUser().getServerUsername()).size() > 0)
            previewRefreshTimer.run();
    }


    @Override
    public void onClickItems(String position) {
        // Positions come from the banner adapter as text; until real ads are loaded,
        // advertisementList is empty and every tap is ignored.
        int pos = Integer.parseInt(position);
        if (advertisementList.size() != 0) {
            if (advertisementList.size() > pos) {
                GridItems gridItem = advertisementList.get(pos);
                if(gridItem==null){
                    return;
                }
                // Deeplink ads open the external-link dialog; all others ask the server where the
                // ad should lead.
                if(gridItem.isDeeplink()){
                    if(gridItem.getUrl() != null)
                    showExitAppDialog(gridItem.getUrl());
                                    } else {
                    getRedirectUrl(gridItem.getId(), gridItem.getParameter());
                }
            }
        }
    }

    private void setTextViewDrawableColor(TextView textView) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
        }
    }

    /**
     * Rebuilds both rows from the current channel list by channel number, keeping channel order; a
     * channel in neither set appears in neither row.
     */
    private void loadOtherChannels() {
        sportsList.clear();
        newsList.clear();
        for (GridItems item : ipTvChannelsArrayList) {
            if (sportsChannel.contains(item.getChannelNumber())) {
                sportsList.add(item);
            }
            if (newsChannel.contains(item.getChannelNumber())) {
                newsList.add(item);
            }
        }
        // Each row and its header are shown or hidden together depending on whether any channel
        // matched.
        if (sportsList.size() <= 0) {
            sportsRecyclerView.setVisibility(View.GONE);
            sportsText.setVisibility(View.GONE);
        } else {
            sportsRecyclerView.setVisibility(View.VISIBLE);
            sportsText.setVisibility(View.VISIBLE);
        }
        if (newsList.size() <= 0) {
            newsRecyclerView.setVisibility(View.GONE);
            newsText.setVisibility(View.GONE);
        } else {
            newsRecyclerView.setVisibility(View.VISIBLE);
            newsText.setVisibility(View.VISIBLE);
        }
        setOtherChannelAdapter();
    }

    /*
           IF METHOD 'API' VALUE IS FOUND, THEN CHECK FOR METHOD TYPE,
           METHOD TYPE 1 : MEANS THE LINK CAN BE DIRECTLY IMPLEMENTED ON APP VIA WEB VIEW,
           METHOD TYPE 2 : OPEN LINK IN AN EXTERNAL LINK EXPERIENCE ON THEIR DEVICE
    */

    private void getRedirectUrl(String id, String parameter) {

        showLoadingDialog();

        // The ad's own parameter name carries its id, so parameter "adId" and id "7" append
        // "&adId=7" after the player version, device model, OS release and network.
        String redirectUrl = Apis.redirect + MobileActivity.param + "&playerVersion=" + getString(R.string.version_code) + "&model=" + Build.MODEL + "&osVersion=" + Build.VERSION.RELEASE + "&network=" + MobileActivity.NETWORK + "&" + parameter + "=" + id;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, redirectUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    hideLoading();

                    // A non-zero status only closes the dialog; the redirect is ignored.
                    if (response.getInt("status") == 0) {

                        JSONObject data = response.getJSONObject("data");
                        int api = data.getInt("api");

                        // The "api" value picks which settings object to read, so api 2 reads
                        // "settings2".
                        JSONObject settings = data.getJSONObject("settings" + api);

                        if (api == 0) {

                            // With api 0, method 1 opens the URL in an AdvertisementFragment on
                            // the back stack so back returns home, method 2 hands it to an outside
                            // app via ACTION_VIEW, and any other method does nothing.
                            if (settings.getInt("method") == 1) {

                                Bundle bundle = new Bundle();
                                bundle.putString("url",settings.getString("url"));

                                if (getFragmentManager() != null) {
                                    getFragmentManager().beginTransaction().
                                            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).
                                            replace(R.id.fragmentContainer, AdvertisementFragment.newInstance(bundle)).
                                            addToBackStack(null).commit();
                                }
                            } else if (settings.getInt("method") == 2) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getString("url")));
                                startActivity(intent);
                            }
                        } else {
                            // Any non-zero api is passed to the host activity together with its
                            // settings object.
                            onAdvertisementClick.onClickAd(api,settings);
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
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request, "org.calribex.advertisementRequest");
    }

    @Override
    public void onChannelClick(GridItems item) {
        // Deeplink channels open the external-link dialog only when they have a URL; a null URL
        // does nothing.
        if(item.isDeeplink()){
            if(item.getUrl() != null){
                showExitAppDialog(item.getUrl());
            }
        }else {
            // The static Global fields describing the channel and the IPTV player type are set
            // before checkParentalLock, which receives only the channel id.
            Global.hasData = true;
            Global.hasDataLogo = true;
            Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
            Global.showTitle = item.getTitle();
            Global.channelName = item.getTitle();
            Global.showDescription = item.getDescription();
            Global.LogoUrl = item.getChannelicon();
            Global.channelIconUrl = item.getChannelicon();
            Global.waterMark = item.getWatermark();
            ContentVerification contentVerification = new ContentVerification(getContext(), false);
            contentVerification.checkParentalLock(item.getId());
        }

    }

    /**
     * Both actions reload the channels and the sports and news rows; the first action also reloads
     * the show row.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.matrix.broadcast.string") || intent.getAction().equals("org.calribex.iptv_lock.broadcast_message")) {
                loadIptvData();
                loadOtherChannels();
            }
            if (intent.getAction().equals("com.matrix.broadcast.string")) {
                loadTvShows();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // The same receiver is registered for two actions; the single unregister in onStop removes
        // both registrations.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.matrix.broadcast.string"));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("org.calribex.iptv_lock.broadcast_message"));

        // Called after registering, so a broadcast arriving during the load also triggers a
        // reload.
        setHomeData();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister since the fragment is not visible
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        // onStart's reload starts the preview refresh again.
        handler.removeCallbacks(previewRefreshTimer);

    }

    //Tv show clicked open vod detail fragment
    @Override
    public void onTvShowClick(GridItems item) {
        navigateToVodDetail(item);

    }

    /**
     * Masks the typed code with PasswordTransformationMethod; the caller's listener must read the
     * field itself, while the negative button only dismisses and the dialog can also be cancelled.
     */
    public static Dialog parentalDialog_EnterPass(final Activity parentActivity,
                                                  CharSequence positiveButtonText, CharSequence negativeButtonText,
                                                  DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);

        LayoutInflater inflater = parentActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_parental, null);
        EditText editText = view.findViewById(R.id.enterPassword);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(view).setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(positiveButtonText, onClickListener)
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    private void navigateToVodDetail(final GridItems item) {
        // The item's fields are copied into final locals so the dialog listener and the threads
        // below can use them after this method returns.
        final String image = item.getImage_url();
        final String title = item.getTitle();
        final String description = item.getDescription();
        final String year = item.getYear();
        final String time = item.getTime();
        final String cast = item.getCast();
        final String director = item.getDirector();
        final String sub_time = item.getSub_time();
        final String token = item.getTokens();
        final String ids = item.getId();
        final String rating = item.getRating();
        final String trailer = item.getHasTrailer();
        final String rated = item.getRated();
        final String season = item.getSeason();
        final String episode_title = item.getEpisodetitle();
        final String episode_count = item.getEpisode();
        final String thumbnail = item.getThumbnail();
        final String thumbnail2 = item.getThumbnail2();
        final ArrayList<CategoryIds> categoryIdList = item.getCategoryIds();


        // The code is required when parental control is on and the stored rating id is at most the
        // level the database gives for this item's rating, e.g. id 2 and level 3 prompt, while id
        // 4 and level 3 do not.
        if (DemoApplication.getInstance().isEnabled() && DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(item.getRated()))) {
            parentalDialog = parentalDialog_EnterPass(getActivity(),
                    getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Read through the static field because the click listener gets only a
                            // DialogInterface, not the dialog's views.
                            EditText editText = parentalDialog.findViewById(R.id.enterPassword);
                            pCode = editText.getText().toString();
                            showLoadingDialog();
                            // The check runs on a separate thread; any exception leaves the result
                            // false, which is treated as a wrong code.
                            Thread pThread = new Thread(new Runnable() {
                                public void run() {
                                    boolean isValidPCode = false;
                                    try {
                                        isValidPCode = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                    } catch (Exception e) {
                                    }
                                    hideLoading();

                                    if (isValidPCode == true) {
                                        // The detail screen is built on the UI thread with the
                                        // verified code, which is cleared afterwards.
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    Map<String, List<GridItems>> seasonMap = new HashMap<String, List<GridItems>>();
                                                    if (seasonMap.get(title) == null || seasonMap.get(title).size() < 1 || Integer.parseInt(episode_count)<=0) {
                                                        new ShareData(getActivity(), null, null, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, categoryIdList, thumbnail, thumbnail2,season);
                                                    } else {
                                                        ArrayList<GridItems> epList = new ArrayList<>(seasonMap.get(title));
                                                        ArrayList<GridItems> clonedList = new ArrayList<>();
                                                        for (GridItems epItem : epList) {
                                                            GridItems clonedItem = new GridItems();
                                                            clonedItem.setTitle(epItem.getTitle());
                                                            clonedItem.setTime(epItem.getTime());
                                                            clonedItem.setYear(epItem.getYear());
                                                            clonedItem.setTokens(epItem.getTokens());
                                                            clonedItem.setId(epItem.getId());
                                                            clonedItem.setImage_url(epItem.getImage_url());
                                                            clonedItem.setDescription(epItem.getDescription());
                                                            clonedItem.setEpisode(epItem.getEpisode());
                                                            clonedItem.setEpisodetitle(epItem.getEpisodetitle());
                                                            clonedItem.setSeason(epItem.getSeason());
                                                            clonedItem.setIntro(epItem.getIntro());
                                                            clonedItem.setRated(epItem.getRated());
                                                            clonedItem.setRating(epItem.getRating());
                                                            clonedItem.setCast(epItem.getCast());
                                                            clonedItem.setDirector(epItem.getDirector());
                                                            clonedItem.setThumbnail(epItem.getThumbnail());
                                                            clonedItem.setSub_time(epItem.getSub_time());
                                                            clonedItem.setHasTrailer(epItem.getHasTrailer());
                                                            clonedItem.setCategoryIds(epItem.getCategoryIds());
                                                            clonedList.add(clonedItem);
                                                        }
                                                        new ShareData(getActivity(), null, null, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, clonedList,season, categoryIdList,thumbnail, thumbnail2);
                                                    }
                                                } catch (ConcurrentModificationException c) {
                                                }
                                                pCode = "";
                                            }
                                        });

                                    } else {
                                        // attempt didn't match, show error message
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                createErrorDialog(getText(R.string.parental_incorrectcode));
                                            }
                                        });
                                    }
                                }
                            });
                            pThread.start();
                        }
                    });
            parentalDialog.show();
        } else {
            try {
                Map<String, List<GridItems>> seasonMap = new HashMap<String, List<GridItems>>();
                if (seasonMap.get(title) == null || seasonMap.get(title).size() < 1 || Integer.parseInt(episode_count)<=0) {
                    new ShareData(getActivity(), null, null, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, categoryIdList, thumbnail, thumbnail2, season);
                } else {
                    ArrayList<GridItems> epList = new ArrayList<>(seasonMap.get(title));
                    ArrayList<GridItems> clonedList = new ArrayList<>();
                    for (GridItems epItem : epList) {
                        GridItems clonedItem = new GridItems();
                        clonedItem.setTitle(epItem.getTitle());
                        clonedItem.setTime(epItem.getTime());
                        clonedItem.setYear(epItem.getYear());
                        clonedItem.setTokens(epItem.getTokens());
                        clonedItem.setId(epItem.getId());
                        clonedItem.setImage_url(epItem.getImage_url());
                        clonedItem.setDescription(epItem.getDescription());
                        clonedItem.setEpisode(epItem.getEpisode());
                        clonedItem.setEpisodetitle(epItem.getEpisodetitle());
                        clonedItem.setSeason(epItem.getSeason());
                        clonedItem.setIntro(epItem.getIntro());
                        clonedItem.setThumbnail(epItem.getThumbnail());
                        clonedItem.setRated(epItem.getRated());
                        clonedItem.setRating(epItem.getRating());
                        clonedItem.setCast(epItem.getCast());
                        clonedItem.setDirector(epItem.getDirector());
                        clonedItem.setSub_time(epItem.getSub_time());
                        clonedItem.setHasTrailer(epItem.getHasTrailer());
                        clonedItem.setCategoryIds(epItem.getCategoryIds());
                        clonedList.add(clonedItem);
                    }
                    new ShareData(getActivity(), null, null, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, clonedList, season, categoryIdList,thumbnail, thumbnail2);
                }
            } catch (ConcurrentModificationException c) {
            }
        }
    }

    public void createErrorDialog(final CharSequence message) {
        // Off the main thread it reposts itself through the activity and returns; the dialog is
        // built only on the main thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(message);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setCancelable(false)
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


    @Override
    public void onClick(View v) {
        // Header taps switch the host's menu only when the host is a MobileActivity; otherwise
        // they do nothing.
        if (v.getId() == R.id.liveTvTextView) {
            if (getActivity() instanceof MobileActivity) {
                ((MobileActivity) getActivity()).onClickIptvMenu();
            }
        } else if (v.getId() == R.id.tvShowsTextView) {
            if (getActivity() instanceof MobileActivity)
                ((MobileActivity) getActivity()).onClickVodMenu();
        }
    }

    @Override
    public void onEntertainmentItemClick(String url) {
        showExitAppDialog(url);
    }
    /**
     * Yes dismisses and opens the URL with ACTION_VIEW; close and no only dismiss, and the dialog
     * can also be cancelled.
     */
    private void showExitAppDialog(String url) {

        View customDialogView = getLayoutInflater().inflate(R.layout.layout_custom_dialog, null);
        ImageView closeButton = customDialogView.findViewById(R.id.closeButton);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setView(customDialogView);

        builder.setCancelable(true);

        final AlertDialog exitDialog = builder.create();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        Button yesButton = customDialogView.findViewById(R.id.yesButton);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(intent);
                    }
        });

        Button noButton = customDialogView.findViewById(R.id.noButton);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                exitDialog.dismiss();
            }
        });
        exitDialog.show();

    }

    /* update EPG data */
    private class homeFragmentEpgLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<LinkedHashMap<String, List<programme>>> {

        @Override
        public Loader<LinkedHashMap<String, List<programme>>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case epgparser.EPG_ITEM_LOADER_ID:
                    return new programmemanager(getContext());
                default:
                    return null;
            }
        }

        //delete old and load data
        @Override
        public void onLoadFinished(Loader<LinkedHashMap<String, List<programme>>> loader, LinkedHashMap<String, List<programme>> programmes) {
            Log.d(TAG, "EPG CB CollDay " + epgparser.epgGetCollectionDay() + " MaxDay " + epgparser.epgGetMaxForwardDays());

            // The current segment number is seconds divided by SEGMENT, so 100000 s gives segment
            // 9.
            long curTimeInMs = System.currentTimeMillis();
            long curTimeInSec = curTimeInMs / 1000;
            long curSegmentNo = curTimeInSec / SEGMENT;
            long curTime;

            curTime = System.currentTimeMillis() / 1000;
            // Rounds down to UTC midnight and takes its segment: 100000 s gives 86400 and segment
            // 8, the base for the window edges.
            curTime = curTime - (curTime % DAY_IN_SEC);
            long curSegment = curTime / SEGMENT;

            int timerValueInSec = 1;

            // Forward pass: each load moves the collection point one segment ahead until it
            // reaches the forward limit in seconds.
            if (epgparser.epgGetForwardStatus() == false) {
                epgparser.epgSetCollectionDay(epgparser.epgGetCollectionDay() + SEGMENT);

                if (epgparser.epgGetCollectionDay() >= epgparser.epgGetMaxForwardDays()) {
                    epgparser.epgSetForwardStatus(true);
                    // With a forward limit of 172800 s and midnight segment 8, the end segment is
                    // 8 + 16 = 24; collection then restarts one segment before the present for the
                    // backward pass.
                    epgparser.endSegment = (int) (curSegment + (epgparser.epgGetMaxForwardDays() / SEGMENT));
                    epgparser.epgSetCollectionDay(-SEGMENT);
                    epgparser.curSegment = (int) curSegmentNo;
                    // With no backward days there is nothing to collect backwards, so that pass is
                    // marked done at once.
                    if (epgparser.epgGetMaxBackDays() == 0) {
                        epgparser.epgSetBackwardStatus(true);
                    }
                }
            } else if (epgparser.epgGetBackwardStatus() == false) {
                // Backward pass: each load steps one segment further back until it passes the
                // backward limit, then sets the start segment and resets the collection point to
                // 0.
                epgparser.epgSetCollectionDay(epgparser.epgGetCollectionDay() - SEGMENT);

                if (epgparser.epgGetCollectionDay() < -epgparser.epgGetMaxBackDays()) {
                    epgparser.startSegment = (int) (curSegment - (epgparser.epgGetMaxBackDays() / SEGMENT));
                    epgparser.epgSetBackwardStatus(true);
                    epgparser.epgSetCollectionDay(0);
                }
            }

            if (epgparser.epgGetForwardStatus() == true && epgparser.epgGetBackwardStatus() == true) {

                // Both passes are done, so collection mode 1 is set and loads are now paced by the
                // timer below.
                epgparser.epgSetCollectionMode(1);

                // Falls back to a 60 s delay. When the earliest-ending programme has both times
                // set, the delay is instead the seconds left until that programme ends, and 0 once
                // it has ended. For example, end 5000 and now 4700 give 300.
                int timer = 60;
                // The cursor is always closed below, whether or not a row was read.
                Cursor results = mx3epgDb.getLeastEndTime();
                if (results.getCount() != 0) {
                    if (results.moveToNext()) {
                        curTime = System.currentTimeMillis() / 1000; // in seconds.

                        epgparser.endTimeInsec = results.getInt(0);
                        epgparser.startTimeInsec = results.getInt(1);
                        if ((epgparser.endTimeInsec != 0) && (epgparser.startTimeInsec != 0))
                            timer = (int) Math.max(epgparser.endTimeInsec - curTime, 0);
                    }
                }
                results.close();
                // the current segment has advanced, delete the expired programmes
                if (curSegmentNo > epgparser.curSegment) {
                    mx3epgDb.deleteProgramme(epgparser.startSegment * SEGMENT + SEGMENT);
                }
                // When the current segment has moved past the stored one, the window slides
                // forward one segment: end segment 24 gives 248400 to 270000 s; the timer then
                // stays 1 s so the next load follows at once.
                if (curSegmentNo > epgparser.curSegment) {
                    epgparser.startTimeInsec = ((epgparser.endSegment - 1) * SEGMENT);
                    epgparser.endTimeInsec = ((epgparser.endSegment + 1) * SEGMENT);
                    epgparser.curSegment = (int) curSegmentNo;
                    epgparser.startSegment = epgparser.startSegment + 1;
                    epgparser.endSegment = epgparser.endSegment + 1;
                } else {
                    timerValueInSec = timer;
                }
                Log.e(TAG, "EPG Timer: " + timerValueInSec + "Start : " + epgparser.startTimeInsec + "End : " + epgparser.endTimeInsec);
                startBackgroundTimer(timerValueInSec);
            } else {
                // During either pass, the next load is scheduled one second later.
                startBackgroundTimer(1);
            }
        }

        @Override
        public void onLoaderReset(Loader<LinkedHashMap<String, List<programme>>> loader) {
        }
    }

    /**
     * Runs on the Timer's own thread, so it posts the loader restart to the main handler and skips
     * it when the fragment is no longer attached to an activity.
     */
    private class UpdateBackgroundTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {
                    FragmentActivity activity = getActivity();
                    Log.i("Info", "UpdateBackgroundTask");
                    if (activity != null) {
                        Log.i("Info", "UpdateBackgroundTask- restartLoader");

                        getLoaderManager().restartLoader(epgparser.EPG_ITEM_LOADER_ID, null, new homeFragmentEpgLoaderCallbacks());
                    }
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    // background timer to fetch EPG schedule info
    private void startBackgroundTimer(int intervalInSec) {
        Log.i("Info", "startBackgroundTimer");
        if (epgparser.mEPGBackgroundTimer != null) {
            epgparser.mEPGBackgroundTimer.cancel();
        }
        epgparser.mEPGBackgroundTimer = new Timer();
        epgparser.mEPGBackgroundTimer.schedule(new UpdateBackgroundTask(), intervalInSec * 1000);
    }

    /**
     * Parses the stored JSON into PlayerSettings and keeps the sub-features of the first UI
     * feature named "home"; a null or empty setting leaves subFeatures null.
     */
    private void applyPlayerSettings() {
        String playerSettings = DemoApplication.getInstance().getPlayerSetting();
        if (playerSettings != null && !playerSettings.isEmpty()) {
            for (Feature feature : gson.fromJson(playerSettings, PlayerSettings.class).getData().getUi().getFeatures()) {
                 if (feature.getFeature().equals("home")) {
                    subFeatures = feature.getFeatures();
                    break;
                }
            }
        }
    }

    /**
     * Only disabled features act: "entertainment" hides its row and clears the flag so setHomeData
     * skips getGames, and other names are only logged.
     */
    private void processUiUsingSettings() {
        if (subFeatures == null || subFeatures.size() <= 0) return;

        try {
            for (Feature feature: subFeatures) {
                if (!feature.enabled) {
                    String featureName = feature.getFeature();
                    switch (featureName) {
                        case "entertainment":
                            entertainmentRecyclerView.setVisibility(View.GONE);
                            entertainmentTextView.setVisibility(View.GONE);
                            entertainmentEnabled = false;
                            break;
                        default:
                            Log.i(TAG, "processPlayerUiUsingSettings: UNKNOWN_FEATURE : "+featureName);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "processPlayerUiUsingSettings: "+e );
        }
    }
}
