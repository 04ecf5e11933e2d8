/*
 * Keeps a local SQLite cache of per-user media data: VOD playback positions, a currently-watching
 * list, VOD home rows, IPTV channels and banners, EPG shows, ads, rating levels, image refresh
 * intervals and update timestamps. Nearly every row carries a user_id, and every read filters on
 * it. Callers get the shared helper from getHelper, write through insert or update-else-insert
 * methods, and read back GridItems, ChannelItem or small value lists. Ads are kept only for
 * channels already stored in table_iptv_channels, so channels must be written before their ads.
 * deleteOlderData prunes EPG rows and then sends a local broadcast so listeners can refresh.
 */
package org.calribex.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import iptv.DatabaseListener;
import iptv.IptvImageRefreshTime;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vod.CategoryIds;
import vod.ChannelItem;
import vod.GridItems;
import vod.Times;

/**
 * SQLiteOpenHelper holding the whole schema. Many queries spell table and column names as string
 * literals instead of using these constants, so renaming a constant also means editing the SQL
 * strings and the CREATE statements in onCreate.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Shared helper created lazily by getHelper and kept for the life of the process.
     */
    private static DatabaseHandler instance;
    public static final String DB_NAME = "calribex";
    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade on the next open, and
     * onUpgrade drops every table, so all cached rows are lost, including playback positions.
     */
    public static final int DB_VERSION = 16;
    public static final String TABLE_NAME = "vod";
    public static final String KEY_ID = "_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_CONTENT_ID = "content_id";
    public static final String KEY_CONTENT_POSITION = "content_position";
    public static final String KEY_TOTAL_LENGTH = "total_length";
    public static final String TABLE_CURRENT_WATCHING = "table_currently_watching";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final String KEY_THUMBNAIL2 = "thumbnail2";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_YEAR = "year";
    public static final String KEY_CAST = "cast";
    public static final String KEY_DIRECTOR = "director";
    public static final String KEY_TIME = "time";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SUB_TIME = "sub_time";
    public static final String KEY_RATING = "rating";
    public static final String KEY_TRAILER = "trailer";
    public static final String KEY_RATED = "rated";
    public static final String KEY_EPISODE = "episode";
    public static final String KEY_EPISODE_TITLE = "episode_title";
    public static final String KEY_SEASON = "season";
    public static final String KEY_INTRO = "intro";
    public static final String KEY_CATEGORY_LIST = "categories";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_EPISODES_LIST = "episode_list";
    public static final String TABLE_VOD_HOME = "vod_home";
    public static final String KEY_LOCKED = "locked";
    public static final String TABLE_RATINGS = "table_rating";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_TYPE = "type";
    public static final String TABLE_SEARCH_DATA = "table_search_content";
    public static final String TABLE_SEARCH_KEYS = "table_search_keys";
    public static final String SEARCH_KEY ="search_key";
    public static final String TABLE_UPDATE_TIMESTAMP ="table_update_timestamp";
    public static final String TABLE_IPTV = "table_iptv_channels";
    private static final String KEY_CHANNEL_TITLE = "channel_title";
    private static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_CHANNEL_NUMBER = "channel_number";
    private static final String KEY_CHANNEL_ICON = "channel_icon";
    private static final String KEY_WATERMARK = "watermark";
    private static final String KEY_PARAMETER = "parameter";
    private static final String KEY_IPTV_PREVIEW = "iptv_preview";
    private static final String KEY_IPTV_BANNER = "iptv_banner";
    private static final String KEY_AD_ID = "ad_id";
    private static final String KEY_SHOW_ID = "show_id";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";
    public static final String TABLE_IPTV_BANNER = "table_iptv_banner";
    public static final String TABLE_IPTV_BANNER_REFRESH = "table_iptv_banner_preview_refresh";
    private static final String KEY_BANNER_REFRESH_TIME = "bannerRefresh";
    private static final String KEY_PREVIEW_REFRESH_TIME = "previewRefresh";
    public static final String TABLE_EPG = "table_epg";
    public static final String KEY_SHOWS_OBJECT = "shows_object";
    private static final String KEY_CUR_HOUR = "cur_hour";
    private static final String KEY_FROM_HOUR = "from_hour";
    private static final String KEY_TO_HOUR = "to_hour";
    private static final String TABLE_EPG_CACHE_HOURS = "epg_cache_hours";
    public static final String EPG_DATA_INSERTED_LISTENER = "org.calribex.epg_inserted_intent";
    /**
     * Action of the local broadcast that deleteOlderData sends after removing old EPG rows.
     */
    public static final String EPGDATADELETELISTENER = "org.calribex.epg_delete_intent";
    public static final String KEY_VALUE_ONE = "new_record";
    public static final String TABLE_PARENTAL = "parental_table";
    public static final String KEY_P_STATUS = "parental_status";
    private static final String TABLE_ADVERTISEMENT = "tbl_advertisement";
    private static final String KEY_IS_ADVERTISEMENT = "isAdvertisement";
    private static SQLiteDatabase db;
    public static int time;
    DatabaseListener.DataDeleteLisener listener;

    /**
     * Synchronized so two threads calling at once still create only one helper. Only the first
     * caller's context is used; later calls ignore their argument. The constructors are public, so
     * helpers built directly are separate from this shared one.
     */
    public static synchronized DatabaseHandler getHelper(Context context) {

        if (instance == null) {

            instance = new DatabaseHandler(context);

        }

        return instance;

    }

    /**
     * Stores a delete listener for this helper; the one-argument constructor leaves it null.
     */
    public DatabaseHandler(Context context, DatabaseListener.DataDeleteLisener listener) {
        super(context, DB_NAME, null, DB_VERSION);
        this.listener = listener;
    }

    public DatabaseHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file has no schema yet, and creates thirteen tables. Column
     * names here must match the keys the methods below read and write. table_iptv_banner lacks
     * channel_number, iptv_banner and iptv_preview, and table_epg has no channel_id column;
     * getChannelsWithShows joins channels to EPG rows through show_id instead.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE vod(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL, content_id TEXT NOT NULL, content_position TEXT NOT NULL, total_length TEXT NOT NULL)");
        db.execSQL("CREATE TABLE table_currently_watching(_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT, title TEXT, image TEXT,thumbnail TEXT, thumbnail2 TEXT, description TEXT, year TEXT, cast TEXT, director TEXT, time TEXT, token TEXT, sub_time TEXT, rating TEXT, trailer TEXT, rated TEXT, episode TEXT, episode_title TEXT, season TEXT, intro TEXT, categories TEXT, user_id TEXT )");
        db.execSQL("CREATE TABLE table_search_content(_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT, title TEXT, image TEXT, thumbnail TEXT, description TEXT, year TEXT, cast TEXT, director TEXT, time TEXT, token TEXT, sub_time TEXT, rating TEXT, trailer TEXT, rated TEXT, episode TEXT, episode_title TEXT, season TEXT, intro TEXT, categories TEXT, user_id TEXT, locked TEXT, search_key TEXT, timestamp TEXT)");
        db.execSQL("CREATE TABLE table_rating(_id INTEGER PRIMARY KEY AUTOINCREMENT, rating TEXT, level TEXT)");
        db.execSQL("CREATE TABLE table_search_keys(_id INTEGER PRIMARY KEY AUTOINCREMENT, search_key TEXT, user_id TEXT, timestamp TEXT)");
        db.execSQL("CREATE TABLE table_iptv_channels(_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id TEXT, title TEXT, channel_number INTEGER , description TEXT, image TEXT, thumbnail TEXT, channel_icon TEXT, iptv_banner TEXT, iptv_preview TEXT, watermark  TEXT, type TEXT, user_id TEXT)");
        db.execSQL("CREATE TABLE table_iptv_banner(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, channel_id TEXT, description TEXT, image TEXT, thumbnail TEXT, channel_icon TEXT, watermark  TEXT, type TEXT, user_id TEXT)");
        db.execSQL("CREATE TABLE table_update_timestamp(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, type TEXT, timestamp TEXT)");
        db.execSQL("CREATE TABLE vod_home(_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT, title TEXT, image TEXT,thumbnail TEXT, thumbnail2 TEXT, description TEXT, year TEXT, cast TEXT, director TEXT, time TEXT, token TEXT, sub_time TEXT, rating TEXT, trailer TEXT, rated TEXT, episode TEXT, episode_title TEXT, season TEXT, intro TEXT, categories TEXT, locked TEXT, type TEXT, user_id TEXT )");
        db.execSQL("CREATE TABLE epg_cache_hours(_id INTEGER PRIMARY KEY AUTOINCREMENT, cur_hour LONG, from_hour LONG, to_hour LONG, user_id TEXT)");
        db.execSQL("CREATE TABLE table_epg(_id INTEGER PRIMARY KEY AUTOINCREMENT , show_id INTEGER, title TEXT, description TEXT, shows_object TEXT, start_time LONG, end_time LONG, image TEXT, thumbnail TEXT, user_id TEXT)");
        db.execSQL("CREATE TABLE tbl_advertisement(_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id INTEGER , channel_id INTEGER, image TEXT, thumbnail TEXT, isAdvertisement INTEGER, start_time INTEGER, parameter TEXT, user_id TEXT)");
        db.execSQL("CREATE TABLE table_iptv_banner_preview_refresh(_id INTEGER PRIMARY KEY AUTOINCREMENT, bannerRefresh INTEGER, previewRefresh INTEGER, user_id TEXT )");
    }

    /**
     * Drops the same thirteen tables and rebuilds them through onCreate. Nothing is migrated, so
     * every version step starts from empty tables.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS vod");
        db.execSQL("DROP TABLE IF EXISTS table_currently_watching");
        db.execSQL("DROP TABLE IF EXISTS table_search_content");
        db.execSQL("DROP TABLE IF EXISTS table_rating");
        db.execSQL("DROP TABLE IF EXISTS table_search_keys");
        db.execSQL("DROP TABLE IF EXISTS table_iptv_channels");
        db.execSQL("DROP TABLE IF EXISTS table_iptv_banner");
        db.execSQL("DROP TABLE IF EXISTS table_update_timestamp");
        db.execSQL("DROP TABLE IF EXISTS vod_home");
        db.execSQL("DROP TABLE IF EXISTS epg_cache_hours");
        db.execSQL("DROP TABLE IF EXISTS table_epg");
        db.execSQL("DROP TABLE IF EXISTS tbl_advertisement");
        db.execSQL("DROP TABLE IF EXISTS table_iptv_banner_preview_refresh");
        onCreate(db);
    }

    /**
     * Always adds a new row and never updates an existing one. Repeated calls for one user pile up
     * rows, and getRefreshTimes returns all of them.
     */
    public void insertBannerRefreshTime(int bannerRefresh, int previewRefresh, String userId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        db.beginTransaction();
        try {
            cv.put(KEY_BANNER_REFRESH_TIME, bannerRefresh);
            cv.put(KEY_PREVIEW_REFRESH_TIME, previewRefresh);
            cv.put(KEY_USER_ID, userId);
            db.insert(TABLE_IPTV_BANNER_REFRESH, null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns one IptvImageRefreshTime per stored row for the user, in cursor order, or an empty
     * list when the user has none. The cursor is closed in finally even if a column read throws.
     */
    public List<IptvImageRefreshTime> getRefreshTimes(String userId) {
        List<IptvImageRefreshTime> items = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM table_iptv_banner_preview_refresh WHERE user_id = ? ", new String[]{userId});
        try {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    items.add(new IptvImageRefreshTime(c.getInt(c.getColumnIndex(KEY_BANNER_REFRESH_TIME)), c.getInt(c.getColumnIndex(KEY_PREVIEW_REFRESH_TIME))));
                }
            }
            return items;
        } finally {
            c.close();
        }
    }

    /**
     * Stores one ad row for the channel item. The insert is guarded by a count of matching channel
     * rows, and the transaction is marked successful whether or not anything was written.
     */
    public void insertAds(GridItems item, String userId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        db.beginTransaction();
        try {
            cv.put(KEY_AD_ID, item.getId());
            cv.put(KEY_CHANNEL_ID, item.getIptvID());
            cv.put(KEY_IMAGE, item.getImage_url());
            cv.put(KEY_PARAMETER, item.getParameter());
            cv.put(KEY_IS_ADVERTISEMENT, item.isAdvertisement());
            cv.put(KEY_THUMBNAIL, item.getThumbnail());
            cv.put(KEY_START_TIME, item.getTime());
            cv.put(KEY_USER_ID, userId);
            // The count must be exactly 1. With no stored channel for this user and id, the ad is
            // dropped. If the channel was inserted twice (count 2), the ad is also dropped.
            if (checkIptvId(userId, String.valueOf(item.getIptvID())) == 1) {
                db.insert(TABLE_ADVERTISEMENT, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps each ad row back to a GridItems. ad_id is read as an int and turned back into a string
     * for setId, and start_time is not read back. The finally block closes the database handle,
     * not the cursor, so the next getWritableDatabase call opens the database again.
     */
    public List<GridItems> getAds(String userId) {
        List<GridItems> items = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM tbl_advertisement WHERE user_id = ? ", new String[]{userId});
        try {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    GridItems item = new GridItems();
                    item.setIptvID(c.getInt(c.getColumnIndex(KEY_CHANNEL_ID)));
                    item.setId(String.valueOf(c.getInt(c.getColumnIndex(KEY_AD_ID))));
                    item.setImage_url(c.getString(c.getColumnIndex(KEY_IMAGE)));
                    item.setThumbnail(c.getString(c.getColumnIndex(KEY_THUMBNAIL)));
                    item.setAdvertisement(c.getInt(c.getColumnIndex(KEY_IS_ADVERTISEMENT)));
                    item.setParameter(c.getString(c.getColumnIndex(KEY_PARAMETER)));
                    items.add(item);
                }
            }
            return items;
        } finally {
            db.close();
        }
    }

    /**
     * Writes one channel into table_iptv_channels or table_iptv_banner, keyed by channel id plus
     * user. The type value lets delete(userId, table, type) later clear one group of channels.
     */
    public void insertIptvChannels(GridItems item, String table, String userId, String type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        db.beginTransaction();
        try {
            cv.put(KEY_CHANNEL_ID, item.getId());
            cv.put(KEY_TITLE, item.getTitle());
            // Only table_iptv_channels has the channel_number, iptv_banner and iptv_preview
            // columns, so those values are written for that table alone.
            if (table.equals(TABLE_IPTV)) {
                cv.put(KEY_CHANNEL_NUMBER, item.getChannelNumber());
            }
            cv.put(KEY_THUMBNAIL, item.getThumbnail());
            cv.put(KEY_CHANNEL_ICON, item.getChannelicon());
            cv.put(KEY_WATERMARK, item.getWatermark());
            if (table.equals(TABLE_IPTV)) {
                cv.put(KEY_IPTV_BANNER, item.getBanner());
                cv.put(KEY_IPTV_PREVIEW, item.getPreview());
            }
            cv.put(KEY_USER_ID, userId);
            cv.put(KEY_TYPE, type);
            // update returns the number of rows changed. Zero means no row exists for this channel
            // and user, so one is inserted. If duplicates already exist, all of them are
            // overwritten and none is added.
            if (db.update(table, cv, "channel_id = ? AND user_id=?", new String[]{item.getId(), userId}) == 0) {
                db.insert(table, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns how many table_iptv_channels rows match the user and channel id. insertAds uses this
     * as its guard and compares it with 1.
     */
    private int checkIptvId(String userId, String channelId) {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery("SELECT * FROM table_iptv_channels WHERE user_id= ? AND channel_id= ?", new String[]{userId, channelId}).getCount();
    }

    /**
     * Fills watermark, title, icon and description from the matching channel rows. Each row
     * overwrites the item, so the last matching row wins. With no match, or when a read throws
     * (the exception is swallowed), a new GridItems with whatever was set so far is returned,
     * never null.
     */
    public GridItems getChannelInfo(String userId, String channelId) {
        GridItems item = new GridItems();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM table_iptv_channels WHERE user_id= ? AND channel_id= ?", new String[]{userId, channelId});
        try {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    item.setWatermark(c.getString(c.getColumnIndex(KEY_WATERMARK)));
                    item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    item.setChannelicon(c.getString(c.getColumnIndex(KEY_CHANNEL_ICON)));
                    item.setDescription(c.getString(c.getColumnIndex("description")));
                }
            }
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Plain inserts with no update check and no transaction. Calling it twice with the same list
     * stores every channel twice. Every row writes channel_number, iptv_banner and iptv_preview,
     * which only table_iptv_channels has. SQLiteDatabase.insert catches SQL errors and returns -1,
     * so rows for a table without those columns are not stored. The database is closed when the
     * loop ends.
     */
    public void insertIptvChannelsList(ArrayList<GridItems> iptvItems, String table, String userId, String type) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = 0; i < iptvItems.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(KEY_CHANNEL_ID, iptvItems.get(i).getId());
                cv.put(KEY_TITLE, iptvItems.get(i).getTitle());
                cv.put(KEY_CHANNEL_NUMBER, iptvItems.get(i).getChannelNumber());
                cv.put(KEY_THUMBNAIL, iptvItems.get(i).getThumbnail());
                cv.put(KEY_CHANNEL_ICON, iptvItems.get(i).getChannelicon());
                cv.put(KEY_WATERMARK, iptvItems.get(i).getWatermark());
                cv.put(KEY_IPTV_BANNER, iptvItems.get(i).getBanner());
                cv.put(KEY_IPTV_PREVIEW, iptvItems.get(i).getPreview());
                cv.put(KEY_USER_ID, userId);
                cv.put(KEY_TYPE, type);
                db.insert(table, null, cv);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Update-else-insert keyed on show id, user and start time, so one show id at two start times
     * gives two rows. For example, show 42 at 1000 is inserted, 42 at 1000 again updates that row,
     * and 42 at 2000 adds a new row. Both times go through Long.parseLong, so a null or
     * non-numeric value throws NumberFormatException before anything is written. Null thumbnail or
     * image is stored as "".
     */
    public void insertEpgData(GridItems item, String table, String userId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_SHOW_ID, item.getId());
        cv.put(KEY_TITLE, item.getTitle());
        cv.put("description", item.getDescription());
        cv.put(KEY_THUMBNAIL, item.getThumbnail() != null ? item.getThumbnail() : "");
        cv.put(KEY_IMAGE, item.getImage_url() != null ? item.getImage_url() : "");
        cv.put(KEY_USER_ID, userId);
        cv.put(KEY_START_TIME, Long.parseLong(item.getTime()));
        cv.put(KEY_END_TIME, Long.parseLong(item.getEndTime()));
        // start_time is declared LONG, which gives it numeric affinity in SQLite, so the bound
        // text time such as "1000" compares equal to the stored number 1000.
        if (db.update(table, cv, "show_id = ? AND user_id=? AND start_time=?", new String[]{item.getId(), userId, item.getTime()}) == 0) {
            db.insert(table, null, cv);
        }
    }

    /**
     * Builds one GridItems per row of the named table for the user. The table name is concatenated
     * into the SQL, so it must be one of this class's table constants. There is no ORDER BY, so
     * the row order is whatever SQLite returns. channel_number is read with getInt, so a NULL
     * becomes 0.
     */
    public ArrayList<GridItems> getIptvChannels(String userId, String table) {
        ArrayList<GridItems> items = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE user_id= ? ", new String[]{userId});
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                GridItems item = new GridItems();
                item.setId(c.getString(c.getColumnIndex(KEY_CHANNEL_ID)));
                item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                item.setDescription(c.getString(c.getColumnIndex("description")));
                item.setThumbnail(c.getString(c.getColumnIndex(KEY_THUMBNAIL)));
                item.setPreview(c.getString(c.getColumnIndex(KEY_IPTV_PREVIEW)));
                item.setBanner(c.getString(c.getColumnIndex(KEY_IPTV_BANNER)));
                item.setChannelicon(c.getString(c.getColumnIndex(KEY_CHANNEL_ICON)));
                item.setWatermark(c.getString(c.getColumnIndex(KEY_WATERMARK)));
                item.setChannelNumber(c.getInt(c.getColumnIndex(KEY_CHANNEL_NUMBER)));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Reading through moveToNext followed by do/while handles the first row inside the loop. An
     * empty result returns an empty list. Null thumbnail and image come back as "".
     */
    public ArrayList<GridItems> getEpgData(String userId, String table, long time) {
        ArrayList<GridItems> items = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Selects shows on air at time. The start must be below time-1 and the end above time.
        // For time=1000 that means start<999 and end>1000, so a show starting at 999 or 1000 is
        // not returned. The table name is concatenated into the SQL, so it must be one of this
        // class's table constants.
        Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE user_id= ?  AND start_time<" + (time - 1) + " AND end_time>" + time, new String[]{userId});
        if (c.moveToNext()) {
            do {
                GridItems item = new GridItems();
                item.setId(c.getString(c.getColumnIndex(KEY_SHOW_ID)));
                item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                item.setDescription(c.getString(c.getColumnIndex("description")));
                item.setThumbnail(c.getString(c.getColumnIndex(KEY_THUMBNAIL)) != null ? c.getString(c.getColumnIndex(KEY_THUMBNAIL)) : "");
                item.setImage_url(c.getString(c.getColumnIndex(KEY_IMAGE)) != null ? c.getString(c.getColumnIndex(KEY_IMAGE)) : "");
                items.add(item);
            } while (c.moveToNext());
        }
        return items;
    }

    /**
     * Returns every stored channel of the user, ordered by channel number, each with the EPG rows
     * that overlap the window. A show is included when it covers the whole window, starts strictly
     * inside it, or ends strictly inside it. For startTime 1000 and endTime 2000, that is
     * start<1001 and end>1999, or a start or end between 1001 and 1999. The join matches
     * channel_id to show_id, so EPG rows must be stored with the channel's id in show_id. A
     * channel with no such show still yields one row with NULL EPG columns.
     */
    public ArrayList<ChannelItem> getChannelsWithShows(String userId, long startTime, long endTime) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM ( SELECT channel_id, title AS channel_title, channel_number, channel_icon,iptv_preview,iptv_banner,user_id FROM table_iptv_channels ) LEFT JOIN ( SELECT show_id, title, description, start_time, end_time, thumbnail, image FROM table_epg WHERE start_time<" + (startTime + 1) + " AND end_time>" + (endTime - 1) + " OR start_time BETWEEN " + (startTime + 1) + " AND " + (endTime - 1) + " OR end_time BETWEEN " + (startTime + 1) + " AND " + (endTime - 1) + ") ON channel_id = show_id WHERE user_id = ? ORDER BY channel_number", new String[]{userId});
        ArrayList<ChannelItem> epgItems = new ArrayList<>();
        ArrayList<GridItems> itemList = new ArrayList<>();
        try {
            // Rows come ordered by channel number; consecutive rows of one channel form one ChannelItem.
            int groupChannelNumber = Integer.MIN_VALUE;
            while (cursor.moveToNext()) {
                GridItems epgItem = new GridItems();
                epgItem.setId(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_ID)));
                // Channel titles are aliased to channel_title in the subquery, so title here is
                // the EPG show title, and it is "" for a channel with no matching show.
                epgItem.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)) != null ? cursor.getString(cursor.getColumnIndex(KEY_TITLE)) : "");
                epgItem.setDescription(cursor.getString(cursor.getColumnIndex("description")) != null ? cursor.getString(cursor.getColumnIndex("description")) : "");
                epgItem.setThumbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)) != null ? cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)) : "");
                epgItem.setImage_url(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)) != null ? cursor.getString(cursor.getColumnIndex(KEY_IMAGE)) : "");
                if (cursor.getString(cursor.getColumnIndex(KEY_IPTV_BANNER)) != null) {
                    epgItem.setBanner(cursor.getString(cursor.getColumnIndex(KEY_IPTV_BANNER)));
                }
                if (cursor.getString(cursor.getColumnIndex(KEY_IPTV_PREVIEW)) != null) {
                    epgItem.setPreview(cursor.getString(cursor.getColumnIndex(KEY_IPTV_PREVIEW)));
                }
                // getLong returns 0 for a NULL column, so a channel row without a show gets the
                // start time "0", and its end time below also becomes "0".
                epgItem.setTime(String.valueOf(cursor.getLong(cursor.getColumnIndex(KEY_START_TIME))) != null ? String.valueOf(cursor.getLong(cursor.getColumnIndex(KEY_START_TIME))) : "");
                epgItem.setChannelicon(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_ICON)) != null ? cursor.getString(cursor.getColumnIndex(KEY_CHANNEL_ICON)) : "");
                epgItem.setChannelNumber(cursor.getInt(cursor.getColumnIndex(KEY_CHANNEL_NUMBER)));
                epgItem.setEndTime(String.valueOf(cursor.getLong(cursor.getColumnIndex(KEY_END_TIME))) != null ? String.valueOf(cursor.getLong(cursor.getColumnIndex(KEY_END_TIME))) : "");
                // A change in channel number first flushes the collected rows as one ChannelItem,
                // whose id, icon and number come from the group's first row. For numbers 1, 1, 2
                // this gives a ChannelItem for channel 1 with two entries, then starts a new group
                // for 2. Two channels sharing a number end up merged into one group.
                if (groupChannelNumber != epgItem.getChannelNumber()) {
                    if (groupChannelNumber != Integer.MIN_VALUE) {
                        epgItems.add(new ChannelItem(itemList.get(0).getId(), itemList.get(0).getChannelicon(), itemList.get(0).getChannelNumber(), itemList));
                        itemList = new ArrayList<>();
                    }
                    itemList.add(epgItem);
                    groupChannelNumber = epgItem.getChannelNumber();
                } else {
                    itemList.add(epgItem);
                }
            }
            // Flushes the last group after the loop. When the query returns no rows,
            // itemList.get(0) throws IndexOutOfBoundsException, which the catch below logs, and an
            // empty list is returned.
            epgItems.add(new ChannelItem(itemList.get(0).getId(), itemList.get(0).getChannelicon(), itemList.get(0).getChannelNumber(), itemList));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return epgItems;
    }

    /**
     * Returns the icon of the last matching row, "" when no row matches, or null when the stored
     * icon is NULL. The table name is concatenated into the SQL, so it must be a table constant
     * that has channel_icon.
     */
    public String getChannelThumb(String userId, String table, String channelId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT channel_icon FROM " + table + " WHERE user_id= ? AND channel_id= ?", new String[]{userId, channelId});
        String channelImage = "";
        try {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    channelImage = c.getString(c.getColumnIndex(KEY_CHANNEL_ICON));
                }
            }
            return channelImage;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns 0 both when no row matches and when the stored number is NULL. If several rows
     * match, the last one read wins.
     */
    public int getChannelNumber(String userId, String table, String channelId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT channel_number FROM " + table + " WHERE user_id= ? AND channel_id= ?", new String[]{userId, channelId});
        int channelNumber = 0;
        try {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    channelNumber = c.getInt(c.getColumnIndex(KEY_CHANNEL_NUMBER));
                }
            }
            return channelNumber;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Always inserts a row. getUpdateTimeStamp reads only the first row the query returns, so
     * callers clear the user's old rows with delete(userId, TABLE_UPDATE_TIMESTAMP, type) to keep
     * a single current value.
     */
    public void insertUpdateTimestamp(String timeStamp, String userId, String type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_TIMESTAMP, timeStamp);
        cv.put(KEY_USER_ID, userId);
        cv.put(KEY_TYPE, type);
        db.insert(TABLE_UPDATE_TIMESTAMP, null, cv);
    }

    /**
     * Removes the user's rows of one type. Only tables with both user_id and type columns work
     * here: table_iptv_channels, table_iptv_banner, table_update_timestamp and vod_home.
     */
    public void delete(String userId, String table, String type) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, "user_id=? AND type=?", new String[]{userId, type});
    }

    /**
     * Deletes the user's ads whose start_time is strictly below timeCode. For timeCode 5000, an ad
     * at 4999 goes and one at 5000 stays. The number is concatenated into the clause, and the
     * database is closed afterwards.
     */
    public void deleteAdvertisement(String userId, long timeCode) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TABLE_ADVERTISEMENT, "user_id=? AND start_time<" + timeCode, new String[]{userId});
        } finally {
            db.close();
        }
    }

    /**
     * Returns the timestamp text of the first matching row, or null when the user has none for
     * this type.
     */
    public String getUpdateTimeStamp(String userId, String type) {
        SQLiteDatabase db = getReadableDatabase();
        String timeStamp = null;
        Cursor c = db.rawQuery("SELECT timestamp FROM table_update_timestamp WHERE user_id= ? AND type=?", new String[]{userId, type});
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                timeStamp = c.getString(c.getColumnIndex("timestamp"));
            }
            return timeStamp;
        } finally {
            c.close();
        }
    }

    /**
     * Plain insert with no duplicate check. getRatingLevel reads only the first row for a rating.
     */
    public void insertRatings(String rating, String ratingLevel) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_RATING, rating);
        cv.put(KEY_LEVEL, ratingLevel);
        db.insert(TABLE_RATINGS, null, cv);
    }

    /**
     * Falls back to the literal "111" when the rating has no stored level.
     */
    public String getRatingLevel(String rating) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT level FROM table_rating WHERE rating= ?", new String[]{rating});
        String ratingLevel = "111";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ratingLevel = cursor.getString(cursor.getColumnIndex(KEY_LEVEL));
        }
        return ratingLevel;
    }

    /**
     * COUNT(*) always returns exactly one row, so moveToFirst succeeds and an empty table gives 0.
     */
    public int getRatingCount() {
        String countQuery = "SELECT COUNT(*) FROM table_rating";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    /**
     * Saves a playback position and total length for one content item and user. It updates the
     * existing row, or inserts when update changed nothing. Both values are stored as text and
     * returned as text.
     */
    public void updateIfExistsElseInsert(String userId, String id, String position, String duration) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_CONTENT_ID, id);
        cv.put(KEY_CONTENT_POSITION, position);
        cv.put(KEY_TOTAL_LENGTH, duration);
        cv.put(KEY_USER_ID, userId);
        if (db.update("vod", cv, "content_id = ? AND user_id=?", new String[]{id, userId}) == 0) {
            cv.put(KEY_CONTENT_ID, id);
            cv.put(KEY_CONTENT_POSITION, position);
            cv.put(KEY_TOTAL_LENGTH, duration);
            cv.put(KEY_USER_ID, userId);
            db.insert("vod", null, cv);
        }
    }

    /**
     * Returns the stored position text, or "0" when this content has no saved position for the
     * user.
     */
    public String getLastPosition(String id, String userId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT content_position FROM vod WHERE content_id= ? AND user_id= ?", new String[]{id, userId});
        String position = "0";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            position = cursor.getString(cursor.getColumnIndex(KEY_CONTENT_POSITION));
        }
        return position;
    }

    /**
     * Returns the stored length text, or "0" when no row matches.
     */
    public String getTotalLength(String id, String userId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT total_length FROM vod WHERE content_id= ? AND user_id= ?", new String[]{id, userId});
        String totalLength = "0";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            totalLength = cursor.getString(cursor.getColumnIndex(KEY_TOTAL_LENGTH));
        }
        cursor.close();
        return totalLength;
    }

    /**
     * thumbnail2 is the last argument, after userId, not next to thumbnail.
     */
    public void currentWatchingInsertUpdate(String title, String image, String thumbnail, String id, String description, String director, String cast, String year, String time, String token, String subTime, String rating, String trailer, String rated, String episode, String episodeTitle, String season, String intro, String categories, String userId, String thumbnail2) {
        // Update-else-insert on content id plus user.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_TITLE, title);
        cv.put(KEY_IMAGE, image);
        cv.put(KEY_THUMBNAIL, thumbnail);
        cv.put(KEY_THUMBNAIL2, thumbnail2);
        cv.put(KEY_CONTENT_ID, id);
        cv.put("description", description);
        cv.put(KEY_DIRECTOR, director);
        cv.put(KEY_CAST, cast);
        cv.put(KEY_YEAR, year);
        cv.put(KEY_TIME, time);
        cv.put(KEY_TOKEN, token);
        cv.put(KEY_SUB_TIME, subTime);
        cv.put(KEY_RATING, rating);
        cv.put(KEY_TRAILER, trailer);
        cv.put(KEY_RATED, rated);
        cv.put(KEY_EPISODE, episode);
        cv.put(KEY_EPISODE_TITLE, episodeTitle);
        cv.put(KEY_SEASON, season);
        cv.put(KEY_INTRO, intro);
        cv.put(KEY_CATEGORY_LIST, categories);
        cv.put(KEY_USER_ID, userId);
        // An update keeps the row's _id. getCurrentWatching orders by _id descending, so
        // re-watching an existing title does not move it to the front. If A is saved (_id 1) and
        // then B (_id 2), the list is B, A, and saving A again leaves it B, A.
        if (db.update(TABLE_CURRENT_WATCHING, cv, "content_id = ? AND user_id=?", new String[]{id, userId}) == 0) {
            db.insert(TABLE_CURRENT_WATCHING, null, cv);
        }
    }

    /**
     * Lists the user's currently-watching rows, newest insert first. categories holds JSON that is
     * parsed into a list of CategoryIds. Gson returns null for a null string, so a row without
     * categories gets null category ids.
     */
    public ArrayList<GridItems> getCurrentWatching(String userId) {
        ArrayList<GridItems> items = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM table_currently_watching WHERE user_id= ?  ORDER BY _id DESC", new String[]{userId});
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                GridItems item = new GridItems();
                item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                item.setId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
                item.setCast(c.getString(c.getColumnIndex(KEY_CAST)));
                String categories = c.getString(c.getColumnIndex(KEY_CATEGORY_LIST));
                // The anonymous TypeToken subclass keeps the generic element type so Gson builds
                // CategoryIds objects rather than maps.
                Type type = new TypeToken<ArrayList<CategoryIds>>() {
                }.getType();
                item.setCategoryIds(new Gson().fromJson(categories, type));
                item.setThumbnail(c.getString(c.getColumnIndex(KEY_THUMBNAIL)));
                // thumbnail2 is set only when the column is not NULL, so older rows without it
                // leave the item's own default.
                if (!c.isNull(c.getColumnIndex(KEY_THUMBNAIL2))) {
                    item.setThumbnail2(c.getString(c.getColumnIndex(KEY_THUMBNAIL2)));
                }
                item.setDescription(c.getString(c.getColumnIndex("description")));
                item.setDirector(c.getString(c.getColumnIndex(KEY_DIRECTOR)));
                item.setEpisode(c.getString(c.getColumnIndex(KEY_EPISODE)));
                item.setEpisodetitle(c.getString(c.getColumnIndex(KEY_EPISODE_TITLE)));
                item.setHasTrailer(c.getString(c.getColumnIndex(KEY_TRAILER)));
                item.setImage_url(c.getString(c.getColumnIndex(KEY_IMAGE)));
                item.setRated(c.getString(c.getColumnIndex(KEY_RATED)));
                item.setRating(c.getString(c.getColumnIndex(KEY_RATING)));
                item.setSeason(c.getString(c.getColumnIndex(KEY_SEASON)));
                item.setSub_time(c.getString(c.getColumnIndex(KEY_SUB_TIME)));
                item.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
                item.setTokens(c.getString(c.getColumnIndex(KEY_TOKEN)));
                item.setYear(c.getString(c.getColumnIndex(KEY_YEAR)));
                item.setIntro(c.getString(c.getColumnIndex(KEY_INTRO)));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Always inserts a new vod_home row. Calling it again for the same item adds a duplicate.
     * delete(userId, TABLE_VOD_HOME, type) clears one type's rows. The categories string is stored
     * as is and later parsed as JSON by getVodData and getVodChannelInfo.
     */
    public void setVodData(GridItems item, String userId, String type) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put(KEY_TITLE, item.getTitle());
        cv.put(KEY_IMAGE, item.getImage_url());
        cv.put(KEY_THUMBNAIL, item.getThumbnail());
        cv.put(KEY_THUMBNAIL2, item.getThumbnail2());
        cv.put(KEY_CONTENT_ID, item.getId());
        cv.put("description", item.getDescription());
        cv.put(KEY_DIRECTOR, item.getDirector());
        cv.put(KEY_CAST, item.getCast());
        cv.put(KEY_YEAR, item.getYear());
        cv.put(KEY_TIME, item.getTime());
        cv.put(KEY_TOKEN, item.getTokens());
        cv.put(KEY_SUB_TIME, item.getSub_time());
        cv.put(KEY_RATING, item.getRating());
        cv.put(KEY_TRAILER, item.getHasTrailer());
        cv.put(KEY_RATED, item.getRated());
        cv.put(KEY_EPISODE, item.getEpisode());
        cv.put(KEY_EPISODE_TITLE, item.getEpisodetitle());
        cv.put(KEY_SEASON, item.getSeason());
        cv.put(KEY_INTRO, item.getIntro());
        cv.put(KEY_CATEGORY_LIST, item.getCategories());
        cv.put(KEY_USER_ID, userId);
        cv.put(KEY_LOCKED, item.getLocked());
        cv.put(KEY_TYPE, type);
        db.insert(TABLE_VOD_HOME, null, cv);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the user's vod_home rows of one type with no ORDER BY, so the order is whatever
     * SQLite returns. Unlike getCurrentWatching, thumbnail2 is read unconditionally, so a NULL
     * column sets null.
     */
    public ArrayList<GridItems> getVodData(String userId, String type) {
        ArrayList<GridItems> items = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM vod_home WHERE user_id= ? AND type= ?", new String[]{userId, type});
        while (c.moveToNext()) {
            GridItems item = new GridItems();
            item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
            item.setId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
            item.setCast(c.getString(c.getColumnIndex(KEY_CAST)));
            String categories = c.getString(c.getColumnIndex(KEY_CATEGORY_LIST));
            Type categoriesType = new TypeToken<ArrayList<CategoryIds>>() {
            }.getType();
            item.setCategoryIds(new Gson().fromJson(categories, categoriesType));
            item.setThumbnail(c.getString(c.getColumnIndex(KEY_THUMBNAIL)));
            item.setThumbnail2(c.getString(c.getColumnIndex(KEY_THUMBNAIL2)));
            item.setDescription(c.getString(c.getColumnIndex("description")));
            item.setDirector(c.getString(c.getColumnIndex(KEY_DIRECTOR)));
            item.setEpisode(c.getString(c.getColumnIndex(KEY_EPISODE)));
            item.setEpisodetitle(c.getString(c.getColumnIndex(KEY_EPISODE_TITLE)));
            item.setHasTrailer(c.getString(c.getColumnIndex(KEY_TRAILER)));
            item.setImage_url(c.getString(c.getColumnIndex(KEY_IMAGE)));
            item.setRated(c.getString(c.getColumnIndex(KEY_RATED)));
            item.setRating(c.getString(c.getColumnIndex(KEY_RATING)));
            item.setSeason(c.getString(c.getColumnIndex(KEY_SEASON)));
            item.setSub_time(c.getString(c.getColumnIndex(KEY_SUB_TIME)));
            item.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
            item.setTokens(c.getString(c.getColumnIndex(KEY_TOKEN)));
            item.setYear(c.getString(c.getColumnIndex(KEY_YEAR)));
            item.setIntro(c.getString(c.getColumnIndex(KEY_INTRO)));
            item.setLocked(c.getString(c.getColumnIndex(KEY_LOCKED)));
            items.add(item);
        }
        return items;
    }

    /**
     * Empties six tables for all users: IPTV channels, currently watching, IPTV banners, ratings,
     * VOD home and update timestamps. Playback positions, search tables, EPG data and cache hours,
     * ads and refresh times are kept. The database is closed at the end.
     */
    public void deleteAlltables() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_IPTV, null, null);
        db.delete(TABLE_CURRENT_WATCHING, null, null);
        db.delete(TABLE_IPTV_BANNER, null, null);
        db.delete(TABLE_RATINGS, null, null);
        db.delete(TABLE_VOD_HOME, null, null);
        db.delete(TABLE_UPDATE_TIMESTAMP, null, null);
        db.close();
    }

    /**
     * Adds one row of cache hours. timesList reads only the first row for a user, so
     * deleteEpgUpdateTime is what lets a newer row become the one read.
     */
    public void insertCacheExpiryHours(String userId, long currentHour, long fromHour, long toHour) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put(KEY_USER_ID, userId);
        cv.put(KEY_CUR_HOUR, currentHour);
        cv.put(KEY_FROM_HOUR, fromHour);
        cv.put(KEY_TO_HOUR, toHour);
        db.insert(TABLE_EPG_CACHE_HOURS, null, cv);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns a list with zero or one Times built from the first row. to_hour maps to end time and
     * from_hour maps to start time.
     */
    public List<Times> timesList(String userId) {
        List<Times> times = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM epg_cache_hours WHERE user_id=?", new String[]{userId});
        if (c.getCount() > 0) {
            c.moveToFirst();
            Times t = new Times();
            t.setCurrent_hour(c.getLong(c.getColumnIndex(KEY_CUR_HOUR)));
            t.setEnd_time(c.getLong(c.getColumnIndex(KEY_TO_HOUR)));
            t.setStart_time(c.getLong(c.getColumnIndex(KEY_FROM_HOUR)));
            times.add(t);
        }
        return times;
    }


    /**
     * Removes the user's EPG rows whose start_time is strictly below backHour, whatever their end
     * time. For backHour 3600, a show starting at 3599 is deleted even if it runs past 3600.
     */
    public void deleteOlderData(String userId, long backHour) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            sqLiteDatabase.delete(TABLE_EPG, "start_time<" + backHour + " AND user_id=?", new String[]{userId});
        } finally {
            sqLiteDatabase.close();
            // Sent in finally, so in-process receivers are notified even when the delete throws.
            // LocalBroadcastManager delivers only inside this app's process.
            Intent intent = new Intent(EPGDATADELETELISTENER);
            LocalBroadcastManager.getInstance(DemoApplication.getInstance()).sendBroadcast(intent);
        }
    }

    /**
     * Removes every cached-hours row for the user, so timesList returns an empty list until
     * insertCacheExpiryHours runs again.
     */
    public void deleteEpgUpdateTime(String userId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(TABLE_EPG_CACHE_HOURS, "user_id=?", new String[]{userId});
    }

    /**
     * Looks up a vod_home row by content id across all types. Each row overwrites the item, so the
     * last match wins, and an empty GridItems is returned when none matches. thumbnail2 is not
     * read here.
     */
    public GridItems getVodChannelInfo(String userId, String channelId) {
        GridItems item = new GridItems();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM vod_home WHERE user_id= ? AND content_id= ?", new String[]{userId, channelId});
        while (c.moveToNext()) {
            item.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
            item.setId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
            item.setCast(c.getString(c.getColumnIndex(KEY_CAST)));
            String categories = c.getString(c.getColumnIndex(KEY_CATEGORY_LIST));
            Type type = new TypeToken<ArrayList<CategoryIds>>() {
            }.getType();
            item.setCategoryIds(new Gson().fromJson(categories, type));
            item.setThumbnail(c.getString(c.getColumnIndex(KEY_THUMBNAIL)));
            item.setDescription(c.getString(c.getColumnIndex("description")));
            item.setDirector(c.getString(c.getColumnIndex(KEY_DIRECTOR)));
            item.setEpisode(c.getString(c.getColumnIndex(KEY_EPISODE)));
            item.setEpisodetitle(c.getString(c.getColumnIndex(KEY_EPISODE_TITLE)));
            item.setHasTrailer(c.getString(c.getColumnIndex(KEY_TRAILER)));
            item.setImage_url(c.getString(c.getColumnIndex(KEY_IMAGE)));
            item.setRated(c.getString(c.getColumnIndex(KEY_RATED)));
            item.setRating(c.getString(c.getColumnIndex(KEY_RATING)));
            item.setSeason(c.getString(c.getColumnIndex(KEY_SEASON)));
            item.setSub_time(c.getString(c.getColumnIndex(KEY_SUB_TIME)));
            item.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
            item.setTokens(c.getString(c.getColumnIndex(KEY_TOKEN)));
            item.setYear(c.getString(c.getColumnIndex(KEY_YEAR)));
            item.setIntro(c.getString(c.getColumnIndex(KEY_INTRO)));
            item.setLocked(c.getString(c.getColumnIndex(KEY_LOCKED)));
        }
        return item;
    }
}
