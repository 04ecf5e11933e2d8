/*
 * Shows a paged grid of video-on-demand items for one category and opens an item's detail screen
 * when it is tapped. onViewCreated reads the base url, title and id from the arguments, attaches a
 * ContentAdapter over the shared gridItems list and starts a GenreListParser for page 1. An
 * endless-scroll listener starts more parsers until pageCount passes the server's maxPage, and
 * each parser appends its page to gridItems on the UI thread and refreshes the count label. A tap
 * builds the item's same-title group and hands it to ShareData, first checking a parental code
 * through ParentalUtils on a worker thread when parental control is on and the item's level is
 * high enough. Local broadcasts rebuild the adapter for a new rating or reapply a new language.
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
import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.Collection;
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

public class GenreExpandFragment extends Fragment {
    Activity activity;
    String TAG = GenreExpandFragment.class.getSimpleName();
    String genreTitle;
    FragmentTransaction ft;
    Bundle bundle;
    String url;
    TextView count;
    String param;
    int categoryId;
    String parental_url;

    String r;
    String parenatal_;

    /**
     * Action handled by mMessageReceiver: its "rating" extra rebuilds the adapter through
     * updatedData.
     */
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";


    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    private IntentFilter mIntentFilter;
    String pCode;
    /**
     * Static, so this dialog is shared by every instance of the fragment; the OK listener reads
     * the typed code back out of it through R.id.enterPassword.
     */
    private static Dialog parentalDialog;///< Dialog for Enter code of ParentalControl
    /**
     * Static and shared as well; showLoadingDialog only creates a new one when none is showing, so
     * repeated calls do not stack dialogs.
     */
    private static ProgressDialog loadingDialog;
    private static AlertDialog errorDialog;///< Dialog object, used as an Alert
    /**
     * Blocking dialog for the first page load; it is dismissed in onPostExecute and in onPause.
     */
    ProgressDialog mProgressDialog;
    ContentAdapter channelAdapter;
    GridView gridView;
    DatabaseHandler dbHandler;
    GridAdapter6 placeholderAdapter;
    /**
     * Backing list for ContentAdapter and the source for same-title grouping on a tap; it only
     * grows, one page at a time, in onPostExecute.
     */
    ArrayList<GridItems> gridItems;
    boolean showing;
    ImageView back;
    String[] cat_ids;
    ArrayList<CategoryIds> categoryIds;
    /**
     * Two grey placeholders, copied into placeholderImageList for GridAdapter6.
     */
    private Integer[] placeholderImages =
            {
                    R.drawable.grey,
                    R.drawable.grey,
            };
    boolean enabled = false;
    String rate = "temp";
    String check_rate = "tempt";
    ArrayList<Integer> placeholderImageList = new ArrayList<>();
    /**
     * Next page number to request. onPreExecute increments it before the fetch runs, so it reads 2
     * while page 1 is still loading.
     */
    int pageCount = 1;
    /**
     * Last page number reported by the server. It stays 0 until the first response, so any scroll
     * before that (pageCount 2 > 0) requests nothing.
     */
    int maxPage = 0;
    /**
     * Set by the first onLoadMore call and never cleared in this class, so only the initial load
     * shows the blocking progress dialog.
     */
    boolean isLoadingMore = false;

    @Override
    public void onAttach(Activity activity) {
        // Kept for ContentAdapter and for getString in onPostExecute and getGenreById, which run
        // later on callbacks.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment system attaches it.
        View view = inflater.inflate(R.layout.activity_vod_content_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown before any data is requested and not cancelable, so the user waits for page 1 or
        // leaves the screen (onPause dismisses it).
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.loading_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // The title and the header views used in Search belong to the host activity's layout, not
        // this fragment's view, so that layout must contain them.
        TextView title = (TextView) getActivity().findViewById(R.id.title);
        title.setText(R.string.vod_text);
        title.setVisibility(View.VISIBLE);
        // Arguments are required: "url" is the base query that "&page=…" is appended to, and
        // getInt("id") gives 0 when "id" is absent.
        Bundle arguments = this.getArguments();
        url = arguments.getString("url");
        // The title is optional; when it is missing, onPostExecute looks up the category name
        // through getGenreById.
        if (arguments.getString("title") != null)
            genreTitle = arguments.getString("title");
        categoryId = arguments.getInt("id");
        gridView = (GridView) view.findViewById(R.id.gridView);
        back = (ImageView) view.findViewById(R.id.back);
        count = (TextView) view.findViewById(R.id.text);
        gridItems = new ArrayList<>();
        dbHandler = DatabaseHandler.getHelper(getContext());
        for (int k = 0; k < placeholderImages.length; k++) {
            placeholderImageList.add(placeholderImages[k]);
        }
        placeholderAdapter = new GridAdapter6(getContext(), placeholderImageList);
        // param and parental_url are built only when the user, server username, provider and
        // device id are all present; otherwise they stay null.
        if (Global.getUser() != null && Global.getUser().getServerUsername() != null && Global.getProvider() != null && Global.getUser().getServerUsername() != null && Global.deviceId != null) {
            // Shared query suffix carrying the subscriber credentials and device; it is appended
            // to the parental check and genre list endpoints.
            param =
                    "&subscriber=" + Global.getUser().getServerUsername() +
                            "&provider=" + Global.getProvider() +
                            "&password=" + Global.getUser().getServerPassword() +
                            "&device=8" +
                            "&deviceid=" + Global.deviceId;
            parental_url = Apis.checkParental + param;
        }
        this.bundle = new Bundle();
        // The column count comes from resources so that it can vary by configuration;
        // onConfigurationChanged reapplies it.
        gridView.setNumColumns(getResources().getInteger(R.integer.vod_column_count));
        // The adapter starts with the application's current rating id; updatedData later replaces
        // it for a new rating.
        channelAdapter = new ContentAdapter(activity, gridItems, DemoApplication.getInstance().getRatingId());
        gridView.setAdapter(channelAdapter);
        // Requests page 1. The executor is the thread pool, so later page tasks may run in
        // parallel with this one.
        new GenreListParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(pageCount));
        // The custom font is loaded from assets/fonts and applies only to the count label.
        Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        count.setTypeface(custom_font);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);
        // The grid calls onLoadMore when the user nears the end; returning false reports that no
        // more data is coming.
        gridView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                isLoadingMore = true;
                // Stops once every page has been requested. For maxPage 3, pages 1 to 3 are
                // fetched, and page 3's onPreExecute leaves pageCount at 4, which is greater than
                // 3.
                if (pageCount > maxPage)
                    return false;
                new GenreListParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(pageCount));
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Guards taps that arrive before any page has loaded; position indexes gridItems
                // directly because the adapter shows that same list.
                if (gridItems != null && gridItems.size() > 0) {
                    final String image_url = gridItems.get(position).getImage_url();
                    final String title = gridItems.get(position).getTitle();
                    final String desc = gridItems.get(position).getDescription();
                    final String year = gridItems.get(position).getYear();
                    final String time = gridItems.get(position).getTime();
                    final String cast = gridItems.get(position).getCast();
                    final String director = gridItems.get(position).getDirector();
                    final String sub_time = gridItems.get(position).getSub_time();
                    final String token = gridItems.get(position).getTokens();
                    final String id = gridItems.get(position).getId();
                    final String rating = gridItems.get(position).getRating();
                    final String trailer = gridItems.get(position).getHasTrailer();
                    final String rated = gridItems.get(position).getRated();
                    final String season = gridItems.get(position).getSeason();
                    final String episode_count = gridItems.get(position).getEpisode();

                    // Category ids and both thumbnails are passed straight to ShareData; they are
                    // not part of the copied episode items below.
                    final ArrayList<CategoryIds> cat_IDS = gridItems.get(position).getCategoryIds();
                    String thumb = gridItems.get(position).getThumbnail();
                    String thumb2 = gridItems.get(position).getThumbnail2();

                    // Asks for the parental code when parental control is enabled and the
                    // account's rating id is at most the numeric level that dbHandler gives for
                    // the item's getRated value. getRatingLevel must return a number, or parseInt
                    // throws here on the UI thread.
                    if (DemoApplication.getInstance().isEnabled() && (DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated())))) {
                        // The positive listener runs the check; the negative button in
                        // parentalDialog_EnterPass only dismisses the dialog.
                        parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel), new DialogInterface.OnClickListener() {///< OK Button
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The code is kept in a field so that the worker thread and the UI
                                // runnable below can both read it; it is cleared after navigation.
                                pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                                showLoadingDialog();
                                // ParentalUtils.getStatus runs off the main thread; the results
                                // come back through runOnUiThread and the thread-aware dialog
                                // helpers.
                                new Thread(new Runnable() {///< Checking Parental Code in a new Thread
                                    boolean status = false;

                                    public void run() {
                                        try {
                                            // Any exception leaves status false, so a network
                                            // failure is reported as an incorrect code.
                                            status = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                        } catch (Exception e) {///< Code is false or any exception Occurred when Checking
                                        }
                                        // If the fragment was detached during the check,
                                        // getActivity() is null and nothing more can be shown.
                                        if (getActivity() == null) {///< The screen was left meanwhile
                                            return;
                                        }
                                        hideLoadingDialog();
                                        if (status) {
                                            // Building the detail screen touches views and
                                            // fragments, so it is posted back to the UI thread.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Groups every loaded item by title. If three loaded
                                                    // items are titled "Show A" with episodes 1 to 3,
                                                    // tapping any of them finds a group of three.
                                                    Map<String, List<GridItems>> map = new HashMap<>();
                                                    for (GridItems item : gridItems) {
                                                        if (!map.containsKey(item.getTitle())) {
                                                            List<GridItems> list = new ArrayList<>();
                                                            map.put(item.getTitle(), list);
                                                        }
                                                        map.get(item.getTitle()).add(item);
                                                    }
                                                    Log.e("Level", "A2");
                                                    // The group only holds loaded pages, so a series
                                                    // whose episodes are on pages not yet fetched gets a
                                                    // shorter list.
                                                    if (map.get(title) != null && map.get(title).size() >= 1) {
                                                        // A positive episode number marks a series: the
                                                        // detail screen receives the copied same-title list;
                                                        // parseInt throws if the value is not numeric.
                                                        if (episode_count != null && Integer.parseInt(episode_count) > 0) {
                                                            ArrayList<GridItems> sameTitleItems = new ArrayList<>(map.get(title));
                                                            ArrayList<GridItems> list = new ArrayList<>();
                                                            for (GridItems item : sameTitleItems) {
                                                                // Copies carry only the fields set below;
                                                                // categoryIds and thumbnail2 are not set on them, so
                                                                // the detail screen gets separate objects from those
                                                                // in the grid.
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
                                                                copy.setRated(item.getRated());
                                                                copy.setRating(item.getRating());
                                                                copy.setThumbnail(item.getThumbnail());
                                                                copy.setCast(item.getCast());
                                                                copy.setDirector(item.getDirector());
                                                                copy.setSub_time(item.getSub_time());
                                                                copy.setHasTrailer(item.getHasTrailer());
                                                                list.add(copy);
                                                            }
                                                            Log.e("Level", "=" + list.size());
                                                            // This ShareData overload takes the episode list and
                                                            // puts season before the category ids; the other
                                                            // calls pass season last and no list.
                                                            new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, list, season, cat_IDS, thumb, thumb2);
                                                        } else {
                                                            new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, cat_IDS, thumb, thumb2, season);
                                                        }
                                                    } else {
                                                        new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, cat_IDS, thumb, thumb2, season);
                                                    }
                                                    // Cleared so that a later tap on an ungated item
                                                    // does not pass an old code to ShareData.
                                                    pCode = "";
                                                }
                                            });
                                        } else {///< Incorrect Code
                                            // The error dialog is shown from the worker thread;
                                            // createErrorDialog posts itself to the UI thread.
                                            hideLoadingDialog();
                                            createErrorDialog(getText(R.string.parental_incorrectcode));
                                        }
                                        // A repeat call only dismisses when a dialog is still
                                        // showing, so hiding after either branch has no further
                                        // effect.
                                        hideLoadingDialog();
                                    }
                                }).start();
                            }
                        });
                        parentalDialog.show();
                    } else {
                        // Ungated path: it builds the same title grouping and ShareData calls
                        // directly on the UI thread, passing whatever pCode holds, which may be
                        // null or "".
                        Log.e("Level", "1");
                        Map<String, List<GridItems>> map = new HashMap<>();
                        for (GridItems item : gridItems) {
                            if (!map.containsKey(item.getTitle())) {
                                List<GridItems> list = new ArrayList<>();
                                map.put(item.getTitle(), list);
                            }
                            map.get(item.getTitle()).add(item);
                        }
                        Log.e("Level", "2");
                        // A group of one still counts, so a single episode item opens with a
                        // one-element episode list.
                        if (map.get(title) != null && map.get(title).size() >= 1) {
                            if (episode_count != null && Integer.parseInt(episode_count) > 0) {
                                ArrayList<GridItems> sameTitleItems = new ArrayList<>(map.get(title));
                                ArrayList<GridItems> list = new ArrayList<>();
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
                                    copy.setThumbnail(item.getThumbnail());
                                    copy.setIntro(item.getIntro());
                                    copy.setRated(item.getRated());
                                    copy.setRating(item.getRating());
                                    copy.setCast(item.getCast());
                                    copy.setDirector(item.getDirector());
                                    copy.setSub_time(item.getSub_time());
                                    copy.setHasTrailer(item.getHasTrailer());
                                    list.add(copy);
                                }
                                // Same episode overload as the gated path, without a fresh code.
                                new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, list, season, cat_IDS, thumb, thumb2);
                            } else {
                                new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, cat_IDS, thumb, thumb2, season);
                            }
                        } else {
                            new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, cat_IDS, thumb, thumb2, season);
                        }
                    }
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the fragment back stack of the host activity, so this screen leaves just as
                // it would with the system back button.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Rewires the shared header search button each time the view is created.
        Search();
    }

    /**
     * Thread-aware: when called off the main looper, it reposts itself through runOnUiThread and
     * builds the dialog only on the UI thread.
     */
    public void createErrorDialog(final CharSequence errorMessage) {///< To Show Error Dialog
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(errorMessage);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Not cancelable, so it closes only through the OK button.
            builder.setMessage(errorMessage).setCancelable(false)///< Creating Builder Dialog
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {///< press the OK Button
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            // Stored in the static errorDialog, so the latest error dialog replaces the reference
            // to any earlier one.
            errorDialog = builder.create();///< Create Dialog from builder
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();///< Show Dialog
        }
    }

    /**
     * Shows the header search button, hides the inline search box and makes the button open
     * SearchFragment in R.id.frame.
     */
    public void Search() {
        ImageView searchButton = (ImageView) getActivity().findViewById(R.id.button_header_back);
        searchButton.setVisibility(View.VISIBLE);
        EditText searchBox = (EditText) getActivity().findViewById(R.id.search_box);
        searchBox.setVisibility(View.INVISIBLE);
        // Captured once, when the view is created, and used later by the click listener.
        final FragmentManager fragmentManager = getFragmentManager();
        if (searchButton != null && searchBox != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragmentManager != null) {
                        SearchFragment fragment = new SearchFragment();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.frame, fragment);
                        // Added to the back stack, so back returns from search to this grid.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });
        }
    }

    /**
     * Dialog for Entering ParentalControl code
     *
     * @param activity         is the activity
     * @param positiveText     is the text of the Positive Button
     * @param negativeText     is the text of the Negative Button
     * @param positiveListener is the listener of the Positive Button
     * @return a DialogBox Contain EditText and two Button
     */
    public static Dialog parentalDialog_EnterPass(final Activity activity, CharSequence positiveText, CharSequence negativeText, DialogInterface.OnClickListener positiveListener) {
        // Built against the given activity so the dialog uses its theme and window; the caller
        // must call show.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_parental, null);
        ((EditText) view.findViewById(R.id.enterPassword)).setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Cancelable, so back or an outside tap closes the dialog without running the positive
        // listener.
        builder.setView(view)
                .setTitle(R.string.parental_title).setCancelable(true)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The same dialog object is stored in parentalDialog by the caller, which reads the
        // EditText from it.
        return (builder.create());// Create Dialog
    }

    /**
     * Only the exact lowercase string "true" yields true: "True" or "1" give false, and a null
     * value throws NullPointerException.
     */
    public boolean convertStringToBool(String value) {///< Convert String that come from Server to Boolean
        if (value.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    public void showLoadingDialog() {///< To Show Loading Dialog
        // Set before the thread check, so it is set even when the dialog is created later on the
        // UI thread.
        showing = true;
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
        } else {
            // A new dialog is created only when none exists or the stored one is no longer
            // showing, so nested calls show just one.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading_message));
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Thread-aware like showLoadingDialog; dismissing is skipped when nothing is showing, so extra
     * calls are harmless.
     */
    public void hideLoadingDialog() {///< To hide Loading Dialog
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                }
            });
        } else {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    public void updatedData(int rating, boolean parental) {
        // A new adapter with the new rating is set over the same gridItems, so every visible cell
        // is redrawn against that rating.
        channelAdapter = new ContentAdapter(getContext(), gridItems, rating);
        gridView.setAdapter(channelAdapter);
        channelAdapter.notifyDataSetChanged();
    }


    /**
     * Registered in onResume and unregistered in onPause, so it receives broadcasts only while the
     * fragment is resumed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {///< Used to extract Data from IntentFilter
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(mBroadcastStringAction)) {///< Rating and parental state update
                // Extract data included in the Intent
                int rating = intent.getIntExtra("rating", 999);
                boolean lock = intent.getBooleanExtra("parental",false);
                updatedData(rating,lock);
            }
            // Language change: it sets the default Locale, updates the resources' configuration
            // and rewrites the count label with the newly localized text_filter string.
            if (intent.getAction().equals("com.matrix.broadcast.changeLang")) {
                Locale locale = new Locale(intent.getStringExtra("lang"));
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
                // Uses genreTitle, which is null when it came from getGenreById, so after a
                // language change the label then ends in "null".
                count.setText(gridItems.size() + " " + getContext().getString(R.string.text_filter) + " / " + genreTitle);
            }
        }
    };

    @Override
    public void onResume() {///< Registers the broadcast receiver
        super.onResume();
        // Two registrations of the same receiver, one per action, since LocalBroadcastManager
        // keeps each filter separately.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(mBroadcastStringAction));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.matrix.broadcast.changeLang"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // A single unregister call removes both registrations of the receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment instance survives on the back stack; the reset makes a recreated view start
        // again from page 1 with the new gridItems list.
        pageCount = 1;
    }


    /**
     * Fetches one page: onPreExecute advances pageCount on the UI thread, doInBackground parses
     * into its own page list, and onPostExecute merges that list into gridItems on the UI thread.
     */
    private class GenreListParser extends AsyncTask<String, String, String> {
        /**
         * Kept per task, so parallel tasks never touch gridItems from a worker thread.
         */
        ArrayList<GridItems> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isLoadingMore)
                mProgressDialog.show();
            // Done before the fetch, so a scroll that fires while this page loads already asks for
            // the following page.
            pageCount++;
        }

        @Override
        protected String doInBackground(String... p) {
            JSONParser jsonParser = new JSONParser();
            // The page number is the argument given to execute; the page size is fixed at 10 and
            // shows=1 is always added.
            JSONObject json = jsonParser.getJSONFromUrl(url + "&page=" + p[0] + "&pageSize=10&shows=1");
            try {
                // A null response leaves page empty; onPostExecute still runs, dismisses the
                // dialog and updates the label.
                if (json != null) {
                    JSONObject data = json.getJSONObject("data");
                    JSONArray contentList = data.getJSONArray("contentList");
                    // Written on a worker thread and read by onLoadMore on the UI thread.
                    maxPage = data.getInt("maxPage");
                    for (int i = 0; i < contentList.length(); i++) {
                        JSONObject content = contentList.getJSONObject(i);
                        JSONArray images = content.getJSONArray("images");
                        JSONArray jsonArrayCategory = content.getJSONArray("categoryIds");
                        GridItems item = new GridItems();
                        // Images are sorted by size: 1280x720 goes to image_url, 480x720 to
                        // thumbnail, and every other size to thumbnail2. A later image of the same
                        // kind overwrites the earlier one.
                        for (int k = 0; k < images.length(); k++) {
                            JSONObject image = images.getJSONObject(k);
                            if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                item.setImage_url(image.getString("path"));
                            } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                item.setThumbnail(image.getString("path"));
                            } else {
                                item.setThumbnail2(image.getString("path"));
                            }
                        }
                        // Both branches strip non-ASCII characters from the name. optString
                        // defaults to "0" when episode is missing, but a non-numeric value throws
                        // NumberFormatException, which the JSONException catch does not catch.
                        if (Integer.parseInt(content.optString("episode", "0")) > 0) {
                            item.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        } else {
                            item.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        // Each getString here throws JSONException when the field is absent;
                        // parsing then stops and the items already added to page are kept.
                        item.setCast(content.getString("actors"));
                        item.setId(content.getString("id"));
                        item.setDescription(content.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                        item.setDirector(content.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                        item.setTime(content.getString("runTime"));
                        item.setYear(content.getString("releaseYear"));
                        item.setTokens(content.getString("tokens"));
                        item.setSub_time(content.getString("subscriptionTime"));
                        // The server's "rated" goes to setRating and "rating" to setRated; the
                        // parental check reads getRated, so it looks up the server's "rating"
                        // value.
                        item.setRating(content.getString("rated"));
                        item.setRated(content.getString("rating"));
                        // The category ids stay strings and are wrapped one by one in CategoryIds
                        // objects.
                        String[] cat_ids = new String[jsonArrayCategory.length()];
                        ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                        for (int j = 0; j < jsonArrayCategory.length(); j++) {
                            cat_ids[j] = jsonArrayCategory.getString(j);
                            CategoryIds ids = new CategoryIds();
                            ids.setId(cat_ids[j]);
                            categoryIds.add(ids);
                        }
                        item.setCategoryIds(categoryIds);
                        item.setHasTrailer(content.getString("hasTrailer"));
                        // Season, episode, episode title and intro are optional fields and stay
                        // unset when absent.
                        if (content.has("season"))
                            item.setSeason(content.getString("season"));
                        if (content.has("episode"))
                            item.setEpisode(content.getString("episode"));
                        if (content.has("episodeTitle"))
                            item.setEpisodetitle(content.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                        if (content.has("intro"))
                            item.setIntro(content.getString("intro").replaceAll("[^\\p{ASCII}]", ""));

                        page.add(item);
                    }
                }
            } catch (JSONException e) {
            }
            // The return value is not used; results reach the UI through the page list and
            // maxPage.
            return (null);

        }

        @Override
        protected void onPostExecute(String n) {
            mProgressDialog.dismiss();
            // Appended in the order the tasks finish, so pages fetched in parallel may land out of
            // order.
            gridItems.addAll(page);
            if (genreTitle != null) {
                // For example, 20 loaded items in "Drama" show as "20 <text_filter> / Drama", with
                // the count growing after each page.
                count.setText(gridItems.size() + " " + activity.getString(R.string.text_filter) + " / " + genreTitle);
            } else {
                // Without a title the label is filled in asynchronously from the genre list,
                // matching the category on categoryId.
                getGenreById(Apis.genre_url + param);
            }
            channelAdapter.notifyDataSetChanged();
            // The event is sent again after every page, not just the first.
            if (genreTitle != null)
                addSwrveEvents(genreTitle);
        }
    }

    /**
     * Sends one fixed screen event for an exact, case-sensitive match on a known genre title, for
     * example "Science Fiction" sends "screen.scifi"; any other title sends nothing.
     */
    void addSwrveEvents(String genre) {
        switch (genre) {
            case "Movies":
                SwrveEvents.sendSwrveEvent("screen.movies");
                break;
            case "Action":
                SwrveEvents.sendSwrveEvent("screen.action");
                break;
            case "Adventure":
                SwrveEvents.sendSwrveEvent("screen.adventure");
                break;
            case "Animation":
                SwrveEvents.sendSwrveEvent("screen.animation");
                break;
            case "Children":
                SwrveEvents.sendSwrveEvent("screen.children");
                break;
            case "Comedy":
                SwrveEvents.sendSwrveEvent("screen.comedy");
                break;
            case "Crime":
                SwrveEvents.sendSwrveEvent("screen.crime");
                break;
            case "Documentary":
                SwrveEvents.sendSwrveEvent("screen.documentary");
                break;
            case "Drama":
                SwrveEvents.sendSwrveEvent("screen.drama");
                break;
            case "Family":
                SwrveEvents.sendSwrveEvent("screen.family");
                break;
            case "Music":
                SwrveEvents.sendSwrveEvent("screen.music");
                break;
            case "Quiz":
                SwrveEvents.sendSwrveEvent("screen.quiz");
                break;
            case "Reality":
                SwrveEvents.sendSwrveEvent("screen.reality");
                break;
            case "Religious":
                SwrveEvents.sendSwrveEvent("screen.religious");
                break;
            case "Romance":
                SwrveEvents.sendSwrveEvent("screen.romance");
                break;
            case "Science Fiction":
                SwrveEvents.sendSwrveEvent("screen.scifi");
                break;
            case "Sitcom":
                SwrveEvents.sendSwrveEvent("screen.sitcom");
                break;
            case "Talk Show":
                SwrveEvents.sendSwrveEvent("screen.talk_show");
                break;
            case "Western":
                SwrveEvents.sendSwrveEvent("screen.western");
                break;
        }
    }

    /**
     * Loads the category list with Volley and puts the name of the entry whose id equals
     * categoryId into the count label; a missing match, JSON errors and network errors all leave
     * the label unchanged.
     */
    public void getGenreById(String genreUrl) {
        if (genreUrl != null) {
            JsonObjectRequest request = new JsonObjectRequest(genreUrl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // status is read but does not affect the result; a missing
                                // "status" field still throws and ends the parse.
                                String status = response.getString("status");
                                JSONObject jsonObject = response.getJSONObject("data");
                                JSONArray jsonArray = jsonObject.getJSONArray("categories");
                                for (int m = 0; m < jsonArray.length(); m++) {
                                    JSONObject json = jsonArray.getJSONObject(m);
                                    int id = json.getInt("id");
                                    // The search stops at the first match, so with duplicate ids
                                    // the earliest entry's name is used.
                                    if (categoryId == id) {
                                        count.setText(gridItems.size() + " " + activity.getString(R.string.text_filter) + " / " + json.getString("name"));
                                        break;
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
            // Timeout of 30000 ms per attempt, up to 3 retries, and a backoff multiplier of 1.0,
            // so the timeout stays the same on each retry.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            // Tagged "genres" in the application-wide request queue.
            DemoApplication.getInstance().addToRequestQueue(request, "genres");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed on rotation or resize because the fragment handles this configuration change
        // without recreating the grid.
        gridView.setNumColumns(getResources().getInteger(R.integer.vod_column_count));
    }
}
