/*
 * Shows a grid of on-demand titles for one section, chosen by the "title" argument. The list is
 * either fetched page by page from the "url" argument or taken ready-made from the arguments. For
 * the paged sections, ContentParsing queues a Volley request, ContentlistParser turns the JSON
 * into items off the main thread, and its onPostExecute appends them to gridItems and refreshes
 * the count label and adapter. The scroll listener repeats this until pageCount passes maxPage. A
 * tap either opens a genre's contents or, after an optional parental PIN check on a worker thread,
 * passes the item's fields and any same-title episodes to ShareData. Local broadcasts received
 * while the fragment is resumed rebuild the adapter for a new rating limit or re-translate the
 * count label.
 */
package vod;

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
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

/**
 * Needs "url" and "title" string arguments. Sections other than the five paged ones also need a
 * serializable "data" list, and "Currently Watching" needs "data_2" as well.
 */
public class VodContentList extends Fragment {
    public VodContentList() {
    }

    Activity activity;

    @Override
    public void onAttach(Activity activity) {
        // Stored here because onPostExecute and the paged adapter read strings and a context
        // through this reference rather than getContext().
        this.activity = activity;
        super.onAttach(activity);
    }

    String TAG = VodContentList.class.getSimpleName();

    /**
     * url is the content-list endpoint plus the credential query built in onViewCreated, pageUrl
     * is the paged endpoint taken from the arguments, and sectionTitle decides which branch every
     * later method takes.
     */
    String url, pageUrl, sectionTitle;
    Bundle bundle;
    TextView count;
    FragmentTransaction ft;
    ImageView back;
    GridView gridView;
    String[] cat_ids;

    ContentAdapter channelAdapter;
    DatabaseHandler dbHandler;
    ProgressDialog mProgressDialog;
    String pCode;
    /**
     * gridItems backs the adapter. episodeSource is the list searched for same-title episodes on a
     * tap; for paged sections it is the same object as gridItems, so it grows with every page.
     */
    ArrayList<GridItems> gridItems;
    String param;
    ArrayList<GridItems> episodeSource;
    /**
     * Action names for local broadcasts; the receiver below reacts to mBroadcastStringAction with
     * a new rating limit.
     */
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    GridAdapter6 placeholderAdapter;
    String r;
    private IntentFilter mIntentFilter;
    private Integer[] placeholderImages = {R.drawable.grey, R.drawable.grey};
    boolean showing;
    boolean enabled = false;
    /**
     * Placeholder until a response to rating() arrives and overwrites it.
     */
    String rate = "temp";
    String parenatal_;
    String check_rate = "tempt";
    ArrayList<Integer> placeholderImageList = new ArrayList<>();
    /**
     * These are static, so one of each dialog is shared by every instance of this fragment;
     * showLoadingDialog checks the shared loadingDialog before creating another.
     */
    private static ProgressDialog loadingDialog;
    private static Dialog parentalDialog;
    private static AlertDialog errorDialog;
    /**
     * pageCount is the next page to request: it starts at 1 and ContentParsing increments it
     * before the request goes out. maxPage comes from the last parsed response and stays 0 until
     * the first one arrives.
     */
    int pageCount = 1;
    int maxPage = 0;
    /**
     * Set on the first onLoadMore and never cleared here, so from then on ContentParsing skips the
     * blocking progress dialog.
     */
    boolean isLoadingMore = false;
    ArrayList<CategoryIds> categoryIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_vod_content_list, container, false);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Non-cancelable and shown at once. The paged sections dismiss it in onPostExecute or in
        // the error listener, while Currently Watching and Genre dismiss it in their own branches
        // below.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.loading_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The credential query is built only when all of these values are present; otherwise param
        // and url stay null.
        if (Global.getUser() != null && Global.getUser().getServerUsername() != null && Global.getProvider() != null && Global.getUser().getServerUsername() != null && Global.deviceId != null) {
            param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() + "&password=" + Global.getUser().getServerPassword() + "&device=8&deviceid=" + Global.deviceId;
            url = Apis.vodcontentlist + param;
        }
        // The title view lives in the hosting activity's layout, so it is looked up through
        // getActivity() and guarded against hosts that lack it.
        TextView titleView = getActivity().findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(R.string.vod_text);
            titleView.setVisibility(View.VISIBLE);
        }

        pageUrl = getArguments().getString("url");
        sectionTitle = getArguments().getString("title");
        gridView = view.findViewById(R.id.gridView);

        back = view.findViewById(R.id.back);

        count = view.findViewById(R.id.text);
        gridItems = new ArrayList<>();
        // Both names start on the same empty list. The branches below may reassign gridItems,
        // which leaves episodeSource on this empty list unless the Currently Watching branch
        // replaces it too.
        episodeSource = gridItems;
        dbHandler = DatabaseHandler.getHelper(getContext());
        // Copies the two drawable ids into the list that GridAdapter6 is built from.
        for (int i = 0; i < placeholderImages.length; i++)
            placeholderImageList.add(placeholderImages[i]);
        placeholderAdapter = new GridAdapter6(getContext(), placeholderImageList);
        bundle = new Bundle();
        // The column count is a resource so it can differ by configuration; onConfigurationChanged
        // re-reads it.
        gridView.setNumColumns(getResources().getInteger(R.integer.vod_column_count));
        // These five exact strings are the paged sections. Any other title, including differently
        // spelled or translated text, falls into the argument-backed branches.
        if (sectionTitle.equals("New") || sectionTitle.equals("Most Viewed") || sectionTitle.equals("Suggested to you") || sectionTitle.equals("Tv Shows") || sectionTitle.equals("On Demand")) {
            // The first page is requested before the adapter is attached; its response arrives
            // later and is appended to this same gridItems list.
            ContentParsing(pageCount);
            channelAdapter = new ContentAdapter(activity, gridItems, DemoApplication.getInstance().getRatingId());
            gridView.setAdapter(channelAdapter);
            // The scroll listener asks for more through onLoadMore, and a false return tells it
            // there is nothing left to load.
            gridView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    isLoadingMore = true;
                    // Example: the first call requested page 1 and left pageCount at 2. If that
                    // response said maxPage 3, pages 2 and 3 follow, and after page 3 pageCount is
                    // 4, which is greater than 3, so loading stops. Before the first response
                    // maxPage is 0, so any call returns false.
                    if (pageCount > maxPage)
                        return false;
                    ContentParsing(pageCount);
                    return true;
                }
            });
        } else if (sectionTitle.equals("Currently Watching")) {
            mProgressDialog.show();
            // The list and the full episode source both arrive prebuilt; size feeds the count
            // label.
            gridItems = (ArrayList<GridItems>) getArguments().getSerializable("data");
            size = gridItems.size();
            episodeSource = (ArrayList<GridItems>) getArguments().getSerializable("data_2");
            if (sectionTitle.equals("Currently Watching"))
                count.setText(size + " " + getContext().getString(R.string.text_filter) + "  / " + getContext().getString(R.string.currently_watching));

            channelAdapter = new ContentAdapter(getContext(), gridItems, DemoApplication.getInstance().getRatingId());
            gridView.setAdapter(channelAdapter);

            mProgressDialog.dismiss();
        } else {
            gridItems = (ArrayList<GridItems>) getArguments().getSerializable("data");
            size = gridItems.size();
            // Here the adapter gets a fixed rating id of 999 instead of the app's current one.
            channelAdapter = new ContentAdapter(getContext(), gridItems, 999);
            if (sectionTitle.equals("Genre")) {
                mProgressDialog.dismiss();
                count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.genre_text));
            }
            gridView.setAdapter(channelAdapter);
        }
        // Sends the analytics event for this section, if it has one.
        addSwrveEvents(sectionTitle);

        // Loads the dist.otf font from the assets folder for the count label.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        count.setTypeface(typeface);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);

        // Genre taps open the tapped category; taps in every other section open the item itself.
        if (sectionTitle.equals("Genre")) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (gridItems != null && gridItems.size() > 0) {
                        Bundle bundle = new Bundle();


                        // Appends the tapped category's id to url. GenreExpandFragment replaces
                        // R.id.frame and is added to the back stack, so Back returns to this grid.
                        bundle.putString("url", url + "&categoryID=" + gridItems.get(position).getId());

                        bundle.putString("title", gridItems.get(position).getTitle());

                        GenreExpandFragment genreFragment = new GenreExpandFragment();
                        genreFragment.setArguments(bundle);

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame, genreFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

                    }
                }
            });
        } else
        {   gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // All fields are read up front into locals so that the parental callback,
                    // which runs later and partly on another thread, can capture them.
                    if (gridItems != null && gridItems.size() > 0) {
                        pageCount = 1;
                        String image = gridItems.get(position).getImage_url();
                        String title = gridItems.get(position).getTitle();
                        String description = gridItems.get(position).getDescription();
                        String year = gridItems.get(position).getYear();
                        String time = gridItems.get(position).getTime();
                        String cast = gridItems.get(position).getCast();
                        String director = gridItems.get(position).getDirector();
                        String sub_time = gridItems.get(position).getSub_time();
                        String token = gridItems.get(position).getTokens();
                        String contentId = gridItems.get(position).getId();
                        String rating = gridItems.get(position).getRating();
                        String trailer = gridItems.get(position).getHasTrailer();
                        String rated = gridItems.get(position).getRated();
                        String season = gridItems.get(position).getSeason();
                        String thumbnail = gridItems.get(position).getThumbnail();
                        String episode_count = gridItems.get(position).getEpisode();
                        // This local shadows the categoryIds field.
                        ArrayList<CategoryIds> categoryIds = gridItems.get(position).getCategoryIds();
                        String thumbnail2 = gridItems.get(position).getThumbnail2();


                        // Asks for a PIN when parental control is on and the app's rating id is at
                        // or below the level that dbHandler maps the item's rated value to.
                        // Example: rating id 3 with level 4 prompts, while level 2 opens directly.
                        // The level string must parse as an int.
                        if (DemoApplication.getInstance().isEnabled() && DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated()))) {

                            parentalDialog =  parentalDialog_EnterPass(getActivity(),
                                    getText(R.string.parental_entercode_confirm),
                                    getText(R.string.parental_entercode_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The PIN is read from the field inside the static
                                            // parentalDialog, because the listener only receives a
                                            // DialogInterface.
                                            pCode = ((EditText)parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                                            showLoadingDialog();
                                            // The PIN check runs off the main thread. Any
                                            // exception it throws leaves isCorrect false, so it is
                                            // handled like a wrong code.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    boolean isCorrect = false;
                                                    try {
                                                        isCorrect = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(),Global.deviceType, Global.deviceId);
                                                    }
                                                    catch (Exception ex) {}
                                                    // The fragment may have been detached by the time
                                                    // the check finishes. Without an activity there is
                                                    // no UI thread to post to, so the result is dropped.
                                                    if (getActivity() == null) {
                                                        return;
                                                    }

                                                    // hideLoadingDialog reposts itself to the main
                                                    // thread. Calling it again on each path does no
                                                    // harm, since it only dismisses a dialog that is
                                                    // showing.
                                                    hideLoadingDialog();

                                                    if(isCorrect) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Groups episodeSource by exact title. For example,
                                                                // three items titled "Show A" become one list of
                                                                // three under that key.
                                                                Map<String, List<GridItems>> map = new HashMap<>();

                                                                for (GridItems item : episodeSource) {
                                                                    String key = item.getTitle();
                                                                    if (!map.containsKey(key)) {
                                                                        map.put(key, new ArrayList<>());
                                                                    }
                                                                    map.get(key).add(item);
                                                                }
                                                                // The episode form is used only when the tapped
                                                                // title has at least one entry in episodeSource and
                                                                // episode_count parses to more than zero. A null
                                                                // count or "0" selects the form without an episode
                                                                // list.
                                                                if (map.get(title) != null && map.get(title).size() >= 1 && episode_count != null && Integer.parseInt(episode_count) > 0) {
                                                                    ArrayList<GridItems> sameTitleItems = new ArrayList<>(map.get(title));

                                                                    ArrayList<GridItems> episodes = new ArrayList<>();
                                                                    for (GridItems item : sameTitleItems) {
                                                                        // Each episode is a new GridItems with the fields
                                                                        // set below; thumbnail2 and categoryIds are not
                                                                        // copied.
                                                                        GridItems copy = new GridItems();
                                                                        copy.setTitle(item.getTitle());
                                                                        copy.setTime(item.getTime());
                                                                        copy.setYear(item.getYear());
                                                                        copy.setTokens(item.getTokens());
                                                                        copy.setId(item.getId());
                                                                        copy.setImage_url(item.getImage_url());
                                                                        copy.setDescription(item.getDescription());

                                                                        copy.setThumbnail(item.getThumbnail());
                                                                        copy.setEpisode(item.getEpisode());
                                                                        copy.setEpisodetitle(item.getEpisodetitle());
                                                                        copy.setSeason(item.getSeason());
                                                                        copy.setIntro(item.getIntro());

                                                                        copy.setRated(item.getRated());
                                                                        copy.setRating(item.getRating());
                                                                        copy.setCast(item.getCast());
                                                                        copy.setDirector(item.getDirector());
                                                                        copy.setSub_time(item.getSub_time());
                                                                        copy.setHasTrailer(item.getHasTrailer());
                                                                        episodes.add(copy);
                                                                    }

                                                                    // The verified PIN is passed along with the item's
                                                                    // fields.
                                                                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, contentId, trailer, rated, pCode, episode_count, episodes, season, categoryIds, thumbnail, thumbnail2);
                                                                } else
                                                                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, contentId, trailer, rated, pCode, episode_count, categoryIds, thumbnail, thumbnail2, season);


                                                                // Clears the PIN once it has been passed on, so the
                                                                // next locked tap starts empty.
                                                                pCode= "";
                                                            }
                                                        });
                                                    }
                                                    else {
                                                        hideLoadingDialog();
                                                        // createErrorDialog reposts itself to the main
                                                        // thread, because this runs on the worker thread.
                                                        createErrorDialog(getText(R.string.parental_incorrectcode));
                                                    }
                                                    hideLoadingDialog();
                                                }
                                            }).start();
                                        }
                                    });
                            // The builder returns the dialog unshown, so it has to be shown here.
                            parentalDialog.show();
                        } else
                        {
                            // Same grouping and copying as the verified path, but pCode is passed
                            // as it stands: null before any PIN was entered, "" after a verified
                            // open.
                            Map<String, List<GridItems>> map = new HashMap<>();
                            for (GridItems item : episodeSource) {
                                String key = item.getTitle();
                                if (!map.containsKey(key)) {
                                    map.put(key, new ArrayList<>());
                                }
                                map.get(key).add(item);
                            }
                            if (map.get(title) != null && map.get(title).size() >= 1 && episode_count != null && Integer.parseInt(episode_count) > 0) {
                                ArrayList<GridItems> sameTitleItems = new ArrayList<>(map.get(title));

                                ArrayList<GridItems> episodes = new ArrayList<>();
                                for (GridItems item : sameTitleItems) {
                                    GridItems copy = new GridItems();
                                    copy.setTitle(item.getTitle());
                                    copy.setTime(item.getTime());
                                    copy.setYear(item.getYear());
                                    copy.setTokens(item.getTokens());
                                    copy.setId(item.getId());
                                    copy.setImage_url(item.getImage_url());
                                    copy.setDescription(item.getDescription());

                                    copy.setEpisode(item.getEpisode());
                                    copy.setEpisodetitle(item.getEpisodetitle());
                                    copy.setSeason(item.getSeason());
                                    copy.setIntro(item.getIntro());

                                    copy.setThumbnail(item.getThumbnail());
                                    copy.setRated(item.getRated());
                                    copy.setRating(item.getRating());
                                    copy.setCast(item.getCast());
                                    copy.setDirector(item.getDirector());
                                    copy.setSub_time(item.getSub_time());
                                    copy.setHasTrailer(item.getHasTrailer());
                                    episodes.add(copy);
                                }

                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, contentId, trailer, rated, pCode, episode_count, episodes, season, categoryIds, thumbnail, thumbnail2);
                            } else
                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, contentId, trailer, rated, pCode, episode_count, categoryIds, thumbnail, thumbnail2, season);

                        }
                    }
                }
            });
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Pops only when there are entries; with an empty back stack the button does
                // nothing.
                if (fm.getBackStackEntryCount() > 0) {
                    Log.d("MainActivity", "popping backstack");
                    fm.popBackStack();
                }
            }

        });

        // Wires the search button in the activity header.
        Search();
    }
    /**
     * When called from another thread it reposts itself through getActivity() onto the UI thread.
     * On that thread it builds a centered, non-cancelable alert whose single button cancels it,
     * and keeps it in the static errorDialog.
     */
    public void createErrorDialog(final CharSequence errorMsg) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(errorMsg);
                }
            });
        }
        else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder
                    .setMessage(errorMsg)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

            errorDialog = alertDialogBuilder.create();
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }

    /**
     * Number of items in gridItems shown in the count label. onViewCreated and onPostExecute set
     * it, and the receiver reads it when the language changes.
     */
    int size;

    /**
     * page is the page number to request. pageCount is incremented at once, so a second call made
     * before this response arrives asks for the following page.
     */
    public void ContentParsing(final int page) {

        // The blocking dialog appears only for the initial load; pages loaded by scrolling arrive
        // without it.
        if (!isLoadingMore) {
            mProgressDialog.show();
        }
        pageCount++;
        // For page 2 this requests pageUrl + "&page=2&pageSize=10&shows=1". pageUrl must already
        // carry a query string, because the parameters are appended with &.
        StringRequest request = new StringRequest(pageUrl + "&page=" + page + "&pageSize=10" + "&shows=1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // On HONEYCOMB and later the parse uses the thread-pool executor, so several
                // responses can be parsed in parallel; older versions fall back to execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new ContentlistParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                else
                    new ContentlistParser().execute(response);
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog is dismissed. pageCount has already moved on, so
                // onLoadMore will not request this page again.
                mProgressDialog.dismiss();
            }
        });
        // 30-second timeout with up to 3 retries; a backoff multiplier of 1.0 keeps every attempt
        // at 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(request);

    }

    /**
     * One instance per response. It parses into its own page list in doInBackground, and
     * onPostExecute appends that list on the main thread, so gridItems is only changed there.
     */
    private class ContentlistParser extends AsyncTask<String, String, String> {
        ArrayList<GridItems> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Expects a "data" object holding a "contentList" array and an int "maxPage"; if
                // any of these is missing, getJSONObject, getJSONArray or getInt throws
                // JSONException.
                JSONObject jsonObject = new JSONObject(args[0]);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray contentList = data.getJSONArray("contentList");
                // maxPage is stored before any item is read, so even a response that fails partway
                // updates the page limit.
                maxPage = data.getInt("maxPage");
                for (int i = 0; i < contentList.length(); i++) {
                    JSONObject content = contentList.getJSONObject(i);
                    JSONArray images = content.getJSONArray("images");
                    JSONArray categoryIdArray = content.getJSONArray("categoryIds");
                    GridItems item = new GridItems();
                    // Images are sorted by exact dimension strings: 1280x720 goes to image_url,
                    // 480x720 to thumbnail, and any other size to thumbnail2. A later image of the
                    // same kind overwrites an earlier one.
                    for (int j = 0; j < images.length(); j++) {
                        JSONObject imgObj = images.getJSONObject(j);

                        if (imgObj.getString("width").equals("1280") && imgObj.getString("height").equals("720")) {
                            item.setImage_url(imgObj.getString("path"));
                        } else if (imgObj.getString("width").equals("480") && imgObj.getString("height").equals("720")) {
                            item.setThumbnail(imgObj.getString("path"));
                        } else {
                            item.setThumbnail2(imgObj.getString("path"));
                        }
                    }

                    if (Integer.parseInt(content.optString("episode", "0")) > 0){
                        // The regex removes every character outside 7-bit ASCII, so "Café" becomes
                        // "Caf".
                        item.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                    } else
                        item.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));

                    item.setCast(content.getString("actors"));
                    item.setId(content.getString("id"));
                    item.setDescription(content.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                    item.setDirector(content.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                    item.setTime(content.getString("runTime"));
                    item.setYear(content.getString("releaseYear"));
                    item.setTokens(content.getString("tokens"));
                    item.setSub_time(content.getString("subscriptionTime"));
                    // setRating takes the JSON "rated" field and setRated takes "rating". The tap
                    // handler passes getRated() to the rating-level lookup.
                    item.setRating(content.getString("rated"));
                    item.setRated(content.getString("rating"));
                    // Builds one CategoryIds per entry of the "categoryIds" array, in order; an
                    // empty array gives an empty list.
                    String[] cat_ids = new String[categoryIdArray.length()];
                    ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                    if (cat_ids != null && cat_ids.length > 0) {
                        for (int k = 0; k < cat_ids.length; k++) {
                            cat_ids[k] = categoryIdArray.getString(k);
                            CategoryIds categoryId = new CategoryIds();
                            categoryId.setId(cat_ids[k]);
                            categoryIds.add(categoryId);
                        }
                    }
                    item.setCategoryIds(categoryIds);
                    item.setHasTrailer(content.getString("hasTrailer"));

                    // Optional fields are set only when present; otherwise they keep whatever
                    // default GridItems has.
                    if (content.has("season")){
                        item.setSeason(content.getString("season"));
                    }
                    if (content.has("episode")){
                        item.setEpisode(content.getString("episode"));
                    }
                    if (content.has("episodeTitle")){
                        item.setEpisodetitle(content.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));

                    }
                    if (content.has("intro")){
                        item.setIntro(content.getString("intro").replaceAll("[^\\p{ASCII}]", ""));

                    }
                    page.add(item);
                }

            } catch (JSONException | ConcurrentModificationException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Appends the parsed page, recounts, and relabels by section. For example, 20 items in
            // New read as "20 <text_filter> / <new_release>".
            mProgressDialog.dismiss();
            gridItems.addAll(page);
            size = gridItems.size();
            if (sectionTitle.equals("New")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.new_release));
            } else if (sectionTitle.equals("Most Viewed")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.most_view));
            } else if (sectionTitle.equals("Suggested to you")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.suggest_to_you));
            } else if (sectionTitle.equals("Tv Shows")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.tv_shows));
            } else if (sectionTitle.equals("On Demand")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.vod_text));
            }
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The button and box belong to the activity's header. The search box is hidden, and a click
     * replaces R.id.frame with SearchFragment on the back stack.
     */
    public void Search() {
        ImageView searchButton = getActivity().findViewById(R.id.button_header_back);
        searchButton.setVisibility(View.VISIBLE);

        EditText searchBox = getActivity().findViewById(R.id.search_box);
        searchBox.setVisibility(View.INVISIBLE);
        // The fragment manager is captured now and used later, inside the click listener.
        final FragmentManager fragmentManager = getFragmentManager();
        if (searchButton != null && searchBox != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (fragmentManager != null) {
                        SearchFragment searchFragment = new SearchFragment();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.frame, searchFragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });
        }
    }


    /**
     * Builds the dialog without showing it. The PIN field is masked, the positive button runs the
     * caller's listener, which must read the field from the returned dialog, the negative button
     * dismisses, and the dialog is cancelable.
     */
    public static Dialog parentalDialog_EnterPass(Activity activity,
                                                  CharSequence btnOkString,
                                                  CharSequence btnNoString,
                                                  DialogInterface.OnClickListener okListener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_parental, null);
        
        ((EditText)dialogView.findViewById(R.id.enterPassword)).setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(dialogView)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(btnOkString, okListener)
                .setNegativeButton(btnNoString,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

        return builder.create();
    }

    /**
     * Only the exact lowercase string "true" yields true; "TRUE" or any other text yields false.
     */
    public boolean convertStringToBool(String value) {
        boolean myBool = false;
        if (value.equals("true")) {
            myBool = true;
            return myBool;
        }
        return myBool;
    }

    /**
     * Queues the parental-status request and returns rate as it stands at the time of the call.
     * When the response arrives, rate is set to the "rating" of the last entry in vodRatingLocks;
     * network or JSON errors leave it unchanged.
     */
    public String rating() {
        JsonObjectRequest request = new JsonObjectRequest(Apis.checkParental + param, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String status = response.getString("status");
                    JSONObject data = response.getJSONObject("data");
                    JSONArray vodRatingLocks = data.getJSONArray("vodRatingLocks");
                    if (vodRatingLocks != null) {
                        for (int i = 0; i < vodRatingLocks.length(); i++) {
                            JSONObject ratingLock = vodRatingLocks.getJSONObject(i);
                            if (ratingLock != null) {
                                rate = ratingLock.getString("rating");
                            }
                        }
                    }
                } catch (JSONException ex) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(request);
        return rate;
    }


    /**
     * Sets showing and, off the main thread, reposts itself. On the main thread it creates a
     * dialog only if none is showing, so repeated calls leave exactly one visible.
     */
    public void showLoadingDialog() {
        showing = true;
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
        }
        else {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = ProgressDialog.show(getContext(),"",getString(R.string.loading_message));
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Mirrors showLoadingDialog: reposts to the main thread, then dismisses only a dialog that is
     * currently showing.
     */
    public void hideLoadingDialog() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                }
            });
        }
        else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Builds a fresh adapter over the same gridItems with the new rating limit and attaches it,
     * instead of changing the existing adapter.
     */
    public void updatedData(int rating, boolean isEnabled) {
        channelAdapter = new ContentAdapter(getContext(), gridItems, rating);
        gridView.setAdapter(channelAdapter);
        channelAdapter.notifyDataSetChanged();

    }
    @Override
    public void onResume() {
        super.onResume();

        // Both actions go to one receiver, registered only between onResume and onPause, so
        // broadcasts sent while paused are not seen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(mBroadcastStringAction));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("com.matrix.broadcast.changeLang"));

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        // Dismisses the progress dialog on pause so it does not stay on screen after the fragment
        // stops being visible.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view starts paging again from page 1.
        pageCount = 1;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mBroadcastStringAction)) {
                // A broadcast without a "rating" extra falls back to 999.
                int rating = intent.getIntExtra("rating", 999);
                boolean isEnable = intent.getBooleanExtra("parental", false);

                updatedData(rating, isEnable);
            }
            if (intent.getAction().equals("com.matrix.broadcast.changeLang")) {
                // Relabels the count using the current size and strings resolved now, in the new
                // language.
                if (sectionTitle.equals("New")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.new_release));
                }
                if (sectionTitle.equals("Most Viewed")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.most_view));
                }
                if (sectionTitle.equals("Suggested to you")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.suggest_to_you));
                }
                if (sectionTitle.equals("Tv Shows")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.tv_shows));
                }
                if (sectionTitle.equals("Genre")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.genre_text));
                }
                if (sectionTitle.equals("Currently Watching")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + "  / " + getContext().getString(R.string.currently_watching));
                }
                if (sectionTitle.equals("On Demand")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.vod_text));
                }


            }
        }
    };

    void addSwrveEvents(String title) {
        // Only these five titles send an event; Currently Watching, On Demand and any other title
        // send nothing.
        switch (title) {
            case "New":
                SwrveEvents.sendSwrveEvent("screen.new");
                break;
            case "Suggested to you":
                SwrveEvents.sendSwrveEvent("screen.suggested");
                break;
            case "Most Viewed":
                SwrveEvents.sendSwrveEvent("screen.most_viewed");
                break;
            case "Genre":
                SwrveEvents.sendSwrveEvent("screen.genre");
                break;
            case "Tv Shows":
                SwrveEvents.sendSwrveEvent("screen.tv_shows");
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // R.integer.vod_column_count can resolve to a different value under the new configuration,
        // so the grid is updated to match.
        gridView.setNumColumns(getResources().getInteger(R.integer.vod_column_count));

    }
}
