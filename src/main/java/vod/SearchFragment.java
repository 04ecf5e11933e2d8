/*
 * Searches the video catalogue and shows the results in a grid, using the search box, header
 * button, title and result label that belong to the host activity's layout. A search clears the
 * lists, shows the progress dialog and queues a tagged network request. The JSON reply is handed
 * to SearchResultParsing, whose onPostExecute parses it on the main thread into itemsArray (every
 * result) and gridItems (what the adapter shows), then rebuilds the adapter. Tapping a result
 * groups itemsArray by title, copies same-title episodes for series and passes everything to
 * ShareData; when parental control is on and the item's rating level is at or above the stored
 * rating id, a PIN dialog must pass a background check first. A local broadcast receiver,
 * registered in onResume and unregistered in onPause, rebuilds the adapter for a new rating or
 * relabels text after a language change.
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
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

public class SearchFragment extends Fragment {

    /**
     * Action for local broadcasts that carry an int "rating" and a boolean "parental" extra; the
     * receiver rebuilds the grid adapter with that rating.
     */
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    private static AlertDialog errorDialog;
    /**
     * Static, so the PIN confirm listener reads the password field of whichever parental dialog
     * was shown last; it is assigned just before show() so the field can be found.
     */
    private static Dialog parentalDialog;
    private static ProgressDialog loadingDialog;
    String TAG = VodCategoriesFragment.class.getSimpleName();
    /**
     * Written by the rating() response callback; rating() returns whatever this holds at call
     * time, so the initial value is returned until a response has arrived.
     */
    String rate = "temps";
    boolean enabled = false;
    /**
     * Query suffix appended to every request URL, built from the global user's server credentials,
     * provider and device id; as a field initializer it runs when the fragment is constructed, so
     * Global.getUser() must already be non-null then.
     */
    final String param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() + "&password="
            + Global.getUser().getServerPassword() + "&device=8&deviceid=" + Global.deviceId;
    String ratingLock = "temp";
    FragmentTransaction ft;
    Bundle bundle;
    /**
     * Receives the status string from CheckRate each time the view is set up and each time a
     * search starts.
     */
    String checkParentalLock = "check";
    /**
     * Every item from the last parsed response, in server order; the click handler groups this
     * list by title to collect the episodes of a series.
     */
    ArrayList<GridItems> itemsArray;
    /**
     * Items the grid adapter is built from; after a successful parse it holds the same objects as
     * itemsArray, and it is cleared whenever a search starts or an empty query is submitted.
     */
    ArrayList<GridItems> gridItems;
    String username;
    String pass;
    String provider;
    String pCode;
    /**
     * Recreated for each content item during parsing, so after a parse it holds only the last
     * item's category ids.
     */
    String[] cat_ids;
    ArrayList<CategoryIds> categoryIds;
    GridView grid;
    ContentAdapter gridAdapter;
    ProgressDialog pd;
    AlertDialog.Builder builder;
    EditText edtSearchBox;
    private ImageView searchButton;
    TextView tvResultsFound;
    DatabaseHandler dbHandler;
    boolean showing;
    /**
     * Values of the response's "status" field that AddGridItems switches on; only "0", "206", "30"
     * and "157" produce any reaction.
     */
    private static final String Successfull_login = "0";
    private static final String Unexpected_Error = "206";
    private static final String Concurrent_Login = "30";
    private static final String Unexpected_error = "42";
    private static final String Invalid_ISP = "31";
    private static final String Invalid_Subscriber = "32";
    private static final String Invalid_device_type = "69";
    private static final String Invalid_login = "157";
    private IntentFilter mIntentFilter;
    /**
     * param is declared above this field, so it is already set when this initializer runs; moving
     * this declaration above param would be a forward reference.
     */
    final String parental_url = Apis.checkParental + param;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.search_fragment, container, false);

    }
    /**
     * Handles the two actions registered in onResume; it touches gridItems, tvResultsFound and
     * edtSearchBox, so those must have been set in onViewCreated before a broadcast arrives.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(mBroadcastStringAction)) {
                // 999 is used when the sender omits the rating extra.
                int rating = intent.getIntExtra("rating", 999);
                boolean parental = intent.getBooleanExtra("parental", false);

                updatedData(rating, parental);
            }
            // After a language change the count label and hint are reloaded from resources so they
            // appear in the new locale; for example 4 results give "4 " followed by the translated
            // result-found text.
            if (action.equals("com.matrix.broadcast.changeLang")) {
                if(gridItems.size() > 0){
                    tvResultsFound.setText(gridItems.size()+" "+getContext().getString(R.string.text_result_found));
                }else {
                    tvResultsFound.setText(getContext().getString(R.string.text_no_result));
                }
                edtSearchBox.setHint(R.string.text_search);
            }
        }
    };
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The search box, header button, title and result label are looked up in the activity
        // rather than in this fragment's view, because they are part of the activity's header;
        // only the grid and the back image are in the fragment layout.
        super.onViewCreated(view, savedInstanceState);
        edtSearchBox = getActivity().findViewById(R.id.search_box);
        searchButton = getActivity().findViewById(R.id.button_header_back);
        TextView tVTitle = getActivity().findViewById(R.id.title);
        tvResultsFound = getActivity().findViewById(R.id.text);
        grid = view.findViewById(R.id.gridView);
        // Non-cancelable progress dialog shown by beginSearch and dismissed after parsing, on a
        // network error, and in onStop and onPause.
        pd = new ProgressDialog(getContext());
       pd.setMessage(getString(R.string.loading_message));
       pd.setCancelable(false);
        ImageView imageView = view.findViewById(R.id.back1);
        dbHandler = DatabaseHandler.getHelper(getContext());
        bundle = new Bundle();

        // Back image: hides the keyboard, pops this fragment off the back stack and restores the
        // activity title; all of this runs only when the activity has a focused view.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = ((Activity) getContext()).getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    getActivity().getSupportFragmentManager().popBackStack();
                    TextView tvTitle = getActivity().findViewById(R.id.title);
                    if (tvTitle !=null){
                        tvTitle.setText(getString(R.string.vod_text));
                        tvTitle.setVisibility(View.VISIBLE);
                    }


                }
            }
        });

        // Both lists are created before the header check so that the receiver and parsing code
        // always have non-null lists to work with.
        gridItems = new ArrayList<>();
        itemsArray = new ArrayList<>();
        // Every listener below is attached only when all four header widgets exist; otherwise the
        // fragment shows an empty grid with no search or click handling.
        if (tVTitle !=null && edtSearchBox != null  && searchButton != null && tvResultsFound != null) {
            tVTitle.setVisibility(View.GONE);
            edtSearchBox.setVisibility(View.VISIBLE);
            edtSearchBox.setHint(R.string.text_search);
            edtSearchBox.requestFocus();
            edtSearchBox.setFocusableInTouchMode(true);
            edtSearchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard right away so the user can type without tapping the
            // box first.
            imm.showSoftInput(edtSearchBox,InputMethodManager.SHOW_FORCED);
            // Column count comes from a resource that can differ by configuration;
            // onConfigurationChanged applies it again.
            grid.setNumColumns(getResources().getInteger(R.integer.vod_column_count));

            edtSearchBox.setText("");
            builder = new AlertDialog.Builder(getContext());
            // The URL ends with "&search=" so beginSearch can append the encoded query text
            // directly.
            final String url = Apis.vodsearchcontentlist + param + "&search=";

           checkParentalLock = new CheckRate().CheckParentalStatus();
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty query: the keyboard is hidden, an error is set on the box, the label
                    // shows no results and gridItems is emptied without starting a request.
                    if (TextUtils.isEmpty(edtSearchBox.getText().toString())) {
                        if (getContext() !=null){
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Uses the fragment's root view for the window token, which belongs to
                            // the same window as the header search box.
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            edtSearchBox.setError(getString(R.string.empty_text_field));
                            tvResultsFound.setText(R.string.text_no_result);
                            gridItems.clear();
                        }

                    } else {

                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        beginSearch(url);
                    }

                }
            });
            // rating() queues its request and returns at once, so ratingLock gets the current
            // value of rate ("temps" on the first call), not the server's answer.
            ratingLock = rating();
            // Runs for the keyboard's search action and any other editor action; returning false
            // for an empty box leaves the event to default handling, while true marks it consumed.
            edtSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (TextUtils.isEmpty(edtSearchBox.getText().toString())) {
                        View view = ((Activity) getContext()).getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            gridItems.clear();
                            edtSearchBox.setError(getString(R.string.empty_text_field));
                            tvResultsFound.setText(R.string.text_no_result);
                        }

                        return false;

                    } else {
                        View view = ((Activity) getContext()).getCurrentFocus();

                        // The search starts only when the activity has a focused view; with no
                        // focus the action is consumed but nothing happens.
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            beginSearch(url);
                        }

                    }

                    return true;

                }
            });
            // Opens the tapped result; every field is read into final locals so the anonymous
            // listeners and runnables below can capture them.
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    if (gridItems != null) {

                        // An empty gridItems (for example after an empty query cleared it) means
                        // there is no item to open, so the click is ignored.
                        if (gridItems.size() > 0) {

                        final String image = gridItems.get(position).getImage_url();
                        final String title = gridItems.get(position).getTitle();
                        final String description = gridItems.get(position).getDescription();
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
                        final ArrayList itemCategoryIds = gridItems.get(position).getCategoryIds();
                        final String thumbnail = gridItems.get(position).getThumbnail();
                        final String thumbnail2 = gridItems.get(position).getThumbnail2();

                        // Three paths follow: parental control on with a locked rating, on with an
                        // unlocked rating, and off; the last two open the item at once, the first
                        // only after the PIN passes.
                        if (DemoApplication.getInstance().isEnabled()) {
                            // Content at or above the locked rating level asks for the parental code first
                            if (DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated()))) {
                                // Runs when the user confirms the PIN dialog; the check is a
                                // blocking call, so it runs on a new thread while the loading
                                // dialog is shown.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                                        showLoadingDialog();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                boolean status;
                                                try {
                                                    // Any exception from the check counts as a failed
                                                    // PIN, so a network failure shows the incorrect-code
                                                    // path.
                                                    status = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                                } catch (Exception e) {
                                                    status = false;
                                                }
                                                // If the fragment has been detached while the check
                                                // ran there is no activity to post to, so the thread
                                                // stops here.
                                                if (getActivity() == null) {
                                                    return;
                                                }

                                                // hideLoadingDialog reposts itself to the main
                                                // thread, so it is safe to call from this worker
                                                // thread.
                                                hideLoadingDialog();
                                                if (status) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Groups all results by exact title; for example two
                                                            // items titled "Show A" and one titled "Film B" give
                                                            // {"Show A": [2 items], "Film B": [1 item]}.
                                                            Map<String, List<GridItems>> groupData = new HashMap<>();
                                                            for (GridItems dataModel : itemsArray) {
                                                                // If the Map does not contains a list for a specific category, create one
                                                                if (!groupData.containsKey(dataModel.getTitle())) {
                                                                    groupData.put(dataModel.getTitle(), new ArrayList<>());
                                                                }

                                                                List<GridItems> titleItems = groupData.get(dataModel.getTitle());
                                                                titleItems.add(dataModel);
                                                            }
                                                            List<GridItems> titleItems = groupData.get(title);
                                                            // A series is an item whose episode string parses to
                                                            // a number above zero; a non-numeric episode value
                                                            // makes Integer.parseInt throw NumberFormatException
                                                            // here.
                                                            if (titleItems.size() >= 1 && episode_count != null && Integer.parseInt(episode_count) > 0) {
                                                                ArrayList<GridItems> sameTitleItems = new ArrayList<>(groupData.get(title));
                                                                ArrayList<GridItems> episodes = new ArrayList<>();
                                                                for (GridItems item : sameTitleItems) {
                                                                    // Each episode is passed as a new GridItems copy, so
                                                                    // ShareData never holds the objects in itemsArray;
                                                                    // thumbnail2 and category ids are not carried into
                                                                    // the copies.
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
                                                                    copy.setCast(item.getCast());
                                                                    copy.setThumbnail(item.getThumbnail());
                                                                    copy.setDirector(item.getDirector());
                                                                    copy.setSub_time(item.getSub_time());
                                                                    copy.setHasTrailer(item.getHasTrailer());
                                                                    episodes.add(copy);

                                                                }
                                                                // ShareData receives the episode list and season in
                                                                // this overload; the instance is not kept, so its
                                                                // constructor does all the work.
                                                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, episodes, season, itemCategoryIds, thumbnail, thumbnail2);
                                                            } else {
                                                                // Overload without an episode list and with season
                                                                // as the last argument, used for single items.
                                                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, itemCategoryIds, thumbnail, thumbnail2, season);
                                                            }
                                                            // The PIN is cleared after use, so opening another
                                                            // locked item asks for it again.
                                                            pCode = "";
                                                        }
                                                    });


                                                } else {
                                                    // createErrorDialog reposts itself to the main
                                                    // thread when called from a worker, so both branches
                                                    // show the dialog on the main thread.
                                                    if (pCode.equals("")) {
                                                        createErrorDialog(getText(R.string.parental_code_empty));
                                                    } else {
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
                                    }
                                };
                                // Assigned to the static field before show() so the confirm
                                // listener can read the password field from it.
                                parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel), listener);
                                parentalDialog.show();
                            } else {
                                // The rating is below the lock level, so the item opens without a
                                // PIN and pCode is passed as it stands.
                                Map<String, List<GridItems>> groupData = new HashMap<>();
                                for (GridItems dataModel : itemsArray) {
                                    // If the Map does not contains a list for a specific category, create one
                                    if (!groupData.containsKey(dataModel.getTitle())) {
                                        groupData.put(dataModel.getTitle(), new ArrayList<>());
                                    }

                                    List<GridItems> titleItems = groupData.get(dataModel.getTitle());
                                    titleItems.add(dataModel);
                                }
                                Log.e("Level", "A2");
                                List<GridItems> titleItems = groupData.get(title);
                                if (titleItems.size() >= 1 && episode_count != null && Integer.parseInt(episode_count) > 0) {
                                    ArrayList<GridItems> sameTitleItems = new ArrayList<>(groupData.get(title));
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
                                        copy.setThumbnail(item.getThumbnail());
                                        copy.setIntro(item.getIntro());
                                        copy.setRated(item.getRated());
                                        copy.setRating(item.getRating());
                                        copy.setCast(item.getCast());
                                        copy.setDirector(item.getDirector());
                                        copy.setSub_time(item.getSub_time());
                                        copy.setHasTrailer(item.getHasTrailer());
                                        episodes.add(copy);

                                    }
                                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, episodes, season, itemCategoryIds, thumbnail, thumbnail2);
                                } else {
                                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, itemCategoryIds, thumbnail, thumbnail2, season);
                                }

                            }
                        } else {
                            // Parental control is off; same grouping and episode-copy logic as the
                            // other two paths.
                            Map<String, List<GridItems>> groupData = new HashMap<>();
                            for (GridItems dataModel : itemsArray) {
                                // If the Map does not contains a list for a specific category, create one
                                if (!groupData.containsKey(dataModel.getTitle())) {
                                    groupData.put(dataModel.getTitle(), new ArrayList<>());
                                }

                                List<GridItems> titleItems = groupData.get(dataModel.getTitle());
                                titleItems.add(dataModel);
                            }
                            Log.e("Level", "A2");
                            List<GridItems> titleItems = groupData.get(title);
                            if (titleItems.size() >= 1 && episode_count != null && Integer.parseInt(episode_count) > 0) {
                                ArrayList<GridItems> sameTitleItems = new ArrayList<>(groupData.get(title));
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
                                    copy.setThumbnail(item.getThumbnail());
                                    copy.setIntro(item.getIntro());
                                    copy.setRated(item.getRated());
                                    copy.setRating(item.getRating());
                                    copy.setCast(item.getCast());
                                    copy.setDirector(item.getDirector());
                                    copy.setSub_time(item.getSub_time());
                                    copy.setHasTrailer(item.getHasTrailer());
                                    episodes.add(copy);

                                }
                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, episodes, season, itemCategoryIds, thumbnail, thumbnail2);
                            } else {
                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, itemCategoryIds, thumbnail, thumbnail2, season);
                            }
                        }

                        }
                    }
                }
            });
        }
    }

    /**
     * Every search clears the shown list, shows progress and blanks the label before the request;
     * the query is encoded with Uri.encode, so "star wars" is appended as "star%20wars".
     */
    private void beginSearch(String url) {
        gridItems.clear();
        pd.show();
        grid.invalidateViews();
        tvResultsFound.setText("");
        // Parental status is read again on each search, not only when the view is created.
        checkParentalLock = new CheckRate().CheckParentalStatus();
        AddGridItems(url + Uri.encode(edtSearchBox.getText().toString()));
    }

    /**
     * Adds "&shows=1" to the URL, then encodes any remaining spaces as %20; the query part was
     * already encoded by beginSearch, so this affects only the parts built from param and Apis.
     */
    public void AddGridItems(String url) {
            url = url + "&shows=1";
            url = url.replaceAll(" ", "%20");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String status = response.getString("status");

                        // Parsing is started for every response that has a status, before the
                        // status is examined, so the grid and label are updated in onPostExecute
                        // whatever the status code is.
                        new SearchResultParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response.toString());
                        switch (status) {
                            // Status "0" is a successful search; the event "video.search" is
                            // reported before the parsed results appear.
                            case Successfull_login:
                                SwrveEvents.sendSwrveEvent("video.search");
                                break;
                            case Unexpected_Error:
                                tvResultsFound.setText("No Result found");
                                break;
                            case Concurrent_Login:
                                createErrorDialog(getString(R.string.error_toomanyconnections));
                                break;
                            case Unexpected_error:
                            case Invalid_ISP:
                            case Invalid_device_type:
                            case Invalid_Subscriber:
                                break;
                            case Invalid_login:
                                createErrorDialog(getString(R.string.error_already_logged_in));
                                break;
                        }

                    } catch (JSONException e) {
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the progress dialog is closed; the grid and label
                    // stay as beginSearch left them, empty and blank.
                    pd.dismiss();


                }
            });

            // Thirty-second first timeout with three retries; with a backoff multiplier of 1.0
            // Volley adds the current timeout to itself on each retry, giving 30 s, 60 s, 120 s
            // and 240 s.
            int socketTimeout = 30000;//30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.0f);
            jsonObjectRequest.setRetryPolicy(policy);
            // The "search" tag lets onPause cancel this request when the fragment is paused.
            DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest,"search");

    }

    /**
     * Closes the progress dialog so it does not stay open over another screen after the fragment
     * is no longer visible.
     */
    @Override
    public void onStop() {

        super.onStop();
        pd.dismiss();

    }

    /**
     * Shows a one-button modal error dialog; from a non-main thread it reposts itself through the
     * activity and returns, so the dialog is always built on the main thread.
     */
    public void createErrorDialog(final CharSequence msg) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(msg);
                }
            });
            return;
        } else {

        // Reuses the builder created in onViewCreated, so this works only after the header widgets
        // were found there; each call replaces the builder's message and button.
        builder.setMessage(msg).
                setCancelable(false).
                setPositiveButton(getText(R.string.error_dialog_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

            errorDialog = builder.create();
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }

    }

    /**
     * Both lists are cleared first, then each entry of data.contentList becomes one GridItems;
     * gridItems is filled only after the whole array parses, so a missing required field leaves
     * gridItems empty while itemsArray keeps the items parsed before it.
     */
    public void parseResults(String jsonString) {
        try {
            itemsArray.clear();
            gridItems.clear();
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("contentList");
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject content = jsonArray.getJSONObject(x);
                JSONArray images = content.getJSONArray("images");
                JSONArray categories = content.getJSONArray("categoryIds");
                GridItems item = new GridItems();
                // Images are sorted by size: 1280x720 becomes the main image, 480x720 the
                // thumbnail, and every other size goes to thumbnail2, so when several other sizes
                // exist the last one wins.
                for (int a = 0; a < images.length(); a++) {
                    JSONObject imageObject = images.getJSONObject(a);
                    if (imageObject.getString("width").equals("1280") && imageObject.getString("height").equals("720")) {
                        item.setImage_url(imageObject.getString("path"));

                    } else if (imageObject.getString("width").equals("480") && imageObject.getString("height").equals("720")) {
                        item.setThumbnail(imageObject.getString("path"));
                    } else item.setThumbnail2(imageObject.getString("path"));
                }
                // cat_ids and categoryIds are replaced for each content item, so every item gets
                // its own category list.
                this.cat_ids = new String[categories.length()];
                categoryIds = new ArrayList<>();
                if (categories.length() > 0) {
                    for (int i = 0; i < categories.length(); i++) {
                        this.cat_ids[i] = categories.getString(i);
                        CategoryIds ids = new CategoryIds();
                        ids.setId(cat_ids[i]);
                        categoryIds.add(ids);
                    }
                }
                item.setCategoryIds(categoryIds);
                // A missing "episode" field counts as 0; a non-numeric value throws
                // NumberFormatException, which the JSONException handler below does not catch.
                int count = Integer.parseInt(content.optString("episode", "0"));
                if (count > 0)
                    item.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                else item.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                item.setCast(content.getString("actors"));
                item.setId(content.getString("id"));
                item.setDescription(content.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                item.setDirector(content.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                item.setTime(content.getString("runTime"));
                item.setYear(content.getString("releaseYear"));
                item.setTokens(content.getString("tokens"));
                item.setSub_time(content.getString("subscriptionTime"));
                // The JSON "rated" field is stored with setRating and "rating" with setRated; the
                // click handler's lock check reads getRated, so it uses the JSON "rating" value.
                item.setRating(content.getString("rated"));
                item.setRated(content.getString("rating"));
                item.setHasTrailer(content.getString("hasTrailer"));
                item.setLocked(content.getString("locked"));
                // Season, episode, episode title and intro are optional and are set only when the
                // key is present.
                if (content.has("season")) {
                    item.setSeason(content.getString("season"));
                }
                if (content.has("episode")) {
                    item.setEpisode(content.getString("episode"));
                }
                if (content.has("episodeTitle"))
                    item.setEpisodetitle(content.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                if (content.has("intro"))
                    item.setIntro(content.getString("intro"));

                itemsArray.add(item);

            }

           // gridItems receives the same objects as itemsArray, not copies.
           gridItems.addAll(itemsArray);

        } catch (JSONException e) {
        }
    }

    /**
     * Queues a request for the account's rating locks and returns the current value of rate
     * immediately; when the response arrives each vodRatingLocks entry overwrites rate and the
     * "rat" preference, so with entries "PG" then "R" both end up as "R".
     */
    public String rating() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(parental_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    response.getString("status");
                    JSONObject data = response.getJSONObject("data");
                    JSONArray rateArray = data.getJSONArray("vodRatingLocks");
                    // getJSONArray throws JSONException for a missing array instead of returning
                    // null, so a reply without vodRatingLocks goes to the catch and leaves rate
                    // unchanged.
                    if (rateArray != null) {
                        for (int i = 0; i < rateArray.length(); i++) {
                            JSONObject rateObject = rateArray.getJSONObject(i);
                            if (rateObject != null) {
                                rate = rateObject.getString("rating");
                                // getActivity() is called on the main thread when the response
                                // arrives, so the fragment must still be attached then.
                                SharedPreferences preferences = getActivity().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("rat", rate);
                                // commit writes synchronously on the main thread, once for each
                                // lock entry.
                                editor.commit();

                            }
                        }
                    }else if (rateArray.length() < 0){
                        rate = "empty";
                    }
                } catch (JSONException e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        // Queued without the "search" tag, so onPause's cancellation does not stop this request.
        DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        // The request is asynchronous, so this returns the previously known value
        return rate;
    }

    /**
     * Builds, but does not show, the PIN dialog with a masked password field; the cancel button
     * only dismisses it, and AlertDialog closes the dialog itself after the confirm listener runs.
     */
    public static Dialog parentalDialog_EnterPass(Activity activity, CharSequence confirmText, CharSequence cancelText, DialogInterface.OnClickListener confirmListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_parental, null);

        EditText passwordField = (EditText) view.findViewById(R.id.enterPassword);
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(view)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(confirmText, confirmListener)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Only the exact lowercase string "true" gives true; "TRUE" or "1" give false, and a null
     * value throws NullPointerException.
     */
    public boolean convertStringToBool(String value) {
        if (value.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * The flag is set before the thread check; when called off the main thread, the method reposts
     * itself and shows the dialog there.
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
            return;
        }

        // A new dialog is created only when none is showing, so repeated calls never stack loading
        // dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading_message, true));
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
        }

    }

    /**
     * Mirror of showLoadingDialog: it reposts itself to the main thread and dismisses only a
     * dialog that is currently showing.
     */
    public void hideLoadingDialog() {

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                }
            });
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Rebuilds the adapter over the current gridItems with the rating id from the broadcast, so
     * items display according to the new rating.
     */
    public void updatedData(int ratingId, boolean isEnabled) {

        gridAdapter = new ContentAdapter(getContext(), gridItems, ratingId);
        grid.setAdapter(gridAdapter);

        gridAdapter.notifyDataSetChanged();

    }

    /**
     * The receiver is registered for both actions while the fragment is resumed; a non-blank query
     * left in the box is searched again, so coming back to the fragment refreshes the results.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(mBroadcastStringAction));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.matrix.broadcast.changeLang"));
        if(!edtSearchBox.getText().toString().trim().isEmpty()){
            final String url = Apis.vodsearchcontentlist + param + "&search=";
            beginSearch(url);
        }
    }


    /**
     * Unregistering here pairs with the registration in onResume, and cancelling the "search" tag
     * stops any search callback arriving after the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        pd.dismiss();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        DemoApplication.getInstance().cancelPendingRequests("search");

    }
    /**
     * Applies the column count for the new configuration, for example after a rotation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        grid.setNumColumns(getResources().getInteger(R.integer.vod_column_count));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("", "");
    }

    /**
     * doInBackground passes the string through unchanged; the real parsing happens in
     * onPostExecute on the main thread, so the lists are only changed on that thread.
     */
    private class SearchResultParsing extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }

        @Override
        protected void onPostExecute(String s) {
            // When the fragment is no longer attached, the result is dropped and nothing is
            // updated.
            if(getContext() !=null){
                parseResults(s);
                // A new adapter is built after every parse using the rating id held by the
                // application object.
                gridAdapter = new ContentAdapter(getContext(), gridItems, DemoApplication.getInstance().getRatingId());
                grid.setAdapter(gridAdapter);
                // The label shows the count followed by the result-found text, for example 3 items
                // give "3 " plus that text.
                if(gridItems.size() > 0){
                    tvResultsFound.setText(gridItems.size()+" "+getContext().getString(R.string.text_result_found));
                }else {
                    tvResultsFound.setText(getContext().getString(R.string.text_no_result));
                }

                pd.dismiss();
            }

        }
    }
}
