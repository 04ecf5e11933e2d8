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

public class VodContentList extends Fragment {
    public VodContentList() {
    }

    Activity activity;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    String TAG = VodContentList.class.getSimpleName();

    String url, new_url, titles;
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
    ArrayList<GridItems> gridItems;
    String param;
    ArrayList<GridItems> new_relese_array;
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    GridAdapter6 adapter2;
    String r;
    private IntentFilter mIntentFilter;
    private Integer[] imgas = {R.drawable.grey, R.drawable.grey};
    boolean showing;
    boolean enabled = false;
    String rate = "temp";
    String parenatal_;
    String check_rate = "tempt";
    ArrayList<Integer> imarray = new ArrayList<>();
    private static ProgressDialog loadingDialogX;
    private static Dialog parentalDialog;
    private static AlertDialog errorDialog;
    int pageCount = 1;
    int maxPage = 0;
    boolean isLoadingMore = false;
    ArrayList<CategoryIds> categoryIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_vod_content_list, container, false);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.loading_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        if (Global.getUser() != null && Global.getUser().getServerUsername() != null && Global.getProvider() != null && Global.getUser().getServerUsername() != null && Global.deviceId != null) {
            param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() + "&password=" + Global.getUser().getServerPassword() + "&device=8&deviceid=" + Global.deviceId;
            url = Apis.vodcontentlist + param;
        }
        TextView titleView = getActivity().findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(R.string.vod_text);
            titleView.setVisibility(View.VISIBLE);
        }

        new_url = getArguments().getString("url");
        titles = getArguments().getString("title");
        gridView = view.findViewById(R.id.gridView);

        back = view.findViewById(R.id.back);

        count = view.findViewById(R.id.text);
        gridItems = new ArrayList<>();
        new_relese_array = gridItems;
        dbHandler = DatabaseHandler.getHelper(getContext());
        for (int i = 0; i < imgas.length; i++)
            imarray.add(imgas[i]);
        adapter2 = new GridAdapter6(getContext(), imarray);
        bundle = new Bundle();
        gridView.setNumColumns(getResources().getInteger(R.integer.vod_column_count));
        if (titles.equals("New") || titles.equals("Most Viewed") || titles.equals("Suggested to you") || titles.equals("Tv Shows") || titles.equals("On Demand")) {
            ContentParsing(pageCount);
            channelAdapter = new ContentAdapter(activity, gridItems, DemoApplication.getInstance().getRatingId());
            gridView.setAdapter(channelAdapter);
            gridView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    isLoadingMore = true;
                    if (pageCount > maxPage)
                        return false;
                    ContentParsing(pageCount);
                    return true;
                }
            });
        } else if (titles.equals("Currently Watching")) {
            mProgressDialog.show();
            gridItems = (ArrayList<GridItems>) getArguments().getSerializable("data");
            size = gridItems.size();
            new_relese_array = (ArrayList<GridItems>) getArguments().getSerializable("data_2");
            if (titles.equals("Currently Watching"))
                count.setText(size + " " + getContext().getString(R.string.text_filter) + "  / " + getContext().getString(R.string.currently_watching));

            channelAdapter = new ContentAdapter(getContext(), gridItems, DemoApplication.getInstance().getRatingId());
            gridView.setAdapter(channelAdapter);

            mProgressDialog.dismiss();
        } else {
            gridItems = (ArrayList<GridItems>) getArguments().getSerializable("data");
            size = gridItems.size();
            channelAdapter = new ContentAdapter(getContext(), gridItems, 999);
            if (titles.equals("Genre")) {
                mProgressDialog.dismiss();
                count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.genre_text));
            }
            gridView.setAdapter(channelAdapter);
        }
        addSwrveEvents(titles);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        count.setTypeface(typeface);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);

        if (titles.equals("Genre")) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (gridItems != null && gridItems.size() > 0) {
                        Bundle bundle = new Bundle();


                        bundle.putString("url", url + "&categoryID=" + gridItems.get(position).getId());

                        bundle.putString("title", gridItems.get(position).getTitle());

                        GenreExpandFragment ents = new GenreExpandFragment();
                        ents.setArguments(bundle);

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame, ents);
                        transaction.addToBackStack(null);
                        transaction.commit();

                    }
                }
            });
        } else
        {   gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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
                        String ids = gridItems.get(position).getId();
                        String rating = gridItems.get(position).getRating();
                        String trailer = gridItems.get(position).getHasTrailer();
                        String rated = gridItems.get(position).getRated();
                        String season = gridItems.get(position).getSeason();
                        String thumbnail = gridItems.get(position).getThumbnail();
                        String episode_count = gridItems.get(position).getEpisode();
                        ArrayList<CategoryIds> categoryIds = gridItems.get(position).getCategoryIds();
                        String thumbnail2 = gridItems.get(position).getThumbnail2();


                        if (DemoApplication.getInstance().isEnabled() && DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated()))) {

                            parentalDialog =  parentalDialog_EnterPass(getActivity(),
                                    getText(R.string.parental_entercode_confirm),
                                    getText(R.string.parental_entercode_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            pCode = ((EditText)parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                                            showLoadingDialog();
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    boolean isCorrect = false;
                                                    try {
                                                        isCorrect = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(),Global.deviceType, Global.deviceId);
                                                    }
                                                    catch (Exception ex) {}
                                                    if (getActivity() == null) {
                                                        return;
                                                    }

                                                    hideLoadingDialog();

                                                    if(isCorrect) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Map<String, List<GridItems>> map1 = new HashMap<>();

                                                                for (GridItems groChannel : new_relese_array) {
                                                                    String key = groChannel.getTitle();
                                                                    if (!map1.containsKey(key)) {
                                                                        map1.put(key, new ArrayList<>());
                                                                    }
                                                                    map1.get(key).add(groChannel);
                                                                }
                                                                if (map1.get(title) != null && map1.get(title).size() >= 1 && episode_count != null && Integer.parseInt(episode_count) > 0) {
                                                                    ArrayList<GridItems> items = new ArrayList<>(map1.get(title));

                                                                    ArrayList<GridItems> count = new ArrayList<>();
                                                                    for (GridItems num : items) {
                                                                        GridItems newdata = new GridItems();
                                                                        newdata.setTitle(num.getTitle());
                                                                        newdata.setTime(num.getTime());
                                                                        newdata.setYear(num.getYear());
                                                                        newdata.setTokens(num.getTokens());
                                                                        newdata.setId(num.getId());
                                                                        newdata.setImage_url(num.getImage_url());
                                                                        newdata.setDescription(num.getDescription());

                                                                        newdata.setThumbnail(num.getThumbnail());
                                                                        newdata.setEpisode(num.getEpisode());
                                                                        newdata.setEpisodetitle(num.getEpisodetitle());
                                                                        newdata.setSeason(num.getSeason());
                                                                        newdata.setIntro(num.getIntro());

                                                                        newdata.setRated(num.getRated());
                                                                        newdata.setRating(num.getRating());
                                                                        newdata.setCast(num.getCast());
                                                                        newdata.setDirector(num.getDirector());
                                                                        newdata.setSub_time(num.getSub_time());
                                                                        newdata.setHasTrailer(num.getHasTrailer());
                                                                        count.add(newdata);
                                                                    }

                                                                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, count, season, categoryIds, thumbnail, thumbnail2);
                                                                } else
                                                                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, categoryIds, thumbnail, thumbnail2, season);


                                                                pCode= "";
                                                            }
                                                        });
                                                    }
                                                    else {
                                                        hideLoadingDialog();
                                                        createErrorDialog(getText(R.string.parental_incorrectcode));
                                                    }
                                                    hideLoadingDialog();
                                                }
                                            }).start();
                                        }
                                    });
                            parentalDialog.show();
                        } else
                        {
                            Map<String, List<GridItems>> map1 = new HashMap<>();
                            for (GridItems groChannel : new_relese_array) {
                                String key = groChannel.getTitle();
                                if (!map1.containsKey(key)) {
                                    map1.put(key, new ArrayList<>());
                                }
                                map1.get(key).add(groChannel);
                            }
                            if (map1.get(title) != null && map1.get(title).size() >= 1 && episode_count != null && Integer.parseInt(episode_count) > 0) {
                                ArrayList<GridItems> items = new ArrayList<>(map1.get(title));

                                ArrayList<GridItems> count = new ArrayList<>();
                                for (GridItems num : items) {
                                    GridItems newdata = new GridItems();
                                    newdata.setTitle(num.getTitle());
                                    newdata.setTime(num.getTime());
                                    newdata.setYear(num.getYear());
                                    newdata.setTokens(num.getTokens());
                                    newdata.setId(num.getId());
                                    newdata.setImage_url(num.getImage_url());
                                    newdata.setDescription(num.getDescription());

                                    newdata.setEpisode(num.getEpisode());
                                    newdata.setEpisodetitle(num.getEpisodetitle());
                                    newdata.setSeason(num.getSeason());
                                    newdata.setIntro(num.getIntro());

                                    newdata.setThumbnail(num.getThumbnail());
                                    newdata.setRated(num.getRated());
                                    newdata.setRating(num.getRating());
                                    newdata.setCast(num.getCast());
                                    newdata.setDirector(num.getDirector());
                                    newdata.setSub_time(num.getSub_time());
                                    newdata.setHasTrailer(num.getHasTrailer());
                                    count.add(newdata);
                                }

                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, count, season, categoryIds, thumbnail, thumbnail2);
                            } else
                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, categoryIds, thumbnail, thumbnail2, season);

                        }
                    }
                }
            });
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.d("MainActivity", "popping backstack");
                    fm.popBackStack();
                }
            }

        });

        Search();
    }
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

    int size;

    public void ContentParsing(final int count) {

        if (!isLoadingMore) {
            mProgressDialog.show();
        }
        pageCount++;
        StringRequest cont = new StringRequest(new_url + "&page=" + count + "&pageSize=10" + "&shows=1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new ContentlistParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                else
                    new ContentlistParser().execute(response);
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
        cont.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(cont);

    }

    private class ContentlistParser extends AsyncTask<String, String, String> {
        ArrayList<GridItems> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject jsonObject = new JSONObject(args[0]);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray contentList = data.getJSONArray("contentList");
                maxPage = data.getInt("maxPage");
                for (int i = 0; i < contentList.length(); i++) {
                    JSONObject obj = contentList.getJSONObject(i);
                    JSONArray image = obj.getJSONArray("images");
                    JSONArray jsonArray = obj.getJSONArray("categoryIds");
                    GridItems post = new GridItems();
                    for (int j = 0; j < image.length(); j++) {
                        JSONObject imgObj = image.getJSONObject(j);

                        if (imgObj.getString("width").equals("1280") && imgObj.getString("height").equals("720")) {
                            post.setImage_url(imgObj.getString("path"));
                        } else if (imgObj.getString("width").equals("480") && imgObj.getString("height").equals("720")) {
                            post.setThumbnail(imgObj.getString("path"));
                        } else {
                            post.setThumbnail2(imgObj.getString("path"));
                        }
                    }

                    if (Integer.parseInt(obj.optString("episode", "0")) > 0){
                        post.setTitle(obj.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                    } else
                        post.setTitle(obj.getString("name").replaceAll("[^\\p{ASCII}]", ""));

                    post.setCast(obj.getString("actors"));
                    post.setId(obj.getString("id"));
                    post.setDescription(obj.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                    post.setDirector(obj.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                    post.setTime(obj.getString("runTime"));
                    post.setYear(obj.getString("releaseYear"));
                    post.setTokens(obj.getString("tokens"));
                    post.setSub_time(obj.getString("subscriptionTime"));
                    post.setRating(obj.getString("rated"));
                    post.setRated(obj.getString("rating"));
                    String[] cat_ids = new String[jsonArray.length()];
                    ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                    if (cat_ids != null && cat_ids.length > 0) {
                        for (int k = 0; k < cat_ids.length; k++) {
                            cat_ids[k] = jsonArray.getString(k);
                            CategoryIds categoryIds1 = new CategoryIds();
                            categoryIds1.setId(cat_ids[k]);
                            categoryIds.add(categoryIds1);
                        }
                    }
                    post.setCategoryIds(categoryIds);
                    post.setHasTrailer(obj.getString("hasTrailer"));

                    if (obj.has("season")){
                        post.setSeason(obj.getString("season"));
                    }
                    if (obj.has("episode")){
                        post.setEpisode(obj.getString("episode"));
                    }
                    if (obj.has("episodeTitle")){
                        post.setEpisodetitle(obj.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));

                    }
                    if (obj.has("intro")){
                        post.setIntro(obj.getString("intro").replaceAll("[^\\p{ASCII}]", ""));

                    }
                    page.add(post);
                }

            } catch (JSONException | ConcurrentModificationException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            mProgressDialog.dismiss();
            gridItems.addAll(page);
            size = gridItems.size();
            if (titles.equals("New")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.new_release));
            } else if (titles.equals("Most Viewed")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.most_view));
            } else if (titles.equals("Suggested to you")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.suggest_to_you));
            } else if (titles.equals("Tv Shows")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.tv_shows));
            } else if (titles.equals("On Demand")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.vod_text));
            }
            channelAdapter.notifyDataSetChanged();
        }
    }

    public void Search() {
        ImageView search = getActivity().findViewById(R.id.button_header_back);
        search.setVisibility(View.VISIBLE);

        EditText serach_box = getActivity().findViewById(R.id.search_box);
        serach_box.setVisibility(View.INVISIBLE);
        if (search != null && serach_box != null) {
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getFragmentManager() != null) {
                        SearchFragment que = new SearchFragment();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.frame, que);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });
        }
    }


    public static Dialog parentalDialog_EnterPass(Activity activity,
                                                  CharSequence btnOkString,
                                                  CharSequence btnNoString,
                                                  DialogInterface.OnClickListener okListener) {
        android.app.AlertDialog.Builder parentalDialog = new android.app.AlertDialog.Builder(activity);
        LayoutInflater infalter = activity.getLayoutInflater();
        View dialogView = infalter.inflate(R.layout.dialog_parental, null);
        
        ((EditText)dialogView.findViewById(R.id.enterPassword)).setTransformationMethod(PasswordTransformationMethod.getInstance());

        parentalDialog.setView(dialogView)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(btnOkString, okListener)
                .setNegativeButton(btnNoString,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

        return parentalDialog.create();
    }

    public boolean convertIntToBool(String num) {
        boolean myBool = false;
        if (num.equals("true")) {
            myBool = true;
            return myBool;
        }
        return myBool;
    }

    public String rating() {
        String values = Apis.checkParental + param;
        JsonObjectRequest cont = new JsonObjectRequest(values, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String success = response.getString("status");
                    JSONObject data = response.getJSONObject("data");
                    JSONArray vodRatingLocks = data.getJSONArray("vodRatingLocks");
                    if (vodRatingLocks != null) {
                        for (int i = 0; i < vodRatingLocks.length(); i++) {
                            JSONObject text = vodRatingLocks.getJSONObject(i);
                            if (text != null) {
                                rate = text.getString("rating");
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
        cont.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(cont);
        return rate;
    }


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
            if (loadingDialogX == null || !loadingDialogX.isShowing()) {
                loadingDialogX = ProgressDialog.show(getContext(),"",getString(R.string.loading_message));
                loadingDialogX.getWindow().setGravity(Gravity.CENTER);
            }
        }
    }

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
            if (loadingDialogX != null && loadingDialogX.isShowing()) {
                loadingDialogX.dismiss();
            }
        }
    }

    public void updatedData(int rating, boolean isEnabled) {
        channelAdapter = new ContentAdapter(getContext(), gridItems, rating);
        gridView.setAdapter(channelAdapter);
        channelAdapter.notifyDataSetChanged();

    }
    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(mBroadcastStringAction));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("com.matrix.broadcast.changeLang"));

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

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mBroadcastStringAction)) {
                int rating = intent.getIntExtra("rating", 999);
                boolean isEnable = intent.getBooleanExtra("parental", false);

                updatedData(rating, isEnable);
            }
            if (intent.getAction().equals("com.matrix.broadcast.changeLang")) {
                if (titles.equals("New")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.new_release));
                }
                if (titles.equals("Most Viewed")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.most_view));
                }
                if (titles.equals("Suggested to you")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.suggest_to_you));
                }
                if (titles.equals("Tv Shows")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.tv_shows));
                }
                if (titles.equals("Genre")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.genre_text));
                }
                if (titles.equals("Currently Watching")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + "  / " + getContext().getString(R.string.currently_watching));
                }
                if (titles.equals("On Demand")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.vod_text));
                }


            }
        }
    };

    void addSwrveEvents(String title) {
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
        gridView.setNumColumns(getResources().getInteger(R.integer.vod_column_count));

    }
}
