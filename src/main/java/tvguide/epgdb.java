package tvguide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import vod.GridItems;

/**
 * SQLite store of the guide programmes that epgparser collects. One row per showtime, keyed by
 * its scheduleId; times are epoch seconds.
 */
public class epgdb extends SQLiteOpenHelper {
    public static final String DB_NAME = "epg";
    public static final int DB_VERSION = 1;
    public static final String TABLE_PROGRAMME = "programme";
    public static final String KEY_ID = "_id";
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_PROGRAM_ID = "program_id";
    public static final String KEY_SCHEDULE_ID = "schedule_id";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_SHOW_NAME = "show_name";
    public static final String KEY_SYNOPSIS = "synopsis";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_BG_IMAGE_URL = "bg_image_url";
    public static final String KEY_NDVR_EXPIRY = "ndvr_expiry";
    public static final String KEY_REC_STATUS = "rec_status";
    public static final String KEY_IS_NDVR = "is_ndvr";
    public static final String KEY_IS_HLS = "is_hls";
    public static final String KEY_IS_MP4 = "is_mp4";

    public epgdb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PROGRAMME + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CHANNEL_ID + " INTEGER, " + KEY_PROGRAM_ID + " INTEGER, " + KEY_SCHEDULE_ID + " INTEGER, "
                + KEY_START_TIME + " INTEGER, " + KEY_END_TIME + " INTEGER, " + KEY_SHOW_NAME + " TEXT, "
                + KEY_SYNOPSIS + " TEXT, " + KEY_IMAGE_URL + " TEXT, " + KEY_BG_IMAGE_URL + " TEXT, "
                + KEY_NDVR_EXPIRY + " INTEGER, " + KEY_REC_STATUS + " INTEGER, " + KEY_IS_NDVR + " INTEGER, "
                + KEY_IS_HLS + " INTEGER, " + KEY_IS_MP4 + " INTEGER)");
        db.execSQL("CREATE INDEX idx_programme_schedule ON " + TABLE_PROGRAMME + "(" + KEY_SCHEDULE_ID + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAMME);
        onCreate(db);
    }

    private ContentValues toValues(programme p) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_CHANNEL_ID, p.getchannelid());
        cv.put(KEY_PROGRAM_ID, p.getprogramid());
        cv.put(KEY_SCHEDULE_ID, p.getscheduleid());
        cv.put(KEY_START_TIME, p.getstartTime());
        cv.put(KEY_END_TIME, p.getendTime());
        cv.put(KEY_SHOW_NAME, p.getshowName());
        cv.put(KEY_SYNOPSIS, p.getsynopsis());
        cv.put(KEY_IMAGE_URL, p.getimageurl());
        cv.put(KEY_BG_IMAGE_URL, p.getbgimageurl());
        cv.put(KEY_NDVR_EXPIRY, p.getndvrexpiry());
        cv.put(KEY_REC_STATUS, p.getrecstatus());
        cv.put(KEY_IS_NDVR, p.getisNDVR());
        cv.put(KEY_IS_HLS, p.getishls());
        cv.put(KEY_IS_MP4, p.getismp4());
        return cv;
    }

    public void insertProgramData(programme p) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_PROGRAMME, null, toValues(p));
    }

    /**
     * Rewrites the row(s) of p's scheduleId with all of p's fields, the recording ones included.
     */
    public void updateNdvrData(programme p) {
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE_PROGRAMME, toValues(p), KEY_SCHEDULE_ID + " = ?", new String[]{String.valueOf(p.getscheduleid())});
    }

    /**
     * The rows of one scheduleId; the caller closes the cursor.
     */
    public Cursor getProgramme(long scheduleId) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_PROGRAMME + " WHERE " + KEY_SCHEDULE_ID + " = ?", new String[]{String.valueOf(scheduleId)});
    }

    /**
     * The programmes on air at the given time (epoch seconds), one item each: id = channel id,
     * title = show name, description = synopsis, time/endTime = start and end (epoch seconds),
     * thumbnail = the thumbnail-size image, image_url = the banner-size image. Missing texts and
     * images come back as "".
     */
    public ArrayList<GridItems> getcurrentEpgData(long currentTime) {
        ArrayList<GridItems> items = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " + KEY_CHANNEL_ID + ", " + KEY_SHOW_NAME + ", " + KEY_IMAGE_URL + ", " + KEY_BG_IMAGE_URL
                + ", " + KEY_SYNOPSIS + ", " + KEY_START_TIME + ", " + KEY_END_TIME + " FROM " + TABLE_PROGRAMME + " WHERE " + KEY_START_TIME + " <= ? AND " + KEY_END_TIME + " > ? ORDER BY " + KEY_START_TIME,
                new String[]{String.valueOf(currentTime), String.valueOf(currentTime)});
        try {
            while (c.moveToNext()) {
                GridItems item = new GridItems();
                item.setId(String.valueOf(c.getLong(0)));
                item.setTitle(c.isNull(1) ? "" : c.getString(1));
                item.setThumbnail(c.isNull(2) ? "" : c.getString(2));
                item.setImage_url(c.isNull(3) ? "" : c.getString(3));
                item.setDescription(c.isNull(4) ? "" : c.getString(4));
                item.setTime(String.valueOf(c.getLong(5)));
                item.setEndTime(String.valueOf(c.getLong(6)));
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    /**
     * Column 0 end time, column 1 start time of the programme that ends first among those not yet
     * ended; no row when there is none. The caller closes the cursor.
     */
    public Cursor getLeastEndTime() {
        SQLiteDatabase db = getReadableDatabase();
        long currentTime = System.currentTimeMillis() / 1000L;
        return db.rawQuery("SELECT " + KEY_END_TIME + ", " + KEY_START_TIME + " FROM " + TABLE_PROGRAMME
                + " WHERE " + KEY_END_TIME + " > ? ORDER BY " + KEY_END_TIME + " ASC LIMIT 1", new String[]{String.valueOf(currentTime)});
    }

    /**
     * Deletes the programmes that ended before the given time (epoch seconds).
     */
    public void deleteProgramme(long time) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PROGRAMME, KEY_END_TIME + " < ?", new String[]{String.valueOf(time)});
    }

    public void clearDB() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PROGRAMME, null, null);
    }
}
