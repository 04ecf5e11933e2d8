package org.calribex.mobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.android.exoplayer2.demo.PlayerActivity;
import com.midatia.calribex.player.launcher.BundleSyncingService;
import com.midatia.calribex.player.launcher.InitializationActivity;

import java.io.File;
import java.util.Stack;

import org.calribex.Apis;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import epg.TvGiudeFragment;
import home.HomeFragment;
import home.LiveTvListFragment;
import iptv.ContentVerification;
import iptv.IptvFragment;
import iptv.onAdvertisementClick;
import messaging.DrawerListener;
import messaging.MessagingFragment;
import splash.SplashViewpagerFragment;
import vod.GridItems;
import vod.VodChannelList;

/**
 * The main screen. A drawer menu and a bottom bar switch between Live TV, VOD, the TV guide and
 * messages, and open parental control; it opens on the home page. Each section shown is pushed on
 * pageStack (Home is the empty stack), so Back returns through them after the fragments' own back
 * stack is empty. Fragments use the header views (title, search_box, button_header_back), the
 * container frame, and fragmentContainer for advertisement pages.
 *
 * It also shows the portal error dialogs the launcher broadcasts, the splash messages the sync
 * service sends, opens deep links (extras "FLAG" and "linkId" with Global.REDIRECTTYPE), and starts
 * TimerTaskService.
 */
public class MobileActivity extends AppCompatActivity implements onAdvertisementClick, DrawerListener {

    public static final String SHOWSPLASHMESSAGE = "org.calribex.mobile.SHOWSPLASHMESSAGE";
    public static final String SPLASHMESSAGE = "org.calribex.mobile.SPLASHMESSAGE";

    /**
     * Subscriber query appended to every portal address: "&subscriber=…&provider=…&password=…
     * &device=8&deviceid=…". Callers add "&network=" themselves.
     */
    public static String param;
    /** "wifi" or "3g", the network the device is on. */
    public static String NETWORK;
    /** Background colour of the web views; empty means R.color.app_bgcolor. */
    public static String backgroundColor = "";
    public static Context ctx;
    public static Stack<GuiPage> pageStack = new Stack<GuiPage>();

    private static final String SPLASH_TAG = "SplashViewpagerFragment";
    private static final String DEVICE_MODEL_EXOPLAYER = "ALCATEL ONE TOUCH 7040A";

    // The kinds of Global.REDIRECTTYPE the launcher sets for a deep link.
    private static final int REDIRECT_CHANNEL = 1;
    private static final int REDIRECT_PAGE = 2;
    private static final int REDIRECT_VOD_ITEM = 3;
    private static final int REDIRECT_VOD_CATEGORY = 4;

    private DrawerLayout mDrawerLayout;
    private ViewGroup mMainLayout;
    private AlertDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        updateNetwork();
        param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider()
                + "&password=" + Global.getUser().getServerPassword() + "&device=8&deviceid=" + Global.deviceId;

        setContentView(R.layout.activity_mobile);
        ParentalSettings.load(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mMainLayout = (ViewGroup) findViewById(R.id.webLayout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int status) {}

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The content slides along with the drawer.
                mMainLayout.setTranslationX(slideOffset * drawerView.getWidth());
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View drawerView) {}

            @Override
            public void onDrawerClosed(View drawerView) {}
        });

        registerReceiver(errorDialogReceiver, new IntentFilter(BundleSyncingService.ERROR_DIALOG));
        LocalBroadcastManager.getInstance(this).registerReceiver(splashMessageReceiver, new IntentFilter(SHOWSPLASHMESSAGE));

        startService(new Intent(this, TimerTaskService.class));

        if (savedInstanceState == null) {
            pageStack.clear();
            showPage(null);
            openDeepLink(getIntent());
        } else {
            resetMenuHighlight(pageStack.isEmpty() ? GuiPage.PAGE_TYPE_INVALID : pageStack.peek().type);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openDeepLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ctx = this;
        updateNetwork();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(errorDialogReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashMessageReceiver);
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (ctx == this) {
            ctx = null;
        }
        super.onDestroy();
    }

    private void updateNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                NETWORK = "wifi";
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                NETWORK = "3g";
        }
    }

    // Menu (android:onClick of the drawer items and the bottom bar)

    public void onClickIptvMenu(View view) {
        onClickIptvMenu();
    }

    public void onClickVodMenu(View view) {
        onClickVodMenu();
    }

    public void onClickGuideMenu(View view) {
        openPage(GuiPage.PAGE_ID_GUIDE, null);
    }

    public void onClickMessagesMenu(View view) {
        openPage(GuiPage.PAGE_ID_MESSAGING, null);
    }

    public void onClickParental(View view) {
        mDrawerLayout.closeDrawers();
    }

    /** Home's "All channels" link: the full channel grid over Home; its back button returns. */
    public void onClickLiveTvList(View view) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frame, LiveTvListFragment.newInstance());
        ft.addToBackStack(null);
        ft.commit();
    }

    public void onClickMenu(View view) {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    /** Switches to Live TV. */
    public void onClickIptvMenu() {
        openPage(GuiPage.PAGE_ID_IPTV, null);
    }

    /** Switches to VOD. */
    public void onClickVodMenu() {
        openPage(GuiPage.PAGE_ID_VOD, null);
    }

    @Override
    public void onMenuButtonClick() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    // Pages

    /**
     * Shows the section of pageId, with arguments for its fragment, and pushes it on pageStack. A
     * section already in the stack moves to the top.
     */
    private void openPage(int pageId, Bundle args) {
        mDrawerLayout.closeDrawers();
        for (int i = pageStack.size() - 1; i >= 0; i--) {
            if (pageStack.get(i).id == pageId) {
                pageStack.remove(i);
            }
        }
        GuiPage page = new GuiPage(pageId, null);
        pageStack.push(page);
        showPage(page, args);
    }

    private void showPage(GuiPage page) {
        showPage(page, null);
    }

    /**
     * Replaces the content with the fragment of page (Home for null), dropping the fragments the
     * previous section stacked.
     */
    private void showPage(GuiPage page, Bundle args) {
        Fragment fragment;
        int pageType = (page == null) ? GuiPage.PAGE_TYPE_INVALID : page.type;
        switch (pageType) {
            case GuiPage.PAGE_TYPE_IPTV:
                fragment = new IptvFragment();
                break;
            case GuiPage.PAGE_TYPE_VOD:
                fragment = new VodChannelList();
                break;
            case GuiPage.PAGE_TYPE_GUIDE:
                fragment = new TvGiudeFragment();
                break;
            case GuiPage.PAGE_TYPE_MESSAGING:
                fragment = new MessagingFragment();
                break;
            default:
                fragment = new HomeFragment();
        }
        if (args != null) {
            fragment.setArguments(args);
        }

        resetHeader();
        resetMenuHighlight(pageType);

        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.commit();
    }

    /**
     * Header as a section starts with it: title shown, search box and header button hidden, no
     * keyboard. Each fragment then sets what it uses.
     */
    private void resetHeader() {
        EditText searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.setText("");
        searchBox.setVisibility(View.GONE);
        findViewById(R.id.button_header_back).setVisibility(View.GONE);
        findViewById(R.id.title).setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        if (!pageStack.isEmpty()) {
            pageStack.pop();
            showPage(pageStack.isEmpty() ? null : pageStack.peek());
            return;
        }
        super.onBackPressed();
    }

    private void resetMenuHighlight(int activeMenuItem) {
        ViewGroup menuItemContainer;

        menuItemContainer = (ViewGroup) findViewById(R.id.iptvButton);
        setMenuItemHighlight(menuItemContainer, (activeMenuItem == GuiPage.PAGE_TYPE_IPTV?R.drawable.icon_television_selected:R.drawable.icon_television), (activeMenuItem == GuiPage.PAGE_TYPE_IPTV?R.color.menuItemSelected:R.color.menuItemUnselected), (ViewGroup)findViewById(R.id.drawer_item_television));

        menuItemContainer = (ViewGroup) findViewById(R.id.vodButton);
        setMenuItemHighlight(menuItemContainer, (activeMenuItem == GuiPage.PAGE_TYPE_VOD?R.drawable.icon_video_selected:R.drawable.icon_video), (activeMenuItem == GuiPage.PAGE_TYPE_VOD?R.color.menuItemSelected:R.color.menuItemUnselected), (ViewGroup)findViewById(R.id.drawer_item_video));

        menuItemContainer = (ViewGroup) findViewById(R.id.guideButton);
        setMenuItemHighlight(menuItemContainer, (activeMenuItem == GuiPage.PAGE_TYPE_GUIDE?R.drawable.icon_guide_selected:R.drawable.icon_guide), (activeMenuItem == GuiPage.PAGE_TYPE_GUIDE?R.color.menuItemSelected:R.color.menuItemUnselected), (ViewGroup)findViewById(R.id.drawer_item_guide));

        menuItemContainer = (ViewGroup) findViewById(R.id.messagesButton);
        setMenuItemHighlight(menuItemContainer, (activeMenuItem == GuiPage.PAGE_TYPE_MESSAGING?R.drawable.icon_mail_selected:R.drawable.icon_mail), (activeMenuItem == GuiPage.PAGE_TYPE_MESSAGING?R.color.menuItemSelected:R.color.menuItemUnselected), (ViewGroup)findViewById(R.id.drawer_item_messages));
    }

    private void setMenuItemHighlight(ViewGroup container, int iconResourceId, int labelColorResourceId, ViewGroup drawerItem) {
        ImageView icon;
        TextView label;

        icon = (ImageView) container.getChildAt(0);
        label = (TextView) container.getChildAt(1);

        icon.setImageResource(iconResourceId);
        label.setTextColor(getResources().getColor(labelColorResourceId));

        // drawer item
        icon = (ImageView) drawerItem.getChildAt(0);
        label = (TextView) drawerItem.getChildAt(1);
        icon.setImageResource(iconResourceId);
        label.setTextColor(getResources().getColor(labelColorResourceId));
    }

    // Playback

    /**
     * Plays url in the player (web pages and the JavaScript bridge); Global already holds what the
     * player shows.
     */
    public void loadVideoActivity(String url, Global.MediaPlayerType type) {
        Global.mediaPlayerType = type;
        Intent intent;
        if (Build.MODEL.equalsIgnoreCase(DEVICE_MODEL_EXOPLAYER)) {
            intent = new Intent(this, PlayerActivity.class);
            intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
        } else {
            intent = new Intent(this, MatrixMediaPlayer.class);
        }
        intent.putExtra("id", Global.mediaId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(android.net.Uri.parse(url));
        intent.setExtrasClassLoader(GridItems.class.getClassLoader());
        startActivity(intent);
    }

    // Deep links and advertisement redirects

    private void openDeepLink(Intent intent) {
        String linkId = intent.getStringExtra("linkId");
        if (Global.REDIRECTTYPE != 0 && linkId != null && !linkId.isEmpty()) {
            int type = Global.REDIRECTTYPE;
            // A link is opened once.
            Global.REDIRECTTYPE = 0;
            intent.removeExtra("linkId");
            openLink(type, linkId);
            return;
        }
        String path = intent.getStringExtra(InitializationActivity.FLAG);
        if (path != null && !path.isEmpty()) {
            intent.removeExtra(InitializationActivity.FLAG);
            openPath(path);
        }
    }

    /**
     * A link path names a section by its first part: iptv (tv, live), vod, guide (tvguide),
     * messages (messaging) or home.
     */
    private void openPath(String path) {
        String section = "";
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                section = part.toLowerCase(java.util.Locale.ENGLISH);
                break;
            }
        }
        if (section.equals("iptv") || section.equals("tv") || section.equals("live")) {
            openPage(GuiPage.PAGE_ID_IPTV, null);
        } else if (section.equals("vod")) {
            openPage(GuiPage.PAGE_ID_VOD, null);
        } else if (section.equals("guide") || section.equals("tvguide")) {
            openPage(GuiPage.PAGE_ID_GUIDE, null);
        } else if (section.equals("messages") || section.equals("messaging")) {
            openPage(GuiPage.PAGE_ID_MESSAGING, null);
        } else if (section.equals("home")) {
            pageStack.clear();
            showPage(null);
        }
    }

    /**
     * Opens a link of the given kind: 1 plays channel id, 2 opens page id (0 Live TV, 1 VOD,
     * 2 TV guide, 3 messages; other numbers are VOD pages: 9 suggested, 10 new, 11 most viewed,
     * 12 genres, 14 TV shows), 3 plays VOD content id, 4 opens VOD category id.
     */
    private void openLink(int type, String id) {
        try {
            switch (type) {
                case REDIRECT_CHANNEL:
                    playChannel(id);
                    break;
                case REDIRECT_PAGE: {
                    int pageNum = Integer.parseInt(id.trim());
                    if (pageNum >= GuiPage.PAGE_ID_IPTV && pageNum <= GuiPage.PAGE_ID_MESSAGING) {
                        openPage(pageNum, null);
                    } else {
                        Bundle args = new Bundle();
                        args.putInt("pageNum", pageNum);
                        openPage(GuiPage.PAGE_ID_VOD, args);
                    }
                    break;
                }
                case REDIRECT_VOD_ITEM:
                    playVodItem(id);
                    break;
                case REDIRECT_VOD_CATEGORY: {
                    Bundle args = new Bundle();
                    args.putBoolean("genre", true);
                    args.putInt("catId", Integer.parseInt(id.trim()));
                    openPage(GuiPage.PAGE_ID_VOD, args);
                    break;
                }
            }
        } catch (NumberFormatException e) {
            // Not a number: nothing to open.
        }
    }

    /**
     * Opens Live TV and plays the channel, with the PIN check of a locked channel; the player shows
     * the channel as stored with the channel list, or as the channels answer gives it when no list
     * is stored yet.
     */
    private void playChannel(final String channelId) {
        openPage(GuiPage.PAGE_ID_IPTV, null);
        GridItems channel = DatabaseHandler.getHelper(this).getChannelInfo(Global.getUser().getServerUsername(), channelId);
        if (channel.getTitle() != null) {
            playChannel(channelId, channel);
            return;
        }
        String url = Apis.iptvChannelsUrl + param + "&network=" + NETWORK;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                GridItems item = new GridItems();
                try {
                    JSONArray channels = new JSONObject(s).getJSONObject("data").getJSONArray("channels");
                    for (int i = 0; i < channels.length(); i++) {
                        JSONObject c = channels.getJSONObject(i);
                        if (c.getString("id").equals(channelId)) {
                            item.setTitle(c.getString("name"));
                            item.setDescription(c.optString("description"));
                            item.setChannelicon("https://" + Global.getHostname() + c.getString("icon"));
                            item.setWatermark("https://" + Global.getHostname() + c.getString("watermark"));
                        }
                    }
                } catch (JSONException e) {
                    // No channel list: the channel plays without its name.
                }
                if (!isFinishing()) {
                    playChannel(channelId, item);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    private void playChannel(String channelId, GridItems channel) {
        Global.hasData = true;
        Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
        Global.hasDataShow = false;
        Global.showTitle = channel.getTitle();
        Global.channelName = channel.getTitle();
        Global.showDescription = channel.getDescription();
        Global.LogoUrl = channel.getChannelicon();
        Global.hasDataLogo = Global.LogoUrl != null && !Global.LogoUrl.isEmpty();
        Global.waterMark = channel.getWatermark();
        new ContentVerification(this, false).checkParentalLock(channelId);
    }

    /**
     * Looks up the content's rating, then plays it through ContentVerification with the rating
     * lock in force.
     */
    private void playVodItem(final String contentId) {
        openPage(GuiPage.PAGE_ID_VOD, null);
        String url = Apis.vodcontentlist + param + "&contentID=" + contentId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject content = new JSONObject(s).getJSONObject("data").getJSONArray("contentList").getJSONObject(0);
                    if (!isFinishing()) {
                        new ContentVerification(MobileActivity.this, true).checkVodLocked(contentId, content.getString("rating"), null);
                    }
                } catch (JSONException e) {
                    // No such content.
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * A banner whose redirect names an api other than 0 opens inside the app: api is a link kind
     * as in openLink, and settings holds the linked "id".
     */
    @Override
    public void onClickAd(int api, JSONObject settings) {
        if (settings != null && settings.has("id")) {
            openLink(api, settings.optString("id"));
        }
    }

    // Portal error dialog

    private final BroadcastReceiver errorDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showErrorDialog(intent.getStringExtra("title"), intent.getStringExtra("message"), intent.getStringExtra("action"));
        }
    };

    /**
     * Shows a portal error and, on OK, does its action (a PortalApiActionOnError name): return to
     * login, clear the cache and exit, exit, or close this screen.
     */
    private void showErrorDialog(String title, String message, final String action) {
        if (isFinishing()) {
            return;
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.error_dialog_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if ("RETURN_TO_LOGIN".equals(action)) {
                            DemoApplication.getInstance().storeTokens("", "");
                            Intent login = new Intent(MobileActivity.this, InitializationActivity.class);
                            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(login);
                            finish();
                        } else if ("CLEAR_CACHE_EXIT_APP".equals(action)) {
                            DemoApplication.getInstance().storeTokens("", "");
                            clearCache();
                            finish();
                        } else if ("EXIT_APP".equals(action)) {
                            finish();
                        } else {
                            // DEFAULT_DO_NOTHING
                            CookieManager.getInstance().removeAllCookie();
                            finish();
                        }
                    }
                });
        errorDialog = builder.create();
        errorDialog.getWindow().setGravity(Gravity.CENTER);
        errorDialog.show();
    }

    private void clearCache() {
        CookieManager.getInstance().removeAllCookie();
        WebStorage.getInstance().deleteAllData();
        deleteDir(getCacheDir());
    }

    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
        }
        return dir != null && dir.delete();
    }

    // Splash messages

    private final BroadcastReceiver splashMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSplashMessages(intent.getStringExtra(SPLASHMESSAGE));
        }
    };

    /**
     * Takes the splash messages of the portal's answer and shows them as pages over the screen.
     */
    private void showSplashMessages(String body) {
        if (body == null || isFinishing()) {
            return;
        }
        DemoApplication.getInstance().setSplashMessage(body);
        if (DemoApplication.getInstance().getSplashMessage() == null || DemoApplication.getInstance().getSplashMessage().isEmpty()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(SPLASH_TAG) == null) {
            fm.beginTransaction().add(R.id.splash_container, new SplashViewpagerFragment(), SPLASH_TAG).commitAllowingStateLoss();
        }
    }
}
