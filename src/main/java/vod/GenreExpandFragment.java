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
    String titles;
    FragmentTransaction ft;
    ArrayList<GridItems> new_relese_array;
    Bundle bundle;
    String url;
    TextView count;
    String param;
    int id_2;
    String parental_url;

    String r;
    String parenatal_;

    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";


    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    private IntentFilter mIntentFilter;
    String pCode;
    private static Dialog parentalDialog;///< Dialog for Enter code of ParentalControl
    private static ProgressDialog loadingDialogX;
    private static AlertDialog errorDialog;///< Dialog object, used as an Alert
    ProgressDialog mProgressDialog;
    ContentAdapter channelAdapter;
    GridView gridView;
    DatabaseHandler dbHandler;
    GridAdapter6 adapter2;
    ArrayList<GridItems> gridItems;
    boolean showing;
    ImageView back;
    String[] cat_ids;
    ArrayList<CategoryIds> categoryIds;
    private Integer[] imgas =
            {
                    R.drawable.grey,
                    R.drawable.grey,
            };
    boolean enabled = false;
    String rate = "temp";
    String check_rate = "tempt";
    ArrayList<Integer> imarray = new ArrayList<>();
    int pageCount = 1;
    int maxPage = 0;
    boolean isLoadingMore = false;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vod_content_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.loading_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        TextView title = (TextView) getActivity().findViewById(R.id.title);
        title.setText(R.string.vod_text);
        title.setVisibility(View.VISIBLE);
        Bundle arguments = this.getArguments();
        url = arguments.getString("url");
        if (arguments.getString("title") != null)
            titles = arguments.getString("title");
        id_2 = arguments.getInt("id");
        gridView = (GridView) view.findViewById(R.id.gridView);
        back = (ImageView) view.findViewById(R.id.back);
        count = (TextView) view.findViewById(R.id.text);
        gridItems = new ArrayList<>();
        dbHandler = DatabaseHandler.getHelper(getContext());
        for (int k = 0; k < imgas.length; k++) {
            imarray.add(imgas[k]);
        }
        adapter2 = new GridAdapter6(getContext(), imarray);
        if (Global.getUser() != null && Global.getUser().getServerUsername() != null && Global.getProvider() != null && Global.getUser().getServerUsername() != null && Global.deviceId != null) {
            param =
                    "&subscriber=" + Global.getUser().getServerUsername() +
                            "&provider=" + Global.getProvider() +
                            "&password=" + Global.getUser().getServerPassword() +
                            "&device=8" +
                            "&deviceid=" + Global.deviceId;
            parental_url = Apis.checkParental + param;
        }
        this.bundle = new Bundle();
        gridView.setNumColumns(getResources().getInteger(R.integer.vod_column_count));
        new_relese_array = gridItems;
        channelAdapter = new ContentAdapter(activity, gridItems, DemoApplication.getInstance().getRatingId());
        gridView.setAdapter(channelAdapter);
        new GenreListParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(pageCount));
        Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        count.setTypeface(custom_font);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);
        gridView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                isLoadingMore = true;
                if (pageCount > maxPage)
                    return false;
                new GenreListParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(pageCount));
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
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

                    final ArrayList<CategoryIds> cat_IDS = gridItems.get(position).getCategoryIds();
                    String thumb = gridItems.get(position).getThumbnail();
                    String thumb2 = gridItems.get(position).getThumbnail2();

                    if (DemoApplication.getInstance().isEnabled() && (DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated())))) {
                        parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel), new DialogInterface.OnClickListener() {///< OK Button
                            public void onClick(DialogInterface dialog, int whichButton) {
                                pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                                showLoadingDialog();
                                new Thread(new Runnable() {///< Checking Parental Code in a new Thread
                                    boolean status = false;

                                    public void run() {
                                        try {
                                            status = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                        } catch (Exception e) {///< Code is false or any exception Occurred when Checking
                                        }
                                        if (getActivity() == null) {///< The screen was left meanwhile
                                            return;
                                        }
                                        hideLoadingDialog();
                                        if (status) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Map<String, List<GridItems>> map = new HashMap<>();
                                                    for (GridItems item : new_relese_array) {
                                                        if (!map.containsKey(item.getTitle())) {
                                                            List<GridItems> list = new ArrayList<>();
                                                            map.put(item.getTitle(), list);
                                                        }
                                                        map.get(item.getTitle()).add(item);
                                                    }
                                                    Log.e("Level", "A2");
                                                    if (map.get(title) != null && map.get(title).size() >= 1) {
                                                        if (episode_count != null && Integer.parseInt(episode_count) > 0) {
                                                            ArrayList<GridItems> myModelArrayList = new ArrayList<>(map.get(title));
                                                            ArrayList<GridItems> list = new ArrayList<>();
                                                            for (GridItems item : myModelArrayList) {
                                                                GridItems g = new GridItems();
                                                                g.setTitle(item.getTitle());
                                                                g.setTime(item.getTime());
                                                                g.setYear(item.getYear());
                                                                g.setTokens(item.getTokens());
                                                                g.setId(item.getId());
                                                                g.setImage_url(item.getImage_url());
                                                                g.setDescription(item.getDescription());
                                                                g.setEpisode(item.getEpisode());
                                                                g.setEpisodetitle(item.getEpisodetitle());
                                                                g.setSeason(item.getSeason());
                                                                g.setIntro(item.getIntro());
                                                                g.setRated(item.getRated());
                                                                g.setRating(item.getRating());
                                                                g.setThumbnail(item.getThumbnail());
                                                                g.setCast(item.getCast());
                                                                g.setDirector(item.getDirector());
                                                                g.setSub_time(item.getSub_time());
                                                                g.setHasTrailer(item.getHasTrailer());
                                                                list.add(g);
                                                            }
                                                            Log.e("Level", "=" + list.size());
                                                            ShareData shareData = new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, list, season, cat_IDS, thumb, thumb2);
                                                        } else {
                                                            ShareData shareData = new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, cat_IDS, thumb, thumb2, season);
                                                        }
                                                    } else {
                                                        ShareData shareData = new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, cat_IDS, thumb, thumb2, season);
                                                    }
                                                    pCode = "";
                                                }
                                            });
                                        } else {///< Incorrect Code
                                            hideLoadingDialog();
                                            createErrorDialog(getText(R.string.parental_incorrectcode));
                                        }
                                        hideLoadingDialog();
                                    }
                                }).start();
                            }
                        });
                        parentalDialog.show();
                    } else {
                        Log.e("Level", "1");
                        Map<String, List<GridItems>> map = new HashMap<>();
                        for (GridItems item : new_relese_array) {
                            if (!map.containsKey(item.getTitle())) {
                                List<GridItems> list = new ArrayList<>();
                                map.put(item.getTitle(), list);
                            }
                            map.get(item.getTitle()).add(item);
                        }
                        Log.e("Level", "2");
                        if (map.get(title) != null && map.get(title).size() >= 1) {
                            if (episode_count != null && Integer.parseInt(episode_count) > 0) {
                                ArrayList<GridItems> myModelArrayList = new ArrayList<>(map.get(title));
                                ArrayList<GridItems> list = new ArrayList<>();
                                for (GridItems item : myModelArrayList) {
                                    GridItems g = new GridItems();
                                    g.setTitle(item.getTitle());
                                    g.setTime(item.getTime());
                                    g.setYear(item.getYear());
                                    g.setTokens(item.getTokens());
                                    g.setId(item.getId());
                                    g.setImage_url(item.getImage_url());
                                    g.setDescription(item.getDescription());
                                    g.setEpisode(item.getEpisode());
                                    g.setEpisodetitle(item.getEpisodetitle());
                                    g.setSeason(item.getSeason());
                                    g.setThumbnail(item.getThumbnail());
                                    g.setIntro(item.getIntro());
                                    g.setRated(item.getRated());
                                    g.setRating(item.getRating());
                                    g.setCast(item.getCast());
                                    g.setDirector(item.getDirector());
                                    g.setSub_time(item.getSub_time());
                                    g.setHasTrailer(item.getHasTrailer());
                                    list.add(g);
                                }
                                ShareData shareData = new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, list, season, cat_IDS, thumb, thumb2);
                            } else {
                                ShareData shareData = new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, cat_IDS, thumb, thumb2, season);
                            }
                        } else {
                            ShareData shareData = new ShareData(getActivity(), bundle, ft, image_url, title, desc, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, cat_IDS, thumb, thumb2, season);
                        }
                    }
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        Search();
    }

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
            builder.setMessage(errorMessage).setCancelable(false)///< Creating Builder Dialog
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {///< press the OK Button
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            errorDialog = builder.create();///< Create Dialog from builder
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();///< Show Dialog
        }
    }

    public void Search() {
        ImageView img = (ImageView) getActivity().findViewById(R.id.button_header_back);
        img.setVisibility(View.VISIBLE);
        EditText ed = (EditText) getActivity().findViewById(R.id.search_box);
        ed.setVisibility(View.INVISIBLE);
        if (img != null && ed != null) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getFragmentManager() != null) {
                        SearchFragment fragment = new SearchFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame, fragment);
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
     * @param a       is the activity
     * @param message is the text of the Positive Button
     * @param p2      is the text of the Negative Button
     * @param p3      is the listener of the Positive Button
     * @return a DialogBox Contain EditText and two Button
     */
    public static Dialog parentalDialog_EnterPass(final Activity a, CharSequence message, CharSequence p2, DialogInterface.OnClickListener p3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        LayoutInflater inflater = a.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_parental, null);
        ((EditText) view.findViewById(R.id.enterPassword)).setTransformationMethod(PasswordTransformationMethod.getInstance());
        builder.setView(view)
                .setTitle(R.string.parental_title).setCancelable(true)
                .setPositiveButton(message, p3)
                .setNegativeButton(p2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return (builder.create());// Create Dialog
    }

    public boolean convertIntToBool(String num) {///< Convert String that come from Server to Boolean
        if (num.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    public void showLoadingDialog() {///< To Show Loading Dialog
        showing = true;
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
        } else {
            if (loadingDialogX == null || !loadingDialogX.isShowing()) {
                loadingDialogX = ProgressDialog.show(getContext(), "", getString(R.string.loading_message));
                loadingDialogX.getWindow().setGravity(Gravity.CENTER);
            }
        }
    }

    public void hideLoadingDialog() {///< To hide Loading Dialog
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                }
            });
        } else {
            if (loadingDialogX != null && loadingDialogX.isShowing())
                loadingDialogX.dismiss();
        }
    }

    public void updatedData(int rating, boolean parental) {
        channelAdapter = new ContentAdapter(getContext(), gridItems, rating);
        gridView.setAdapter(channelAdapter);
        channelAdapter.notifyDataSetChanged();
    }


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
            if (intent.getAction().equals("com.matrix.broadcast.changeLang")) {
                Locale locale = new Locale(intent.getStringExtra("lang"));
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
                count.setText(gridItems.size() + " " + getContext().getString(R.string.text_filter) + " / " + titles);
            }
        }
    };

    @Override
    public void onResume() {///< Registers the broadcast receiver
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(mBroadcastStringAction));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.matrix.broadcast.changeLang"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageCount = 1;
    }


    private class GenreListParser extends AsyncTask<String, String, String> {
        ArrayList<GridItems> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isLoadingMore)
                mProgressDialog.show();
            pageCount++;
        }

        @Override
        protected String doInBackground(String... p) {
            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.getJSONFromUrl(url + "&page=" + p[0] + "&pageSize=10&shows=1");
            try {
                if (json != null) {
                    JSONObject object = json.getJSONObject("data");
                    JSONArray peoplelist = object.getJSONArray("contentList");
                    maxPage = object.getInt("maxPage");
                    for (int i = 0; i < peoplelist.length(); i++) {
                        JSONObject catgory = peoplelist.getJSONObject(i);
                        JSONArray image_url = catgory.getJSONArray("images");
                        JSONArray jsonArrayCategory = catgory.getJSONArray("categoryIds");
                        GridItems item = new GridItems();
                        for (int k = 0; k < image_url.length(); k++) {
                            JSONObject json_img = image_url.getJSONObject(k);
                            if (json_img.getString("width").equals("1280") && json_img.getString("height").equals("720")) {
                                item.setImage_url(json_img.getString("path"));
                            } else if (json_img.getString("width").equals("480") && json_img.getString("height").equals("720")) {
                                item.setThumbnail(json_img.getString("path"));
                            } else {
                                item.setThumbnail2(json_img.getString("path"));
                            }
                        }
                        if (Integer.parseInt(catgory.optString("episode", "0")) > 0) {
                            item.setTitle(catgory.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        } else {
                            item.setTitle(catgory.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        item.setCast(catgory.getString("actors"));
                        item.setId(catgory.getString("id"));
                        item.setDescription(catgory.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                        item.setDirector(catgory.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                        item.setTime(catgory.getString("runTime"));
                        item.setYear(catgory.getString("releaseYear"));
                        item.setTokens(catgory.getString("tokens"));
                        item.setSub_time(catgory.getString("subscriptionTime"));
                        item.setRating(catgory.getString("rated"));
                        item.setRated(catgory.getString("rating"));
                        String[] cat_ids = new String[jsonArrayCategory.length()];
                        ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                        for (int mn = 0; mn < jsonArrayCategory.length(); mn++) {
                            cat_ids[mn] = jsonArrayCategory.getString(mn);
                            CategoryIds ids = new CategoryIds();
                            ids.setId(cat_ids[mn]);
                            categoryIds.add(ids);
                        }
                        item.setCategoryIds(categoryIds);
                        item.setHasTrailer(catgory.getString("hasTrailer"));
                        if (catgory.has("season"))
                            item.setSeason(catgory.getString("season"));
                        if (catgory.has("episode"))
                            item.setEpisode(catgory.getString("episode"));
                        if (catgory.has("episodeTitle"))
                            item.setEpisodetitle(catgory.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                        if (catgory.has("intro"))
                            item.setIntro(catgory.getString("intro").replaceAll("[^\\p{ASCII}]", ""));

                        page.add(item);
                    }
                }
            } catch (JSONException e) {
            }
            return (null);

        }

        @Override
        protected void onPostExecute(String n) {
            mProgressDialog.dismiss();
            gridItems.addAll(page);
            if (titles != null) {
                count.setText(gridItems.size() + " " + activity.getString(R.string.text_filter) + " / " + titles);
            } else {
                getGenreById(Apis.genre_url + param);
            }
            channelAdapter.notifyDataSetChanged();
            if (titles != null)
                addSwrveEvents(titles);
        }
    }

    void addSwrveEvents(String genere) {
        switch (genere) {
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

    public void getGenreById(String Url) {
        if (Url != null) {
            JsonObjectRequest request = new JsonObjectRequest(Url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String status = response.getString("status");
                                JSONObject jsonObject = response.getJSONObject("data");
                                JSONArray jsonArray = jsonObject.getJSONArray("categories");
                                for (int m = 0; m < jsonArray.length(); m++) {
                                    JSONObject json = jsonArray.getJSONObject(m);
                                    int id = json.getInt("id");
                                    if (id_2 == id) {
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
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            DemoApplication.getInstance().addToRequestQueue(request, "genres");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        gridView.setNumColumns(getResources().getInteger(R.integer.vod_column_count));
    }
}
