/*
 * Builds the video-on-demand home screen as a fragment: a banner pager above horizontal rows for
 * currently watching, new releases, most viewed, suggestions, genres and TV shows. onViewCreated
 * binds the views, puts a grey placeholder adapter on each row, wires the taps and starts the
 * loads. loadVod picks either the per-user database cache or a Volley request, and the parsers
 * fill the shared list fields, cache each item and set adapters on the main thread. Item taps pass
 * through a parental check that may ask for a PIN before ShareData opens the item. A local
 * broadcast receiver refreshes the history, the rating limit or the labels.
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
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import org.calribex.mobile.data.IptvChannel;
import org.calribex.mobile.data.Rating;

/**
 * Implements CustomClickListener so adapters holding this fragment can send taps back through
 * Customclick. All row state lives in the instance fields below, and each row's list is cleared
 * and refilled, or reassigned from the cache, whenever that row reloads.
 */
public class VodChannelList extends Fragment implements CustomClickListener {
    /**
     * The six horizontal rows. Each starts with placeholderAdapter and gets its real adapter once
     * its list arrives from the cache or the network. moreLikeList is the Most Viewed row, and
     * cur_playingList is the Currently Watching row.
     */
    HorizontalView recommended_list;
    HorizontalView moreLikeList;
    HorizontalView new_release_list;
    HorizontalView cur_playingList;
    HorizontalView tv_grid;
    HorizontalView genre_list;

    TextView Currently_watching_text;
    TextView Most_Viewed_text;
    TextView New_release_text;
    TextView Suggested_to_you_text;
    TextView text_tv_show;
    TextView text_genre;
    TextView Text_vod_error;
    TextView chanl1;
    TextView chanl2;
    TextView chanl3;
    TvShowAdapter tvShowAdapter;
    ImageView Cur_Watch_imgforward;
    ImageView Most_View_imgforward;
    ImageView New_release_imgforward;
    ImageView Suggested_u_img_forward;
    ImageView genre_image;
    ImageView image_tv;
    RelativeLayout cur_watchLayout;
    RelativeLayout relative_genre;
    RelativeLayout relative_tv;
    FragmentTransaction ft;
    RelativeLayout suggested_relative;
    RelativeLayout most_viewed_relative;
    RelativeLayout new_release_Relative;

    Bundle bundle;
    GenreAdapter genreAdapter;
    GridAdapter moreLikeAdapter;
    GridAdapter newReleaseAdapter;
    GridAdapter recommendedAdapter;
    GridView gridView;
    GridAdapter cur_playingAdapter;
    AutoScrollViewPager viewpager;
    ViewpagerAdapter adapter;
    GridAdapter2 placeholderAdapter;
    LinearLayout linearLayout;
    RecyclerView recyler_view;
    String TAG = VodChannelList.class.getSimpleName();
    String url;
    EditText search_box;
    ProgressDialog pds;
    Rate ra;
    /**
     * Backing lists for the rows and the banner. initArraylist creates them empty. After that the
     * parsers clear and refill them in place, or loadVod replaces them with lists read from the
     * database cache. The click handlers index into whichever list is current at tap time.
     */
    ArrayList<GridItems> BannerArray;
    ArrayList<GridItems> bannerArray;
    ArrayList<GridItems> watching_titles_array;
    ArrayList<GridItems> watch_history_array;
    ArrayList<GridItems> genre_array;
    ArrayList<GridItems> most_viewed_array;
    ArrayList<GridItems> new_release_array;
    ArrayList<GridItems> recommend_array;
    ArrayList<GridItems> view_pager_array;
    /**
     * Holders for one item's category ids that TvShowsParsing reuses for each item. The other
     * parsers declare locals with the same names instead, so only the TV parser writes these
     * fields.
     */
    ArrayList<CategoryIds> categoryIds;
    String[] cat_ids;
    /**
     * Three bundled drawables. onViewCreated copies them, together with the three TITLES below,
     * into ImagesArray and titlesArray.
     */
    private static final Integer[] IMAGES = {R.drawable.deadpool1, R.drawable.batman_vs_suprman, R.drawable.man_of_steel};
    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();
    private static final String[] TITLES = {"Deadpool", "Batman vs Superman", "Man of steel"};
    private ArrayList<String> titlesArray = new ArrayList<String>();
    public static final String SHOWS = "shows";
    public static final String MOVIES = "movies";
    /**
     * The "catId", "pageNum" and "genre" keys match the argument keys that onViewCreated reads
     * from getArguments.
     */
    public static final String CATID = "catId";
    public static final String Page = "page";
    public static final String PageNum = "pageNum";
    public static final String isGenre = "genre";
    String provider, username, pass, parental;
    String param;
    Constant constant;
    String status, success;
    Context activity;
    /**
     * Database helper taken from DatabaseHandler.getHelper. The AsyncTask workers and main-thread
     * code both use it for cache reads and writes, rating lookups and the update timestamp.
     */
    DatabaseHandler dbHandler;
    SQLiteDatabase db;
    boolean showing;
    String s;
    ViewFlipper viewFlipper;
    Animation slide_in_left, slide_out_right;
    Animation slide_out_left, slide_in_right;
    String parentCode;
    private int previousState;
    int currentState = 0;
    String cur_time;
    String end_time;
    boolean stopSliding = false;
    boolean enabled = false;

    static String rate = "";
    static String parental_rating = "parental";
    static String parental_enabled = "enabled";
    /**
     * These static dialogs, the entered code and the loading dialog are shared by every instance
     * of this fragment, so a second instance reuses and overwrites the same objects.
     */
    private static AlertDialog errorDialog;
    private static Dialog parentalDialog;
    private static Dialog parentalMenu;
    private static Dialog parentalMenuItem;
    private static String pCode;
    private static String pCodeNew;
    private static ProgressDialog loadingDialog;
    private static ArrayList<IptvChannel> channelList;
    static int j = 0;
    private AlertDialog diag;
    /**
     * Local broadcast actions handled by mMessageReceiver. The refresh action re-reads the watch
     * history, and the string action applies a new rating limit. onResume registers both of these,
     * plus a language-change action.
     */
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    public static final String mBroadCastRefreshAction = "com.matrix.broadcast.refresh";
    private IntentFilter mIntentFilter;
    Gson gson = new Gson();
    String r = "t";
    String rrr = "tewmp";
    String check_rate = "tempt";
    public static ArrayList<Rating> ratingList;
    int toLock = 111;
    boolean loadmore = false;
    String check;
    ArrayList<GridItems> tvshowarray;
    ArrayList<GridItems> tvShowArray = new ArrayList<>();
    /**
     * Three grey drawables that onViewCreated copies into placeholderImageList.
     */
    private Integer[] placeholderImages = {
            R.drawable.grey, R.drawable.grey, R.drawable.grey
    };
    ArrayList<Integer> placeholderImageList = new ArrayList<Integer>();

    /**
     * Interval passed to the banner pager's setInterval each time auto-scroll is started, both in
     * loadVod's cached path and in BannerJsonParsing.
     */
    private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;

    /**
     * This is an instance method, so a caller needs an existing VodChannelList to build another
     * one. The new fragment carries bundle as its arguments, and onViewCreated reads "pageNum",
     * "genre" and "catId" from it.
     */
    public VodChannelList newInstance(Bundle bundle) {

        VodChannelList fragment = new VodChannelList();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Opens the full list for one home row when the fragment was created with a "pageNum"
     * argument: 14 is TV shows, 9 suggestions, 10 new releases and 11 most viewed, each passed by
     * endpoint URL. 12 is genres, which passes genre_array itself. getInt returns 0 when the key
     * is absent, and 0, like any unlisted number, matches no case, so nothing opens.
     */
    private void redirectToPage(int pageNum){
        Bundle bundle = new Bundle();
        switch (pageNum){
            case 14:
                bundle.putString("url", Apis.vodtvshowlist + MobileActivity.param);
                bundle.putString("title", getString(R.string.tv_shows));
                swapFragment(bundle);
                break;
            case 9:
                bundle.putString("url", Apis.vodrecommendedcontentlist + MobileActivity.param);
                bundle.putString("title", getString(R.string.suggest_to_you));
                swapFragment(bundle);
                break;
            case 10:
                bundle.putString("url", Apis.vodnewreleases + MobileActivity.param);
                bundle.putString("title", getString(R.string.new_release));
                swapFragment(bundle);
                break;
            case 11:
                bundle.putString("url", Apis.vodmostviewed + MobileActivity.param);
                bundle.putString("title", getString(R.string.most_view));
                swapFragment(bundle);
                break;
            case 12:
                // onViewCreated calls this before genre() is requested, so at that point
                // genre_array is still the list initArraylist created, not yet filled.
                bundle.putSerializable("data", genre_array);
                bundle.putString("title", getString(R.string.genre_text));
                swapFragment(bundle);
                break;

        }

    }

    /**
     * Adds VodContentList into R.id.frame on top of this fragment rather than replacing it, so
     * this fragment stays added underneath. addToBackStack(null) lets Back pop the list and show
     * this screen again.
     */
    private void swapFragment(Bundle bundle){
        VodContentList vodContentList = new VodContentList();
        vodContentList.setArguments(bundle);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frame, vodContentList);
        ft.addToBackStack(null);
        ft.commit();

    }
    /**
     * Only inflates the layout. Every lookup, listener and load waits for onViewCreated, which
     * receives this view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_vod_channel_list, container, false);
        return view;
    }

    /**
     * Order matters in this method. InitViews must bind the view fields before anything touches
     * them, and initArraylist must create the lists before the listeners and loaders read or clear
     * them. The loads at the end start only after the placeholders and listeners are in place.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The Context saved here is what the adapters, the dialogs, the font loading and the
        // broadcast manager use later. It is not cleared when the view is destroyed.
        activity = getContext();
        dbHandler = DatabaseHandler.getHelper(getContext());
        InitViews(view);
        // The title TextView belongs to the host activity's layout, not to this fragment's view,
        // so it may be absent and is null-checked.
        TextView textView = (TextView) getActivity().findViewById(R.id.title);
        if (textView != null) {
            textView.setText(getString(R.string.vod_text));
        }
        constant = new Constant();
        slide_in_left = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        slide_in_right = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slide_out_left = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);
        initArraylist();
        for (int i = 0; i < IMAGES.length; i++)
            ImagesArray.add(IMAGES[i]);
        for (int i = 0; i < TITLES.length; i++)
            titlesArray.add(TITLES[i]);
        for (int j = 0; j < placeholderImages.length; j++)
            placeholderImageList.add(placeholderImages[j]);
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        // Keeps one banner page on each side of the current one alive. Stop-on-touch is set to
        // true here; the cached-banner path in loadVod later sets it to false.
        viewpager.setOffscreenPageLimit(1);
        viewpager.setStopScrollWhenTouch(true);

        // Replaces ViewPager's private mScroller field with a FixedSpeedScroller by reflection, so
        // page changes are driven by that scroller. If the field is missing or cannot be set, the
        // exception is swallowed and the pager keeps its own scroller, leaving the banner working
        // as before.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewpager.getContext());
            mScroller.set(viewpager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        // Every row shows the grey placeholder adapter until its data arrives. loadVod and the
        // parsers then replace it row by row.
        initAdapters();
        recommended_list.setAdapter(placeholderAdapter);
        cur_playingList.setAdapter(placeholderAdapter);
        moreLikeList.setAdapter(placeholderAdapter);
        new_release_list.setAdapter(placeholderAdapter);
        genre_list.setAdapter(placeholderAdapter);
        tv_grid.setAdapter(placeholderAdapter);
        genre_list.setAdapter(placeholderAdapter);
        setCustomFonts();

        // A "pageNum" argument jumps straight to that row's full list on top of this screen; see
        // redirectToPage.
        if(getArguments() !=null) {
            redirectToPage(getArguments().getInt("pageNum"));
        }

        // A "genre" argument opens that category's GenreExpandFragment directly, with "catId" as
        // the category and a null title. getInt yields 0 when "catId" is missing, which gives
        // "&categoryID=0". If the same arguments also carry a pageNum, both this and the redirect
        // above add a fragment.
        if(getArguments() != null && getArguments().getBoolean("genre")){
            int categoryId = getArguments().getInt("catId");
            Bundle bundle = new Bundle();
            bundle.putString("url", Apis.vodcontentlist + MobileActivity.param + "&categoryID=" +categoryId);
            bundle.putInt("id",categoryId);
            bundle.putString("title",null);
            GenreExpandFragment fragment = new GenreExpandFragment();
            fragment.setArguments(bundle);
            FragmentTransaction  ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frame,fragment);
            ft.addToBackStack(null);
            ft.commit();
        }

        // This listener and the eleven after it serve the row labels and forward arrows. Each
        // opens the full list only when its row already holds items, so a tap before the data
        // arrives, or on an empty row, does nothing. Rows pass an endpoint URL, except Genre,
        // which passes genre_array, and Currently Watching, which passes both of its lists.
        Currently_watching_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watching_titles_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", watching_titles_array);
                    // "data" holds one entry per title, exactly as shown in the row. "data_2"
                    // holds every history row, including repeated titles such as several episodes
                    // of one series.
                    bundle.putSerializable("data_2", watch_history_array);
                    bundle.putString("title", "Currently Watching");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack("tag");
                    ft.commit();
                }
            }
        });
        Suggested_to_you_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommend_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", Apis.vodrecommendedcontentlist + MobileActivity.param);
                    bundle.putString("title", "Suggested to you");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        New_release_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new_release_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", Apis.vodnewreleases + MobileActivity.param);
                    bundle.putString("title", "New");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack(null);
                    ft.commit();
                }

            }
        });
        Most_Viewed_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (most_viewed_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", Apis.vodmostviewed + MobileActivity.param);
                    bundle.putString("title", "Most Viewed");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack(null);
                    ft.commit();
                }

            }
        });
        text_genre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genre_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", genre_array);
                    bundle.putString("title", "Genre");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        text_tv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvshowarray.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", Apis.vodtvshowlist + MobileActivity.param);
                    bundle.putString("title", "Tv Shows");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack(null);
                    ft.commit();
                }

            }
        });

        Cur_Watch_imgforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watching_titles_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", watching_titles_array);
                    bundle.putSerializable("data_2", watch_history_array);
                    bundle.putString("title", "Currently Watching");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack("tag");
                    ft.commit();
                }
            }
        });
        Most_View_imgforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (most_viewed_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", Apis.vodmostviewed + MobileActivity.param);
                    bundle.putString("title", "Most Viewed");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        New_release_imgforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new_release_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", Apis.vodnewreleases + MobileActivity.param);
                    bundle.putString("title", "New");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        Suggested_u_img_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommend_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", Apis.vodrecommendedcontentlist + MobileActivity.param);
                    bundle.putString("title", "Suggested to you");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        genre_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genre_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", genre_array);
                    bundle.putString("title", "Genre");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        image_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvshowarray.size() > 0) {
                    Bundle bundle = new Bundle();
                    // putSerializable with a String still works with a getString read on the other
                    // side, because Bundle keeps the value by key as the same String object
                    // whichever put method stored it.
                    bundle.putSerializable("url", Apis.vodtvshowlist + MobileActivity.param);
                    bundle.putString("title", "Tv Shows");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.frame, vodContentList);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        // Opens the tapped genre's GenreExpandFragment, with the URL ending in "&categoryID=" plus
        // the genre id; for example, id "7" gives "...&categoryID=7". position indexes genre_array
        // directly. While the placeholder is still showing, genre_array is empty and the size
        // check ignores the tap.
        genre_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (genre_array != null) {
                    if (genre_array.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", Apis.vodcontentlist + MobileActivity.param + "&categoryID=" + genre_array.get(position).getId());

                        bundle.putString("title", genre_array.get(position).getTitle());
                        GenreExpandFragment expandFragment = new GenreExpandFragment();
                        expandFragment.setArguments(bundle);
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(R.id.frame, expandFragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            }
        });
        // Row taps resolve the item by its position in the backing list and pass null as the
        // episode source, so new releases always open as single items.
        new_release_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (new_release_array != null) {
                    if (new_release_array.size() > 0) {
                        ListViewClickListener(position, new_release_array, null);
                    }
                }
            }
        });

        // TV-show taps look for other episodes of the same title in new_release_array.
        tv_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (tvshowarray != null) {
                    if (tvshowarray.size() > 0) {
                        ListViewClickListener(position, tvshowarray, new_release_array);
                    }
                }
            }
        });

        recommended_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (recommend_array != null) {
                    if (recommend_array.size() > 0) {
                        ListViewClickListener(position, recommend_array, null);
                    }
                }
            }
        });
        // Most Viewed taps read from most_viewed_array, which backs moreLikeList.
        moreLikeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (most_viewed_array != null) {
                    if (most_viewed_array.size() > 0) {
                        ListViewClickListener(position, most_viewed_array, null);
                    }
                }
            }
        });

        // The watching row repeats ListViewClickListener's logic inline, with watch_history_array
        // as the episode source. A series tapped here therefore opens with every episode the user
        // has history for. position indexes watching_titles_array, which holds one entry per
        // title.
        cur_playingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (watching_titles_array != null) {
                    if (watching_titles_array.size() > 0) {
                        final String imageUrl = watching_titles_array.get(position).getImage_url();
                        final String title = watching_titles_array.get(position).getTitle();
                        final String description = watching_titles_array.get(position).getDescription();
                        final String year = watching_titles_array.get(position).getYear();
                        final String duration = watching_titles_array.get(position).getTime();
                        final String cast = watching_titles_array.get(position).getCast();
                        final String director = watching_titles_array.get(position).getDirector();
                        final String subTime = watching_titles_array.get(position).getSub_time();
                        final String token = watching_titles_array.get(position).getTokens();
                        final String id_vod = watching_titles_array.get(position).getId();
                        final String rating = watching_titles_array.get(position).getRating();
                        final String hasTrailer = watching_titles_array.get(position).getHasTrailer();
                        final String rated = watching_titles_array.get(position).getRated();
                        final String season = watching_titles_array.get(position).getSeason();
                        String episodeTitle = watching_titles_array.get(position).getEpisodetitle();
                        final String episode = watching_titles_array.get(position).getEpisode();
                        final String thumbnail = watching_titles_array.get(position).getThumbnail();
                        final ArrayList<CategoryIds> category = watching_titles_array.get(position).getCategoryIds();
                        final String thumbnail2 = watching_titles_array.get(position).getThumbnail2();
                        // Asks for the PIN when parental control is on and the user's rating limit
                        // is at or below the item's level, which is looked up by the item's rating
                        // name. Example: a limit of 3 and an item whose rating maps to "4" gives 3
                        // <= 4, so the dialog shows; a level of "2" opens the item directly. The
                        // level goes through Integer.parseInt, so a non-numeric level throws here.
                        if (DemoApplication.getInstance().isEnabled() && DemoApplication.getInstance().getRatingId()
                                <= Integer.parseInt(dbHandler.getRatingLevel(watching_titles_array.get(position).getRated()))) {

                            parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm),
                                    getText(R.string.parental_entercode_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The code is read back from the static parentalDialog
                                            // at click time, which means from the dialog most
                                            // recently built by either tap path.
                                            EditText pinEntry = (EditText) parentalDialog.findViewById(R.id.enterPassword);
                                            pCode = pinEntry.getText().toString();
                                            showLoadingDialog();
                                            // The parental check runs on a plain worker thread,
                                            // off the main thread. Any exception it throws leaves
                                            // status false, and that is then reported like a wrong
                                            // code.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    boolean status = false;
                                                    try {
                                                        status = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                                    } catch (Exception e) {
                                                    }
                                                    // Nothing is left to show once the user has left
                                                    // the screen (the fragment has no activity).
                                                    if (getActivity() == null) {
                                                        return;
                                                    }
                                                    // Called from the worker thread; hideLoadingDialog
                                                    // reposts itself to the main thread.
                                                    hideLoadingDialog();
                                                    if (status) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    Map<String, List<GridItems>> mapUnique = new HashMap<String, List<GridItems>>();

                                                                    if (watch_history_array != null) {
                                                                        for (GridItems item : watch_history_array) {
                                                                            if (!mapUnique.containsKey(item.getTitle())) {
                                                                                mapUnique.put(item.getTitle(), new ArrayList<GridItems>());
                                                                            }
                                                                            mapUnique.get(item.getTitle()).add(item);
                                                                        }
                                                                    }

                                                                    // The full episode list is passed only when the
                                                                    // tapped title has rows in the history and its
                                                                    // episode number is above 0. Example: history
                                                                    // holding "Show A" episodes 1, 2 and 3 and tapping
                                                                    // episode "2" sends three copies. A film with
                                                                    // episode "0" or none takes the single-item branch.
                                                                    // A non-numeric episode makes Integer.parseInt
                                                                    // throw, which the ConcurrentModificationException
                                                                    // handler does not catch.
                                                                    if (mapUnique.get(title) != null && mapUnique.get(title).size() >= 1 && episode != null && Integer.parseInt(episode) > 0) {

                                                                        ArrayList<GridItems> sameTitleItems = new ArrayList<GridItems>(mapUnique.get(title));
                                                                        ArrayList<GridItems> episodes = new ArrayList<>();
                                                                        for (GridItems item : sameTitleItems) {

                                                                            // Each history row is copied into a new GridItems,
                                                                            // so ShareData gets its own objects rather than the
                                                                            // entries of watch_history_array. Only the fields set
                                                                            // here are carried over.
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
                                                                            copy.setDirector(item.getDirector());
                                                                            copy.setThumbnail(item.getThumbnail());
                                                                            copy.setSub_time(item.getSub_time());
                                                                            copy.setHasTrailer(item.getHasTrailer());
                                                                            copy.setCategoryIds(item.getCategoryIds());
                                                                            episodes.add(copy);
                                                                        }
                                                                        new ShareData(getActivity(), bundle, ft, imageUrl, title, description, year,
                                                                                cast, director, duration, token, subTime, rating, id_vod,
                                                                                hasTrailer, rated, pCode, episode, episodes, season, category, thumbnail, thumbnail2);

                                                                    } else {
                                                                        new ShareData(getActivity(), bundle, ft, imageUrl, title, description, year,
                                                                                cast, director, duration, token, subTime, rating, id_vod,
                                                                                hasTrailer, rated, pCode, episode, category, thumbnail, thumbnail2, season);
                                                                    }
                                                                } catch (ConcurrentModificationException e) {
                                                                }
                                                                // Resets the shared code once ShareData has received
                                                                // it. Items opened later without a prompt then pass
                                                                // an empty code instead of this one.
                                                                pCode = "";
                                                            }
                                                        });
                                                    } else {
                                                        // An empty entry gets its own message.
                                                        // createErrorDialog can be called straight from the
                                                        // worker here because it reposts itself to the main
                                                        // thread when needed.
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
                                    });
                            parentalDialog.show();
                        } else {
                            // No prompt is needed, so the same grouping and ShareData choice run
                            // at once on the main thread, passing whatever pCode currently holds.
                            try {
                                final Map<String, List<GridItems>> mapUnique = new HashMap<String, List<GridItems>>();
                                if (watch_history_array != null) {
                                    for (GridItems item : watch_history_array) {
                                        if (!mapUnique.containsKey(item.getTitle())) {
                                            mapUnique.put(item.getTitle(), new ArrayList<GridItems>());
                                        }
                                        mapUnique.get(item.getTitle()).add(item);
                                    }
                                }
                                if (mapUnique.get(title) != null && mapUnique.get(title).size() >= 1 && episode != null && Integer.parseInt(episode) > 0) {
                                    ArrayList<GridItems> sameTitleItems = new ArrayList<GridItems>(mapUnique.get(title));


                                    ArrayList<GridItems> episodes = new ArrayList<GridItems>();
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
                                        copy.setCategoryIds(item.getCategoryIds());
                                        episodes.add(copy);
                                    }
                                    new ShareData(getActivity(), bundle, ft, imageUrl, title, description, year,
                                            cast, director, duration, token, subTime, rating, id_vod,
                                            hasTrailer, rated, pCode, episode, episodes, season, category, thumbnail, thumbnail2);
                                } else {

                                    new ShareData(getActivity(), bundle, ft, imageUrl, title, description, year,
                                            cast, director, duration, token, subTime, rating, id_vod,
                                            hasTrailer, rated, pCode, episode, category, thumbnail, thumbnail2, season);
                                }
                            } catch (ConcurrentModificationException e) {
                            }
                        }
                    }
                }
            }

        });
        // Starts the loads in this order: the watch history from the database, the rating table
        // only while it is empty, the header search button, the genre row, and finally the
        // remaining rows through loadVod. When loadVod finds the cache stale, bindGridview
        // requests the genres a second time.
        currentWatch();
        if (dbHandler.getRatingCount() <= 0) {
            ratingList();
        }
        Search();
        genre(Apis.genre_url + MobileActivity.param);
        loadVod();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Chooses between cache and network for the banner, new releases, suggestions, most viewed and
     * TV rows. If the saved update is more than 15 minutes old, the cached rows and their
     * timestamp are deleted on a background thread and bindGridview refetches everything.
     * Otherwise each row is read from the database when it has cached rows, and fetched from the
     * server only when it has none.
     */
    void loadVod(){
        //Time
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 0);

        // cur_time and end_time are stored as epoch seconds: now, and seven calendar days earlier.
        // For example, 1,700,000,000 and 1,699,395,200.
        cur_time = "" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        final Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_YEAR, -7);
        end_time = "" + TimeUnit.MILLISECONDS.toSeconds(weekAgo.getTimeInMillis());

        // The saved timestamp is in seconds. A missing or non-numeric value becomes 0 through
        // convertToLong, which makes the difference decades long and forces a refresh. Example: a
        // saved 1,700,000,000 against a current 1,700,000,960 gives 960 s, then 960,000 ms, then
        // 16 minutes, which is above 15, so the cache is refreshed.
        long oldTimestamp = convertToLong(dbHandler.getUpdateTimeStamp(Global.getUser().getServerUsername(),"vod"));
        long newTimestamp = System.currentTimeMillis() / 1000L;
        long diffTimestampSeconds = newTimestamp - oldTimestamp;
        long diffTimestampMillis = diffTimestampSeconds * 1000L;
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diffTimestampMillis);

        // The test is strict and toMinutes truncates, so any age up to 15 minutes 59 seconds still
        // reads as 15 and keeps the cache.
        if (diffMinutes > 15l) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Removes each cached row and the timestamp for this user. The timestamp is
                    // written again only when MostViewedJsonParsing finishes handling its
                    // response.
                    dbHandler.delete(Global.getUser().getServerUsername(), "vod_home", "new");
                    dbHandler.delete(Global.getUser().getServerUsername(), "vod_home", "slider");
                    dbHandler.delete(Global.getUser().getServerUsername(), "vod_home", "recommended");
                    dbHandler.delete(Global.getUser().getServerUsername(), "vod_home", "most_view");
                    dbHandler.delete(Global.getUser().getServerUsername(), "vod_home", "tv_shows");
                    dbHandler.delete(Global.getUser().getServerUsername(),"table_update_timestamp","vod");
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The fetches start only after the deletes have finished, so the deletes
                    // cannot remove rows that the new parsers have just stored.
                    bindGridview();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            // Each check reads the rows for the current server username, so every user keeps a
            // separate cache.
            if (this.dbHandler.getVodData(Global.getUser().getServerUsername(), "new").size() > 0) {
                // For the cached new releases, doInBackground does nothing and the database read
                // happens in onPostExecute, on the main thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        new_release_array = dbHandler.getVodData(Global.getUser().getServerUsername(), "new");
                        newReleaseAdapter = new GridAdapter(activity, new_release_array, DemoApplication.getInstance().getRatingId());
                        new_release_list.setAdapter(newReleaseAdapter);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                // No cached rows: the first page of 10 items is requested. setBannerItems uses the
                // same URL for the banner.
                NewReleaseParsing(Apis.vodnewreleases + MobileActivity.param + "&page=1&pageSize=10&shows=1");
            }
            if (this.dbHandler.getVodData(Global.getUser().getServerUsername(), "slider").size() > 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // bannerArray is replaced by the cached list instead of the empty list
                        // from initArraylist.
                        bannerArray = dbHandler.getVodData(Global.getUser().getServerUsername(), "slider");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The banner adapter receives the current rating limit from
                        // DemoApplication, the same kind of value that updatedData later passes
                        // when the limit changes.
                        adapter = new ViewpagerAdapter(VodChannelList.this, activity, bannerArray, getActivity(), DemoApplication.getInstance().getRatingId());
                        viewpager.setAdapter(adapter);
                        viewpager.setInterval(VodChannelList.ANIM_VIEWPAGER_DELAY_USER_VIEW);
                        viewpager.startAutoScroll();
                        viewpager.setCurrentItem(0);
                        adapter.notifyDataSetChanged();
                        // Unlike onViewCreated, this path turns stop-on-touch off after starting
                        // auto-scroll.
                        viewpager.setStopScrollWhenTouch(false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                setBannerItems();
            }
            if (this.dbHandler.getVodData(Global.getUser().getServerUsername(), "recommended").size() > 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        recommend_array = dbHandler.getVodData(Global.getUser().getServerUsername(), "recommended");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        recommendedAdapter = new GridAdapter(activity, recommend_array, DemoApplication.getInstance().getRatingId());
                        recommended_list.setAdapter(recommendedAdapter);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                SuggestedToYouParsing();
            }
            if (this.dbHandler.getVodData(Global.getUser().getServerUsername(), "most_view").size() > 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        most_viewed_array = dbHandler.getVodData(Global.getUser().getServerUsername(), "most_view");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        moreLikeAdapter = new GridAdapter(activity, most_viewed_array, DemoApplication.getInstance().getRatingId());
                        moreLikeList.setAdapter(moreLikeAdapter);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                MostViewParsing();
            }
            if (this.dbHandler.getVodData(Global.getUser().getServerUsername(), "tv_shows").size() > 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        tvshowarray = dbHandler.getVodData(Global.getUser().getServerUsername(), "tv_shows");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        tvShowAdapter = new TvShowAdapter(getContext(), tvshowarray, DemoApplication.getInstance().getRatingId());
                        tv_grid.setAdapter(tvShowAdapter);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                TvShowsParsing();
            }
        }
    }

    /**
     * Callable from any thread. Off the main thread it reposts itself through runOnUiThread, which
     * requires getActivity() to be non-null. The ProgressDialog is static, so all instances share
     * one, and a call while it is already showing does nothing.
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
        } else if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(activity, "", getString(R.string.loading_message, showing));
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * Mirrors showLoadingDialog. When no dialog exists or it is already hidden, nothing happens.
     */
    public void hideLoadingDialog() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                }
            });
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Static builder for the PIN prompt. The caller must keep the returned Dialog, because the OK
     * listener reads the code back through findViewById on it. The field is masked with
     * PasswordTransformationMethod, and Cancel only dismisses. Nothing appears until the caller
     * calls show().
     */
    public static Dialog parentalDialog_EnterPass(Activity activity, CharSequence okButton,
                                                  CharSequence cancelButton, DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View parentalView = activity.getLayoutInflater().inflate(R.layout.dialog_parental, null);

        EditText pinEntry = (EditText) parentalView.findViewById(R.id.enterPassword);
        pinEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(parentalView)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(okButton, onOk)
                .setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Sets up header views that belong to the host activity: the title gets the VOD label, the
     * search button is shown and the search box is hidden. Tapping search replaces everything in
     * R.id.frame with SearchFragment and adds that to the back stack, so Back restores the
     * previous contents.
     */
    public void Search() {
        if (getActivity() != null) {
            EditText searchBox = (EditText) getActivity().findViewById(R.id.search_box);
            ImageView searchButton = (ImageView) getActivity().findViewById(R.id.button_header_back);
            TextView title = (TextView) getActivity().findViewById(R.id.title);
            if (title != null) {
                title.setText(getString(R.string.vod_text));
            }
            if (searchButton != null && searchBox != null) {
                searchButton.setVisibility(View.VISIBLE);
                searchBox.setVisibility(View.INVISIBLE);
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getFragmentManager() returns null once this fragment is no longer
                        // attached, for example when the activity's button still holds this
                        // listener after the user has left; the tap then does nothing.
                        if (getFragmentManager() != null) {
                            Fragment fragment = new SearchFragment();
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.frame, fragment);
                            ft.addToBackStack(null);
                            ft.commit();

                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the rating table and stores each rating of the first rating system as a name and
     * level pair through insertRatings. onViewCreated calls this only while the table is empty.
     * The parental check later parses these levels with Integer.parseInt. A missing key throws
     * JSONException, which stops the loop but keeps the rows already inserted. Network errors are
     * ignored.
     */
    public void ratingList() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Apis.vodratinglist + MobileActivity.param, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    JSONObject data = response.getJSONObject("data");
                    JSONArray ratingSystem = data.getJSONArray("ratingSystems");
                    if (ratingSystem != null) {
                        JSONArray jsonArray = ratingSystem.getJSONObject(0).getJSONArray("ratings");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject rating = jsonArray.getJSONObject(i);
                            dbHandler.insertRatings(rating.getString("name"), rating.getString("level"));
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

        // Set Timeout to 30 seconds
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                1.0f));

        // Goes to the application's shared request queue. The policy above allows 3 retries, and
        // Volley grows each timeout by the multiplier, so the attempts wait 30, 60, 120 and 240
        // seconds. The other requests below use the same policy.
        DemoApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Applies a new rating limit by building fresh adapters with rating_id for the new, suggested,
     * most viewed, watching, banner and TV lists, and setting each on its view. The lists
     * themselves are reused unchanged, so no data is refetched.
     */
    public void updatedData(int rating_id, boolean parental) {
        recommendedAdapter = new GridAdapter(activity, recommend_array, rating_id);
        recommended_list.setAdapter(recommendedAdapter);
        recommendedAdapter.notifyDataSetChanged();
        newReleaseAdapter = new GridAdapter(activity, new_release_array, rating_id);
        new_release_list.setAdapter(newReleaseAdapter);
        newReleaseAdapter.notifyDataSetChanged();
        moreLikeAdapter = new GridAdapter(activity, most_viewed_array, rating_id);
        moreLikeList.setAdapter(moreLikeAdapter);
        moreLikeAdapter.notifyDataSetChanged();
        cur_playingAdapter = new GridAdapter(activity, watching_titles_array, rating_id);
        cur_playingList.setAdapter(cur_playingAdapter);
        cur_playingAdapter.notifyDataSetChanged();
        adapter = new ViewpagerAdapter(this, activity,
                bannerArray, getActivity(), rating_id);
        viewpager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        tvShowAdapter = new TvShowAdapter(activity, tvshowarray, rating_id);
        tv_grid.setAdapter(tvShowAdapter);
        tvShowAdapter.notifyDataSetChanged();
    }

    /**
     * Binds every view field from this fragment's layout; it must run before any other method
     * touches them. moreLikeList is forced visible here, and the parsers may hide it later.
     */
    public void InitViews(View v) {
        recommended_list = (HorizontalView) v.findViewById(R.id.gridView5);
        cur_playingList = (HorizontalView) v.findViewById(R.id.gridView2);
        moreLikeList = (HorizontalView) v.findViewById(R.id.gridView3);
        new_release_list = (HorizontalView) v.findViewById(R.id.gridView4);
        tv_grid = (HorizontalView) v.findViewById(R.id.tv_grid);
        genre_list = (HorizontalView) v.findViewById(R.id.genre_list);
        moreLikeList.setVisibility(View.VISIBLE);
        Cur_Watch_imgforward = (ImageView) v.findViewById(R.id.image_forward1);
        Most_View_imgforward = (ImageView) v.findViewById(R.id.image_forward2);
        New_release_imgforward = (ImageView) v.findViewById(R.id.image_forward3);
        Suggested_u_img_forward = (ImageView) v.findViewById(R.id.image_forward4);
        genre_image = (ImageView) v.findViewById(R.id.image_genre);
        image_tv = (ImageView) v.findViewById(R.id.image_tv);
        text_genre = (TextView) v.findViewById(R.id.text_genre);
        text_genre.setText(R.string.genre_text);
        Currently_watching_text = (TextView) v.findViewById(R.id.text1);
        Currently_watching_text.setText(R.string.currently_watching);
        Most_Viewed_text = (TextView) v.findViewById(R.id.text2);
        Most_Viewed_text.setText(R.string.most_view);
        New_release_text = (TextView) v.findViewById(R.id.text3);
        New_release_text.setText(R.string.new_release);
        Suggested_to_you_text = (TextView) v.findViewById(R.id.text5);
        Suggested_to_you_text.setText(R.string.suggest_to_you);
        text_tv_show = (TextView) v.findViewById(R.id.tv_text);
        text_tv_show.setText(R.string.tv_shows);
        Text_vod_error = (TextView) v.findViewById(R.id.vod_message);
        Text_vod_error.setText(R.string.error_no_vod);
        relative_tv = (RelativeLayout) v.findViewById(R.id.relative_tv);
        cur_watchLayout = (RelativeLayout) v.findViewById(R.id.rr3);
        relative_genre = (RelativeLayout) v.findViewById(R.id.rr4);

        most_viewed_relative = (RelativeLayout) v.findViewById(R.id.rr2);
        suggested_relative = (RelativeLayout) v.findViewById(R.id.rr);
        new_release_Relative = (RelativeLayout) v.findViewById(R.id.rr1);
        viewpager = (AutoScrollViewPager) v.findViewById(R.id.viewpager);
        cur_playingList = (HorizontalView) v.findViewById(R.id.gridView2);
        // watch_history_array is set here and set again in initArraylist. The listeners see
        // whichever list is current when they run.
        watch_history_array = new ArrayList<GridItems>();
        cur_watchLayout = (RelativeLayout) v.findViewById(R.id.rr3);
    }

    /**
     * A GridAdapter2 built from the context alone is the single placeholder that all rows share
     * until their own adapters are set.
     */
    public void initAdapters() {
        placeholderAdapter = new GridAdapter2(activity);
    }

    /**
     * Loads fonts/dist.otf from the assets and applies it to the six row labels and the
     * empty-state message. Locale.US keeps the path formatting independent of the device locale.
     * Typeface.createFromAsset throws if the asset is missing.
     */
    public void setCustomFonts() {
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), String.format(Locale.US, "fonts/%s", "dist.otf"));
        Currently_watching_text.setTypeface(typeface);
        Most_Viewed_text.setTypeface(typeface);
        New_release_text.setTypeface(typeface);
        Suggested_to_you_text.setTypeface(typeface);
        text_tv_show.setTypeface(typeface);
        text_genre.setTypeface(typeface);
        Text_vod_error.setTypeface(typeface);
    }

    /**
     * Gives every row list an empty instance, so the size checks in the tap handlers and the clear
     * calls in the parsers have a list to work on from the start. It runs once per view creation,
     * so a recreated view starts with empty rows.
     */
    public void initArraylist() {
        bannerArray = new ArrayList<GridItems>();
        watch_history_array = new ArrayList<GridItems>();
        genre_array = new ArrayList<GridItems>();
        tvshowarray = new ArrayList<GridItems>();
        recommend_array = new ArrayList<GridItems>();
        watching_titles_array = new ArrayList<GridItems>();
        new_release_array = new ArrayList<GridItems>();
        view_pager_array = new ArrayList<GridItems>();
        most_viewed_array = new ArrayList<GridItems>();
    }

    /**
     * Requests one page of new releases and hands the response, as its string form, to JsonParsing
     * on the thread pool, where it is parsed again field by field off the main thread. A null url
     * sends nothing. A failed request leaves the row with its placeholder or its earlier data.
     */
    public void NewReleaseParsing(String url) {

        if (url != null) {
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // executeOnExecutor only exists from HONEYCOMB on, so older releases fall back
                    // to plain execute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new JsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(response));
                    } else {
                        new JsonParsing().execute(String.valueOf(response));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

            });

            // Set Timeout to 30 seconds
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    3,
                    1.0f));

            DemoApplication.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Same pattern for the suggestions row: always page 1 with 10 items, parsed by
     * RecommendedJsonParsing.
     */
    public void SuggestedToYouParsing() {
        String url = Apis.vodrecommendedcontentlist + MobileActivity.param + "&page=1&pageSize=10&shows=1";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new RecommendedJsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(response));
                } else {
                    new RecommendedJsonParsing().execute(String.valueOf(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Set Timeout to 30 seconds
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                1.0f));

        DemoApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Unlike the other rows, the TV list is parsed directly in Volley's response listener, which
     * runs on the main thread, and the adapter is set in the same pass. tvshowarray is cleared
     * first, so a response that fails to parse leaves tvshowarray empty.
     */
    public void TvShowsParsing() {
        final String url = Apis.vodtvshowlist + MobileActivity.param + "&page=1&pageSize=10&shows=1";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (tvshowarray != null) {
                    tvshowarray.clear();
                }
                try {
                    int status = response.getInt("status");

                    // Status 0 means success, and 30 ends the session with an exit dialog. Any
                    // other status is ignored after the clear above.
                    if (status == 0) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray tvShowList = data.getJSONArray("contentList");
                        if (tvShowList.length() > 0) {
                            for (int i = 0; i < tvShowList.length(); i++) {
                                JSONObject tvShow = tvShowList.getJSONObject(i);
                                JSONArray images = tvShow.getJSONArray("images");
                                JSONArray catIds = tvShow.getJSONArray("categoryIds");
                                GridItems item = new GridItems();
                                // A missing "episode" reads as 0; a non-numeric one throws
                                // NumberFormatException.
                                if (Integer.parseInt(tvShow.optString("episode", "0")) > 0) {
                                    // Both branches store the name with its non-ASCII characters
                                    // removed; for example, "Café Noir" becomes "Caf Noir".
                                    item.setTitle(tvShow.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                                } else {
                                    item.setTitle(tvShow.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                                }
                                item.setId(tvShow.getString("id"));
                                item.setDescription(tvShow.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                                item.setDirector(tvShow.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                                item.setTime(tvShow.getString("runTime"));
                                item.setYear(tvShow.getString("releaseYear"));
                                item.setCast(tvShow.getString("actors"));
                                item.setTokens(tvShow.getString("tokens"));
                                item.setSub_time(tvShow.getString("subscriptionTime"));
                                item.setRating(tvShow.getString("rated"));
                                // Images are sorted by their size strings: 1280x720 becomes the
                                // main image, 480x720 the thumbnail, and any other size
                                // thumbnail2. A later image of the same kind overwrites an earlier
                                // one. Example: [1280x720 a, 200x300 b, 480x720 c, 100x100 d]
                                // gives image a, thumbnail c and thumbnail2 d. The sizes are
                                // compared as text, so "1280.0" would not match.
                                for (int k = 0; k < images.length(); k++) {
                                    JSONObject image = images.getJSONObject(k);
                                    String width = image.getString("width");
                                    String height = image.getString("height");
                                    if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                        item.setImage_url(image.getString("path"));
                                    } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                        item.setThumbnail(image.getString("path"));
                                    } else {
                                        item.setThumbnail2(image.getString("path"));
                                    }
                                }
                                // Any required key read with getString, such as "rating",
                                // "hasTrailer" or "locked", throws JSONException when it is
                                // absent. That ends the loop at this item, and the items before it
                                // stay both listed and cached.
                                item.setRated(tvShow.getString("rating"));
                                item.setHasTrailer(tvShow.getString("hasTrailer"));
                                item.setLocked(tvShow.getString("locked"));
                                if (tvShow.has("season")) {
                                    item.setSeason(tvShow.getString("season"));
                                }
                                if (tvShow.has("episode")) {
                                    item.setEpisode(tvShow.getString("episode"));
                                }
                                if (tvShow.has("episodeTitle")) {
                                    item.setEpisodetitle(tvShow.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                                }
                                if (tvShow.has("intro")) {
                                    item.setIntro(tvShow.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
                                }
                                // The cat_ids and categoryIds fields are replaced for every item.
                                // Each item therefore keeps its own list object, because a new
                                // ArrayList is made before it is filled.
                                cat_ids = new String[catIds.length()];
                                categoryIds = new ArrayList<>();
                                item.setCategories(gson.toJson(categoryIds));
                                if (cat_ids != null && cat_ids.length > 0) {
                                    for (int m = 0; m < cat_ids.length; m++) {
                                        cat_ids[m] = catIds.getString(m);
                                        CategoryIds categoryId = new CategoryIds();
                                        categoryId.setId(cat_ids[m]);
                                        categoryIds.add(categoryId);
                                    }
                                }
                                item.setCategoryIds(categoryIds);
                                // Each item is cached under "tv_shows" as soon as it is parsed, so
                                // a response that throws partway through leaves the earlier items
                                // both cached and listed.
                                tvshowarray.add(item);
                                dbHandler.setVodData(item, Global.getUser().getServerUsername(), "tv_shows");
                            }
                            // The adapter is rebuilt only when the response had at least one item;
                            // the current rating limit is read at this moment.
                            tvShowAdapter = new TvShowAdapter(getContext(), tvshowarray, DemoApplication.getInstance().
                                    getRatingId());
                            tv_grid.setAdapter(tvShowAdapter);
                        }
                        // An empty result hides the TV row and its header. A non-empty result
                        // leaves their visibility as it was.
                        if (tvshowarray.size() <= 0) {
                            tv_grid.setVisibility(View.GONE);
                            relative_tv.setVisibility(View.GONE);
                        }
                    } else if (status == 30) {
                        createExitErrorDialog(getString(R.string.error_toomanyconnections));
                    }
                } catch (JSONException e) {

                } catch (ConcurrentModificationException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Set Timeout to 30 seconds
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                1.0f));

        DemoApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Fetches the banner items using the same first-page new-releases URL as NewReleaseParsing, so
     * when both come from the network the banner and the New row show the same 10 items.
     */
    public void setBannerItems() {
        final String url = Apis.vodnewreleases + MobileActivity.param + "&page=1&pageSize=10&shows=1";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new BannerJsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(response));
                } else {
                    new BannerJsonParsing().execute(String.valueOf(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Set Timeout to 30 seconds
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                1.0f));

        DemoApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Requests the first page of most-viewed items for MostViewedJsonParsing. Its completion also
     * writes the cache timestamp that loadVod checks.
     */
    public void MostViewParsing() {
        final String url = Apis.vodmostviewed + MobileActivity.param + "&page=1&pageSize=10&shows=1";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new MostViewedJsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(response));
                } else {
                    new MostViewedJsonParsing().execute(String.valueOf(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Set Timeout to 30 seconds
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                1.0f));

        DemoApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Re-reads the watch history for the current user; it runs at start-up and on the refresh
     * broadcast. It takes dbHandler again from the saved context and resets the label text before
     * CurrentPlayingDbParser runs on the thread pool.
     */
    public void currentWatch() {
        dbHandler = DatabaseHandler.getHelper(activity);
        Currently_watching_text.setText(R.string.currently_watching);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new CurrentPlayingDbParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new CurrentPlayingDbParser().execute();
        }
    }

    /**
     * Background parser for new releases. It fills new_release_array and caches each item under
     * "new". onPostExecute then, on the main thread, hides the row when it is empty and sets a new
     * GridAdapter with the current rating limit.
     */
    private class JsonParsing extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Clearing first means that a response with any status other than 0, or one that fails
            // at its first entry, leaves the row empty.
            if (new_release_array != null) {
                new_release_array.clear();
            }

            try {
                JSONObject response = new JSONObject(params[0]);
                // getInt throws JSONException if "status" is absent, and the catch below turns
                // that into an empty result.
                int status = response.getInt("status");
                if (status == 0) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray content = data.getJSONArray("contentList");
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject entry = content.getJSONObject(i);
                        JSONArray images = entry.getJSONArray("images");
                        GridItems item = new GridItems();
                        JSONArray catIds = entry.getJSONArray("categoryIds");
                        if (Integer.parseInt(entry.optString("episode", "0")) > 0) {
                            item.setTitle(entry.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        } else {
                            item.setTitle(entry.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        for (int k = 0; k < images.length(); k++) {
                            JSONObject image = images.getJSONObject(k);
                            String width = image.getString("width");
                            String height = image.getString("height");
                            if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                item.setImage_url(image.getString("path"));
                            } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                item.setThumbnail(image.getString("path"));
                            } else {
                                item.setThumbnail2(image.getString("path"));

                            }
                        }
                        item.setId(entry.getString("id"));
                        item.setDescription(entry.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                        item.setDirector(entry.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                        item.setTime(entry.getString("runTime"));
                        item.setYear(entry.getString("releaseYear"));
                        item.setCast(entry.getString("actors"));
                        item.setTokens(entry.getString("tokens"));
                        item.setSub_time(entry.getString("subscriptionTime"));
                        item.setRating(entry.getString("rated"));
                        item.setRated(entry.getString("rating"));
                        item.setHasTrailer(entry.getString("hasTrailer"));
                        // cat_ids only stages the id strings. The CategoryIds list is what the
                        // item keeps, and setCategories stores the same filled list as Gson JSON
                        // text next to it.
                        String[] cat_ids = new String[catIds.length()];
                        ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                        if (cat_ids != null && cat_ids.length > 0) {
                            for (int m = 0; m < cat_ids.length; m++) {
                                cat_ids[m] = catIds.getString(m);
                                CategoryIds categoryId = new CategoryIds();
                                categoryId.setId(cat_ids[m]);
                                categoryIds.add(categoryId);
                            }
                        }
                        item.setCategoryIds(categoryIds);
                        item.setCategories(new Gson().toJson(categoryIds));

                        if (entry.has("season")) {
                            item.setSeason(entry.getString("season"));
                        }
                        if (entry.has("episode")) {
                            item.setEpisode(entry.getString("episode"));
                        }
                        if (entry.has("episodeTitle")) {
                            item.setEpisodetitle(entry.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        if (entry.has("intro")) {
                            item.setIntro(entry.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        item.setLocked(entry.getString("locked"));
                        new_release_array.add(item);
                        dbHandler.setVodData(item, Global.getUser().getServerUsername(), "new");
                    }
                } else if (status == 30) {
                    // createExitErrorDialog posts itself to the UI thread, so it may be called from
                    // doInBackground.
                    createExitErrorDialog(getString(R.string.error_toomanyconnections));
                }
            } catch (JSONException e) {
            } catch (ConcurrentModificationException e) {
            } catch (OutOfMemoryError o) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String st) {

            // Hiding on an empty result works one way only: a later non-empty load through this
            // method sets the adapter but does not make the row visible again.
            if (new_release_array.size() <= 0) {
                new_release_list.setVisibility(View.GONE);
                new_release_Relative.setVisibility(View.GONE);
            }
            newReleaseAdapter = new GridAdapter(activity, new_release_array,
                    DemoApplication.getInstance().getRatingId());
            new_release_list.setAdapter(newReleaseAdapter);
        }
    }

    /**
     * Background parser for the suggestions row, caching under "recommended". Its onPostExecute is
     * the only one that also shows the row again when items arrive.
     */
    private class RecommendedJsonParsing extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (recommend_array != null) {
                recommend_array.clear();
            }
            try {

                JSONObject response = new JSONObject(params[0]);
                int status = response.getInt("status");
                // Fields and image sorting follow the same rules as the TV parser; here the item
                // is cached before it is added to the list.
                if (status == 0) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray content = data.getJSONArray("contentList");

                    if (content.length() > 0) {
                        for (int i = 0; i < content.length(); i++) {
                            JSONObject entry = content.getJSONObject(i);
                            JSONArray images = entry.getJSONArray("images");
                            JSONArray catIds = entry.getJSONArray("categoryIds");
                            GridItems item = new GridItems();
                            if (Integer.parseInt(entry.optString("episode", "0")) > 0) {
                                item.setTitle(entry.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                            } else {
                                item.setTitle(entry.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                            }

                            item.setId(entry.getString("id"));
                            item.setDescription(entry.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                            item.setDirector(entry.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                            item.setTime(entry.getString("runTime"));
                            item.setYear(entry.getString("releaseYear"));
                            item.setCast(entry.getString("actors"));
                            item.setTokens(entry.getString("tokens"));
                            item.setSub_time(entry.getString("subscriptionTime"));
                            item.setRating(entry.getString("rated"));

                            for (int k = 0; k < images.length(); k++) {
                                JSONObject image = images.getJSONObject(k);
                                String width = image.getString("width");
                                String height = image.getString("height");
                                if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                    item.setImage_url(image.getString("path"));
                                } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                    item.setThumbnail(image.getString("path"));
                                } else {
                                    item.setThumbnail2(image.getString("path"));

                                }
                            }
                            item.setRated(entry.getString("rating"));
                            item.setHasTrailer(entry.getString("hasTrailer"));
                            item.setLocked(entry.getString("locked"));
                            if (entry.has("season")) {
                                item.setSeason(entry.getString("season"));
                            }
                            if (entry.has("episode")) {
                                item.setEpisode(entry.getString("episode"));
                            }
                            if (entry.has("episodeTitle")) {
                                item.setEpisodetitle(entry.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                            }
                            if (entry.has("intro")) {
                                item.setIntro(entry.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
                            }


                            String[] cat_ids = new String[catIds.length()];
                            ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                            item.setCategories(gson.toJson(categoryIds));

                            if (cat_ids != null && cat_ids.length > 0) {
                                for (int m = 0; m < cat_ids.length; m++) {
                                    cat_ids[m] = catIds.getString(m);
                                    CategoryIds categoryId = new CategoryIds();
                                    categoryId.setId(cat_ids[m]);
                                    categoryIds.add(categoryId);
                                }
                            }
                            item.setCategoryIds(categoryIds);
                            dbHandler.setVodData(item, Global.getUser().getServerUsername(), "recommended");
                            recommend_array.add(item);
                        }
                    }

                } else if (status == 30) {
                    createExitErrorDialog(getString(R.string.error_toomanyconnections));
                }
            } catch (JSONException e) {
            } catch (ConcurrentModificationException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String st) {
            // Shows the row and its header when there are items and hides both otherwise, so
            // visibility follows each load.
            if (recommend_array.size() > 0) {
                recommended_list.setVisibility(View.VISIBLE);
                suggested_relative.setVisibility(View.VISIBLE);
                recommendedAdapter = new GridAdapter(activity, recommend_array,
                        DemoApplication.getInstance().getRatingId());
                recommended_list.setAdapter(recommendedAdapter);
            } else {
                recommended_list.setVisibility(View.GONE);
                suggested_relative.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Background parser for the banner. It reads the same fields as the row parsers and caches
     * each item under "slider".
     */
    private class BannerJsonParsing extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The banner list is cleared before parsing, so a failed or non-zero response leaves
            // the pager with nothing to show.
            if (bannerArray != null) {
                bannerArray.clear();
            }
            try {
                JSONObject response = new JSONObject(params[0]);
                int status = response.getInt("status");
                if (status == 0) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray content = data.getJSONArray("contentList");
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject entry = content.getJSONObject(i);

                        GridItems item = new GridItems();
                        JSONArray catIds = entry.getJSONArray("categoryIds");
                        if (Integer.parseInt(entry.optString("episode", "0")) > 0) {
                            item.setTitle(entry.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        } else {
                            item.setTitle(entry.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        }


                        JSONArray images = entry.getJSONArray("images");
                        for (int k = 0; k < images.length(); k++) {
                            JSONObject image = images.getJSONObject(k);
                            String width = image.getString("width");
                            String height = image.getString("height");
                            if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                item.setImage_url(image.getString("path"));
                            } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                item.setThumbnail(image.getString("path"));
                            } else {
                                item.setThumbnail2(image.getString("path"));

                            }
                        }

                        item.setId(entry.getString("id"));
                        item.setDescription(entry.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                        item.setDirector(entry.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                        item.setTime(entry.getString("runTime"));
                        item.setYear(entry.getString("releaseYear"));
                        item.setCast(entry.getString("actors"));
                        item.setTokens(entry.getString("tokens"));
                        item.setSub_time(entry.getString("subscriptionTime"));
                        item.setRating(entry.getString("rated"));
                        item.setRated(entry.getString("rating"));
                        item.setHasTrailer(entry.getString("hasTrailer"));
                        String[] cat_ids = new String[catIds.length()];
                        ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                        if (cat_ids != null && cat_ids.length > 0) {
                            for (int m = 0; m < cat_ids.length; m++) {
                                cat_ids[m] = catIds.getString(m);
                                CategoryIds categoryId = new CategoryIds();
                                categoryId.setId(cat_ids[m]);
                                categoryIds.add(categoryId);
                            }
                        }
                        item.setCategoryIds(categoryIds);
                        item.setCategories(new Gson().toJson(categoryIds));
                        if (entry.has("season")) {
                            item.setSeason(entry.getString("season"));
                        }
                        if (entry.has("episode")) {
                            item.setEpisode(entry.getString("episode"));
                        }
                        if (entry.has("episodeTitle")) {
                            item.setEpisodetitle(entry.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        if (entry.has("intro")) {
                            item.setIntro(entry.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
                        }

                        item.setLocked(entry.getString("locked"));
                        bannerArray.add(item);
                        dbHandler.setVodData(item, Global.getUser().getServerUsername(), "slider");
                    }
                } else if (status == 30) {
                    createExitErrorDialog(getString(R.string.error_toomanyconnections));

                }
            } catch (JSONException e) {
            } catch (ConcurrentModificationException e) {
            } catch (OutOfMemoryError o) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String st) {
            // activity is the Context saved in onViewCreated. The adapter is rebuilt only while it
            // is set, but the pager is made visible and restarted either way.
            if (activity != null) {
                adapter = new ViewpagerAdapter(VodChannelList.this, activity,
                        bannerArray, getActivity(), DemoApplication.getInstance().getRatingId());
                viewpager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            // The pager is shown, restarted at page 0, and then hidden again below if nothing
            // arrived.
            viewpager.setVisibility(View.VISIBLE);
            viewpager.setInterval(ANIM_VIEWPAGER_DELAY_USER_VIEW);
            viewpager.startAutoScroll();
            viewpager.setCurrentItem(0);
            // An empty banner also hides the New row, because both come from the same new-releases
            // request.
            if (bannerArray.size() <= 0) {
                new_release_list.setVisibility(View.GONE);
                new_release_Relative.setVisibility(View.GONE);
                viewpager.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Background parser for the Most Viewed row (moreLikeList), caching under "most_view". Its
     * completion also checks whether every row is empty and writes the VOD update timestamp.
     */
    private class MostViewedJsonParsing extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (most_viewed_array != null) {
                most_viewed_array.clear();
            }
            try {
                JSONObject response = new JSONObject(params[0]);
                int status = response.getInt("status");
                if (status == 0) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray content = data.getJSONArray("contentList");
                    // optJSONArray returns the same array that getJSONArray just fetched, so this
                    // is an emptiness check on content.
                    if (data.optJSONArray("contentList").length() > 0) {
                        for (int i = 0; i < content.length(); i++) {
                            JSONObject entry = content.getJSONObject(i);
                            JSONArray images = entry.getJSONArray("images");
                            JSONArray catIds = entry.getJSONArray("categoryIds");
                            GridItems item = new GridItems();

                            for (int k = 0; k < images.length(); k++) {
                                JSONObject image = images.getJSONObject(k);
                                String width = image.getString("width");
                                String height = image.getString("height");
                                if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                    item.setImage_url(image.getString("path"));
                                } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                    item.setThumbnail(image.getString("path"));
                                } else {
                                    item.setThumbnail2(image.getString("path"));

                                }
                            }
                            String[] cat_ids = new String[catIds.length()];
                            ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                            if (cat_ids != null && cat_ids.length > 0) {
                                for (int m = 0; m < cat_ids.length; m++) {
                                    cat_ids[m] = catIds.getString(m);
                                    CategoryIds categoryId = new CategoryIds();
                                    categoryId.setId(cat_ids[m]);
                                    categoryIds.add(categoryId);
                                }
                            }
                            item.setCategoryIds(categoryIds);
                            item.setCategories(gson.toJson(categoryIds));
                            if (Integer.parseInt(entry.optString("episode", "0")) > 0) {
                                item.setTitle(entry.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                            } else {
                                item.setTitle(entry.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                            }
                            item.setCast(entry.getString("actors"));
                            item.setId(entry.getString("id"));
                            item.setDescription(entry.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                            item.setDirector(entry.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                            item.setTime(entry.getString("runTime"));
                            item.setYear(entry.getString("releaseYear"));
                            item.setTokens(entry.getString("tokens"));
                            item.setSub_time(entry.getString("subscriptionTime"));
                            item.setRating(entry.getString("rated"));
                            item.setRated(entry.getString("rating"));
                            item.setHasTrailer(entry.getString("hasTrailer"));
                            item.setLocked(entry.getString("locked"));
                            if (entry.has("season")) {
                                item.setSeason(entry.getString("season"));
                            }
                            if (entry.has("episode")) {
                                item.setEpisode(entry.getString("episode"));
                            }
                            if (entry.has("episodeTitle")) {
                                item.setEpisodetitle(entry.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                            }
                            if (entry.has("intro")) {
                                // Here the intro is stored as received, with its non-ASCII
                                // characters kept.
                                item.setIntro(entry.getString("intro"));
                            }
                            most_viewed_array.add(item);
                            dbHandler.setVodData(item, Global.getUser().getServerUsername(), "most_view");
                        }
                    }

                } else if (status == 30) {
                    createExitErrorDialog(getString(R.string.error_toomanyconnections));

                }
            } catch (JSONException e) {
            } catch (ConcurrentModificationException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String st) {
            moreLikeAdapter = new GridAdapter(activity, most_viewed_array,
                    DemoApplication.getInstance().getRatingId());
            moreLikeList.setAdapter(moreLikeAdapter);

            // Shows the "no VOD" message only when all six lists are empty at this moment. Rows
            // whose requests have not finished yet count as empty, and this method never hides the
            // message again.
            if (bannerArray.size() <= 0 && most_viewed_array.size() <= 0 && new_release_array.size() <= 0 && tvshowarray.size() <= 0 && recommend_array.size() <= 0 && genre_array.size() <= 0) {
                Text_vod_error.setVisibility(View.VISIBLE);
                Text_vod_error.setTextColor(Color.WHITE);
            }
            // Saves the current time in epoch seconds as the VOD update stamp that loadVod
            // compares against. The 15-minute cache window therefore starts when this row's
            // network load completes, even if other rows are still loading or have failed.
            dbHandler.insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000L),Global.getUser().getServerUsername(),"vod");
        }
    }

    /**
     * Loads the watch history off the main thread and derives the one-per-title list shown in the
     * watching row.
     */
    private class CurrentPlayingDbParser extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            watch_history_array = dbHandler.getCurrentWatching(Global.getUser().getServerUsername());
            // When the DB returns no rows, watching_titles_array is not rebuilt and keeps its earlier
            // contents. onPostExecute then hides the row based on watch_history_array.
            if (watch_history_array != null && watch_history_array.size() > 0) {
                Map<String, List<GridItems>> mapUnique = new HashMap<String, List<GridItems>>();
                watching_titles_array = new ArrayList<GridItems>();
                // Splits the watch history into watch_history_array (every row, kept for episode
                // lookup) and watching_titles_array (the first row seen for each title, in DB order).
                // Example: rows [A ep1, B, A ep2] give watching_titles_array [A ep1, B] and mapUnique {A:
                // 2 rows, B: 1 row}.
                for (GridItems items : watch_history_array) {
                    if (!mapUnique.containsKey(items.getTitle())) {
                        mapUnique.put(items.getTitle(), new ArrayList<GridItems>());
                        watching_titles_array.add(items);
                    }
                    mapUnique.get(items.getTitle()).add(items);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String st) {
            if (watch_history_array.size() <= 0) {
                cur_watchLayout.setVisibility(View.GONE);
                cur_playingList.setVisibility(View.GONE);
            } else {

                cur_watchLayout.setVisibility(View.VISIBLE);
                cur_playingList.setVisibility(View.VISIBLE);
                // The adapter is rebuilt on every refresh, so the row reflects the latest history
                // with the current rating limit.
                if (activity != null) {
                    cur_playingAdapter = new GridAdapter(activity, watching_titles_array
                            , DemoApplication.getInstance().getRatingId());
                    cur_playingList.setAdapter(cur_playingAdapter);
                    cur_playingAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Requests the genre categories and builds genreAdapter in the response listener on the main
     * thread. Each category keeps its name, id and images, sorted like the content items. An empty
     * categories array hides the genre row and its header. A JSON error midway leaves genre_array
     * partly refilled, and the previous adapter stays on the row.
     */
    public void genre(String url) {
        if (url != null) {
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int status = response.getInt("status");
                        if (status == 0) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray categories = data.getJSONArray("categories");
                            if (categories.length() > 0) {
                                // A fresh load calls genre() twice; each answer refills the list.
                                genre_array.clear();
                                for (int i = 0; i < categories.length(); i++) {
                                    JSONObject category = categories.getJSONObject(i);
                                    GridItems item = new GridItems();
                                    JSONArray images = category.getJSONArray("images");
                                    for (int j = 0; j < images.length(); j++) {
                                        JSONObject image = images.getJSONObject(j);
                                        String width = image.getString("width");
                                        String height = image.getString("height");
                                        if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                            item.setImage_url(image.getString("path"));
                                        } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                            item.setThumbnail(image.getString("path"));
                                        } else {
                                            item.setThumbnail2(image.getString("path"));

                                        }
                                    }
                                    item.setTitle(category.getString("name"));
                                    item.setId(category.getString("id"));
                                    genre_array.add(item);

                                }
                                // genreAdapter is built on genre_array itself, the list that the
                                // genre click handler indexes by position.
                                genreAdapter = new GenreAdapter(activity, genre_array);
                                genre_list.setAdapter(genreAdapter);
                                genreAdapter.notifyDataSetChanged();
                            } else {
                                genre_list.setVisibility(View.GONE);
                                relative_genre.setVisibility(View.GONE);
                            }
                        } else if (status == 30) {
                            createExitErrorDialog(getString(R.string.error_toomanyconnections));

                        }

                    } catch (JSONException e) {
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // Set Timeout to 30 seconds
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    3,
                    1.0f));

            DemoApplication.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Refetches every network-backed row after the cache has been cleared: banner, new releases,
     * most viewed, suggestions, genres and TV shows. The requests run in parallel, so the order in
     * which they finish is not fixed. The all-empty check in MostViewedJsonParsing sees only the
     * rows that have finished by then.
     */
    public void bindGridview() {
        setBannerItems();
        NewReleaseParsing(Apis.vodnewreleases + MobileActivity.param + "&page=1&pageSize=10&shows=1");
        MostViewParsing();
        SuggestedToYouParsing();
        genre(Apis.genre_url + MobileActivity.param);
        TvShowsParsing();
    }

    /**
     * Restarts the banner and registers one receiver for the refresh, rating and language actions
     * each time the fragment resumes, in place of the registrations of an earlier resume. It stays
     * registered while paused and is released with the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (viewpager != null) {
            viewpager.startAutoScroll();
        }
        // LocalBroadcastManager delivers to the receiver once for each matching registration. With
        // one action per filter below, each broadcast reaches it once.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                new IntentFilter(VodChannelList.mBroadCastRefreshAction));
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                new IntentFilter(VodChannelList.mBroadcastStringAction));
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                new IntentFilter("com.matrix.broadcast.changeLang"));

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the arguments means a view created again later, for example after Back from the
        // search screen, does not repeat the pageNum redirect or the genre jump in onViewCreated.
        setArguments(null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onResume. Broadcasts stop once the view is gone, which
        // matters because the receiver's handlers touch view fields.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Shows a one-button error dialog from any thread. Off the main thread it reposts itself only
     * while the activity exists and is not finishing; otherwise the message is dropped. The dialog
     * is kept in the static errorDialog and, being non-cancelable, closes only through its OK
     * button.
     */
    public void createErrorDialog(final CharSequence msg) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createErrorDialog(msg);
                    }
                });
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(getText(R.string.error_dialog_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dialog.cancel();
                        }
                    }
                });
        if (getActivity() != null && !getActivity().isFinishing()) {
            errorDialog = builder.create();
            if (errorDialog.getWindow() != null) {
                errorDialog.getWindow().setGravity(Gravity.CENTER);
            }
            errorDialog.show();
        }
    }

    /**
     * Works like createErrorDialog, but its OK button also finishes the host activity; the parsers
     * use it for status 30. It builds the dialog with getActivity() rather than the saved context.
     * The outer check means nothing is shown at all once the activity is gone or finishing.
     */
    public void createExitErrorDialog(final CharSequence msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createExitErrorDialog(msg);

                        }
                    });
                }
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(msg).setCancelable(false).setPositiveButton(getText(R.string.error_dialog_confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                dialog.cancel();
                                getActivity().finish();
                            }
                        }
                    });
            if (getActivity() != null && !getActivity().isFinishing()) {
                errorDialog = builder.create();
                if (errorDialog.getWindow() != null) {

                    errorDialog.getWindow().setGravity(Gravity.CENTER);
                }
                errorDialog.show();
            }
        }
    }

    /**
     * Reloads every row label and the empty-state message from resources, so they pick up whatever
     * locale the resources now resolve to.
     */
    public void changeLang(String language) {
        text_genre.setText(R.string.genre_text);
        Currently_watching_text.setText(R.string.currently_watching);
        Most_Viewed_text.setText(R.string.most_view);
        New_release_text.setText(R.string.new_release);
        Suggested_to_you_text.setText(R.string.suggest_to_you);
        text_tv_show.setText(R.string.tv_shows);
        Text_vod_error.setText(R.string.error_no_vod);
    }

    /**
     * tappedList is the tapped list. episodeSource is where other episodes of the same title are
     * looked for, and null means the item is opened on its own.
     */
    public void ListViewClickListener(int position, final ArrayList<GridItems> tappedList, final ArrayList<GridItems> episodeSource) {
        // Final locals capture the tapped item's details, so the PIN callbacks, which run later,
        // use the values from the moment of the tap.
        final String imageUrl = tappedList.get(position).getImage_url();
        final String title = tappedList.get(position).getTitle();
        final String description = tappedList.get(position).getDescription();
        final String year = tappedList.get(position).getYear();
        final String duration = tappedList.get(position).getTime();
        final String cast = tappedList.get(position).getCast();
        final String director = tappedList.get(position).getDirector();
        final String subTime = tappedList.get(position).getSub_time();
        final String token = tappedList.get(position).getTokens();
        final String id_vod = tappedList.get(position).getId();
        final String rating = tappedList.get(position).getRating();
        final String hasTrailer = tappedList.get(position).getHasTrailer();
        final String rated = tappedList.get(position).getRated();
        final String season = tappedList.get(position).getSeason();
        String episodeTitle = tappedList.get(position).getEpisodetitle();
        final String episode = tappedList.get(position).getEpisode();
        final String thumbnail = tappedList.get(position).getThumbnail();
        final String thumbnail2 = tappedList.get(position).getThumbnail2();
        final ArrayList<CategoryIds> category = tappedList.get(position).getCategoryIds();
        // Same rating test as the watching row: the prompt appears when parental control is on and
        // the limit is not above the item's level. Here too, a non-numeric level throws from
        // Integer.parseInt.
        if (DemoApplication.getInstance().isEnabled() && DemoApplication.getInstance().getRatingId()
                <= Integer.parseInt(dbHandler.getRatingLevel(tappedList.get(position).getRated()))) {
            parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm),
                    getText(R.string.parental_entercode_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText pinEntry = (EditText) parentalDialog.findViewById(R.id.enterPassword);
                            pCode = pinEntry.getText().toString();
                            showLoadingDialog();


                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean status = false;
                                    try {
                                        // A blocking check that takes the entered code, the user's
                                        // server credentials and the device identity. Any
                                        // exception counts as a failed check.
                                        status = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                    } catch (Exception e) {
                                    }
                                    // Nothing is left to show once the user has left the
                                    // screen (the fragment has no activity).
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    hideLoadingDialog();
                                    if (status) {
                                        // ShareData is created on the main thread through
                                        // runOnUiThread, after the worker has finished its check.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Map<String, List<GridItems>> mapUnique = new HashMap<String, List<GridItems>>();

                                                    if (episodeSource != null) {
                                                        for (GridItems item : episodeSource) {
                                                            if (!mapUnique.containsKey(item.getTitle())) {
                                                                mapUnique.put(item.getTitle(), new ArrayList<GridItems>());
                                                            }
                                                            mapUnique.get(item.getTitle()).add(item);
                                                        }
                                                    }

                                                    // Other episodes are looked up only in episodeSource.
                                                    // When the caller passes null, mapUnique stays empty
                                                    // and the single-item ShareData constructor is
                                                    // always used. An item without an episode number
                                                    // opens on its own as well.
                                                    if (mapUnique.get(title) != null && mapUnique.get(title).size() >= 1 && episode != null && Integer.parseInt(episode) > 0) {

                                                        ArrayList<GridItems> sameTitleItems = new ArrayList<GridItems>(mapUnique.get(title));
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
                                                            copy.setRated(item.getRated());
                                                            copy.setRating(item.getRating());
                                                            copy.setCast(item.getCast());
                                                            copy.setDirector(item.getDirector());
                                                            copy.setThumbnail(item.getThumbnail());
                                                            copy.setSub_time(item.getSub_time());
                                                            copy.setHasTrailer(item.getHasTrailer());
                                                            copy.setCategoryIds(item.getCategoryIds());
                                                            episodes.add(copy);
                                                        }
                                                        new ShareData(getActivity(), bundle, ft, imageUrl, title, description, year,
                                                                cast, director, duration, token, subTime, rating, id_vod,
                                                                hasTrailer, rated, pCode, episode, episodes, season, category, thumbnail, thumbnail2);

                                                    } else {
                                                        new ShareData(getActivity(), bundle, ft, imageUrl, title, description, year,
                                                                cast, director, duration, token, subTime, rating, id_vod,
                                                                hasTrailer, rated, pCode, episode, category, thumbnail, thumbnail2, season);
                                                    }
                                                } catch (ConcurrentModificationException e) {
                                                }
                                                pCode = "";
                                            }
                                        });
                                    } else {
                                        // pCode cannot be null here, because it was just set from
                                        // the EditText text, and toString never returns null.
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
                    });
            parentalDialog.show();
        } else {
            // No prompt: the item is grouped and opened right away on the calling thread, which
            // for the tap listeners is the main thread.
            try {
                final Map<String, List<GridItems>> mapUnique = new HashMap<String, List<GridItems>>();
                if (episodeSource != null) {
                    for (GridItems item : episodeSource) {
                        if (!mapUnique.containsKey(item.getTitle())) {
                            mapUnique.put(item.getTitle(), new ArrayList<GridItems>());
                        }
                        mapUnique.get(item.getTitle()).add(item);
                    }
                }
                // Example: episodeSource holds three entries titled "Show A" and the tapped item
                // has episode "4", so it opens with those three as its episode list. The same item
                // with episode "0" opens alone.
                if (mapUnique.get(title) != null && mapUnique.get(title).size() >= 1 && episode != null && Integer.parseInt(episode) > 0) {
                    ArrayList<GridItems> sameTitleItems = new ArrayList<GridItems>(mapUnique.get(title));


                    ArrayList<GridItems> episodes = new ArrayList<GridItems>();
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
                        copy.setCategoryIds(item.getCategoryIds());
                        episodes.add(copy);
                    }
                    new ShareData(getActivity(), bundle, ft, imageUrl, title, description, year,
                            cast, director, duration, token, subTime, rating, id_vod,
                            hasTrailer, rated, pCode, episode, episodes, season, category, thumbnail, thumbnail2);
                } else {

                    new ShareData(getActivity(), bundle, ft, imageUrl, title, description, year,
                            cast, director, duration, token, subTime, rating, id_vod,
                            hasTrailer, rated, pCode, episode, category, thumbnail, thumbnail2, season);
                }
            } catch (ConcurrentModificationException e) {
            }
        }

    }

    /**
     * Entry point for adapters that hold this fragment as CustomClickListener; it forwards the
     * arguments unchanged.
     */
    @Override
    public void Customclick(int position, final ArrayList<GridItems> tappedList, final ArrayList<GridItems> episodeSource) {
        ListViewClickListener(position, tappedList, episodeSource);
    }

    /**
     * Matches the intent's action against each known action in turn and runs the handler for that
     * action. A rating broadcast without a "rating" extra uses 999 as the limit, and one without
     * "parental" uses false.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(mBroadCastRefreshAction)) {
                currentWatch();
            }
            if (intent.getAction().equals(mBroadcastStringAction)) {
                int ratingId = intent.getIntExtra("rating", 999);
                boolean isParental = intent.getBooleanExtra("parental", false);
                updatedData(ratingId, isParental);
            }
            if (intent.getAction().equals("com.matrix.broadcast.changeLang")) {
                // The language extra is passed along, but the labels are re-read from resources
                // regardless of its value.
                String lang = intent.getStringExtra("lang");
                changeLang(lang);
            }
        }
    };

    /**
     * Required by CustomClickListener; it does nothing here.
     */
    @Override
    public void showDialog() {

    }


    /**
     * Parses a timestamp in seconds read from the database. null or text such as "abc" gives 0,
     * which loadVod treats as a cache older than 15 minutes.
     */
    public long convertToLong(String timestamp) {
        long timestampParsed = 0;

        if (timestamp != null) {
            try {

                timestampParsed = Long.parseLong(timestamp);
            } catch (NumberFormatException e) {

            }
        }

        return timestampParsed;
    }




}
