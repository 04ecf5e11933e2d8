/*
 * Downloads a programme schedule for one time window as JSON, turns each channel's show times into
 * programme objects, and keeps them in a static in-memory map and in the database held by
 * HomeFragment.mx3epgDb. All state is static and shared: the collection mode, the day offset and
 * the window anchor decide what buildEPG requests. buildEPG computes the window and URL, then
 * buildEPGList fetches it through parseUrl and walks channels and show times, and
 * buildProgrammeInfo assembles each programme. getMovieItems and getEPG read the map afterwards,
 * and clearEPG discards it and empties the database.
 */
package tvguide;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;

import home.HomeFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;

public class epgparser {

    private static final String TAG = epgparser.class.getSimpleName();

    public static String EPG_PREFIX_URL = "https://epg.example";
    private static String TAG_EPG_LIST = "data";
    private static String TAG_NDVR_LIST = "data";
    private static String TAG_RECORDING_LIST = "recordings";
    private static String TAG_CHANNEL_LIST = "channels";
    private static String TAG_CHANNEL_ID = "id";
    private static String TAG_SHOWTIMES = "showTimes";
    private static String TAG_PROGRAMID = "programId";
    private static String TAG_STARTTIME = "startTime";
    private static String TAG_ENDTIME = "endTime";
    private static String TAG_SHOWNAME = "showName";
    private static String TAG_SYNOPSIS = "synopsis";
    private static String TAG_SCHEDULEID = "scheduleId";
    private static String TAG_IMAGES = "images";
    private static String TAG_IMAGE_ID = "id";
    private static String TAG_IMAGE_TYPE = "type";
    private static String TAG_IMAGE_WIDTH = "width";
    private static String TAG_IMAGE_HEIGHT = "height";
    private static String TAG_IMAGE_PATH = "url";
    private static String TAG_EXPIRY = "expiry";
    private static String TAG_NDVR_STATUS = "status";
    private static String TAG_NDVR_FORMAT = "formats";

    public static boolean epgForwardStatus = false;
    public static boolean epgBackStatus = false;

    /**
     * Mode 0 derives the window from startunixtime plus currentDay and only inserts rows not yet
     * in the database; mode 1 uses startTimeInsec and endTimeInsec as given and updates rows that
     * already exist.
     */
    public static int epgMode = 0; /*epg Collection Options :0 :default time segments, 1 :explicit start/end time range*/
    /**
     * Added directly to startunixtime in buildEPG, so it is an offset in seconds; zero also marks
     * the first window, which resets the in-memory map in mode 0.
     */
    public static int currentDay = 0;
    public static final int DAY_IN_SEC = 86400;
    /**
     * Both limits count seconds: 8 * 86400 = 691200. The back limit sets how far before the
     * current UTC day boundary buildEPG purges stored programmes.
     */
    public static int EPG_MAX_FORWARD_DAYS = (DAY_IN_SEC*8);
    public static int EPG_MAX_BACK_DAYS = (DAY_IN_SEC*8);
    public static long startunixtime = 0;
    public static long endunixtime = 0;
    public static int endTimeInsec = 0;
    public static int startTimeInsec = 0;
    /**
     * 86400 / 8 = 10800 seconds, the width of each mode-0 request window and the step
     * startunixtime is aligned to.
     */
    public static final int EPG_COLLECT_IN_SEC = DAY_IN_SEC/8;
    public static int startSegment = 0;
    public static int endSegment = 0;
    public static int curSegment = 0;
    public static Timer mEPGBackgroundTimer = null;
    public static final int EPG_ITEM_LOADER_ID = 2;

    private static Resources sResources;
    public static void setContext(Context ctx) {
        if (sResources == null)
            sResources = ctx.getResources();
    }

    /**
     * Holds one entry, "EPG", mapped to showList. Only a mode-0 build creates it, so if every
     * build runs in mode 1 it stays null and getEPG and buildEPGList return null.
     */
    private static LinkedHashMap<String, List<programme>> sProgrammeList;
    public static LinkedHashMap<String, List<programme>> getEPG(){
        return sProgrammeList;
    }

    public static int epgGetCollectionDay() {
        return currentDay;
    }

    public static int epgGetCollectionMode() {
        return epgMode;
    }
    public static void epgSetCollectionMode(int mode) {
        epgMode = mode;
    }

    public static boolean epgGetForwardStatus() {
        return epgForwardStatus;
    }
    public static void epgSetForwardStatus(boolean status) {
        epgForwardStatus = status;
    }
    public static boolean epgGetBackwardStatus() {
        return epgBackStatus;
    }
    public static void epgSetBackwardStatus(boolean status) {
        epgBackStatus = status;
    }


    public static void epgSetCollectionDay(int day) {
        currentDay = day;
    }


    public static int epgGetMaxForwardDays() {
        return EPG_MAX_FORWARD_DAYS;
    }

    public static int epgGetMaxBackDays() {
        return EPG_MAX_BACK_DAYS;
    }
    /**
     * A null key merges every entry and any other key takes only the entry with that name. Because
     * "EPG" is the only key ever stored, null or "EPG" returns all programmes, any other key an
     * empty list, and null comes back only when no map exists yet.
     */
    public static ArrayList<programme> getMovieItems(String key) {
        if(sProgrammeList == null) {
            Log.e(TAG, "sMovieList is not prepared yet!");
            return null;
        }

        ArrayList<programme> unionList = new ArrayList<programme>();
        Iterator iterC =  sProgrammeList.entrySet().iterator();
        while (iterC.hasNext()) {
            Map.Entry entry = (Map.Entry) iterC.next();
            String keyName = (String) entry.getKey();
            if(key == null || key.equals(keyName)) {
                List<programme> programmes = (List<programme>) entry.getValue();
                for(int j=0; j < programmes.size(); j++){
                    unionList.add(programmes.get(j));
                }
            }
        }

        return unionList;
    }

    /**
     * The same list object is stored in the map under "EPG", so shows added on later days land in
     * the map's list even before put runs again.
     */
    static List<programme> showList;

    /**
     * Example in mode 0 with currentDay 0 at tm = 1000000: tm % 10800 = 6400, so startunixtime =
     * 993600 and the request covers 993600 to 1004400. The purge cutoff is 1000000 - 49600 -
     * 691200 = 259200. With currentDay 10800 the next call asks for 1004400 to 1015200 against the
     * same anchor.
     */
    public static LinkedHashMap<String, List<programme>> buildEPG(Context context) throws JSONException {
        String url;
        // Re-anchors only for a fresh mode-0 collection; later days keep the old anchor so their
        // offsets stay relative to the same segment, and mode 1 never changes it.
        if((epgMode == 0)&&((currentDay ==0)||(sProgrammeList == null))) {
            long tm = System.currentTimeMillis()/1000;
            startunixtime = tm - tm%EPG_COLLECT_IN_SEC;
            if (HomeFragment.mx3epgDb  != null){
                HomeFragment.mx3epgDb.deleteProgramme((int)(tm - tm%DAY_IN_SEC - EPG_MAX_BACK_DAYS));
            }
        }

        long start = startunixtime+currentDay;
        long end = startunixtime+currentDay+EPG_COLLECT_IN_SEC;
        if(1 == epgMode) {
            start = startTimeInsec;
            end = endTimeInsec;
        }

        url = Apis.iptvshowtimelist + MobileActivity.param
                + "&network=" + MobileActivity.NETWORK
                + "&startTime=" + String.valueOf(start) + "&endTime=" + String.valueOf(end);
        EPG_PREFIX_URL=Apis.baseurl;

        return buildEPGList(context, url);
    }

    public static LinkedHashMap<String, List<programme>> buildEPGList(Context context, String url) throws JSONException {
        // A mode-0 request for day 0 with a map already built is served from memory without any
        // network call; clearEPG must run first to force a refetch, although buildEPG has already
        // purged old database rows by then.
        if (sProgrammeList != null && currentDay ==0 && epgMode == 0) {
            Log.e(TAG, "An error occurred buildEPGList");
            return sProgrammeList;
        }
        // After the check above, in mode 0 this fires only when no map exists; requests for other
        // days reuse showList and append to it.
        if( ((currentDay ==0) || (sProgrammeList == null)) && (0 == epgMode)) {
            sProgrammeList = new LinkedHashMap<String, List<programme>>();
            showList = new ArrayList<programme>();
            Log.e(TAG, "sProgrammeList Init ");
        }


        // Fetch and parse the feed
        JSONObject epgFeed = parseUrl(url);
        int statusCode = 0;
        if (epgFeed == null) {
            Log.e(TAG, "An error occurred fetching EPG.");
            return sProgrammeList;
        }
        // A feed without an integer "status" throws JSONException to the caller; status 293 counts
        // as a failed fetch and leaves the map as it was.
        statusCode = epgFeed.getInt("status");
        List<Integer> statusCodes = new ArrayList<Integer>();
        statusCodes.add(293);

        if(statusCodes.contains(statusCode))
        {
            Log.e(TAG, "An error occurred fetching EPG. statusCodes");
            return sProgrammeList;

        }

        JSONObject epgData = epgFeed.getJSONObject(TAG_EPG_LIST);
        if(epgData == null) {
            Log.e(TAG, "An error occurred fetching EPG data.");
            return sProgrammeList;
        }

        JSONArray channels = epgData.getJSONArray(TAG_CHANNEL_LIST);
        if (channels != null) {
            int len = channels.length();

            for (int i=0; i<len;i++){
                JSONObject channel = channels.getJSONObject(i);
                if (channel == null)
                    continue;

                // Storing each json item in variable
                long channelId = channel.getLong(TAG_CHANNEL_ID);
                JSONArray showTimes = channel.getJSONArray(TAG_SHOWTIMES);

                if (showTimes == null)
                    continue;

                int showTimesLen = showTimes.length();

                for (int j=0; j< showTimesLen; j++) {
                    JSONObject showTime = showTimes.getJSONObject(j);

                    long programId = showTime.getLong(TAG_PROGRAMID);
                    long scheduleId = showTime.getLong(TAG_SCHEDULEID);
                    long startTime = showTime.getLong(TAG_STARTTIME);
                    long endTime = showTime.getLong(TAG_ENDTIME);
                    String showName = showTime.getString(TAG_SHOWNAME);
                    String synopsis = showTime.getString(TAG_SYNOPSIS);

                    // Only images whose url is longer than one character count. oriPath ends as
                    // the last of them, whatever its shape; among landscape images (width >=
                    // height), resPath takes one whose width equals R.integer.thmb_res and
                    // cropPath one whose width equals R.integer.banner_res, later matches
                    // overwriting earlier ones.
                    boolean fixedRes = false;
                    String oriPath = "";
                    String resPath = "";
                    String cropPath = "";
                    long ori_width = 0, ori_height = 0;

                    //Images Array
                    JSONArray images = showTime.getJSONArray(TAG_IMAGES);
                    // Example: if one landscape image matches thmb_res and none matches
                    // banner_res, resPath gets its URL but cropPath stays empty, because the
                    // fallback below runs only when neither width matched. With no usable image at
                    // all, both paths end empty.
                    for (int k=0; k< images.length(); k++) {
                        JSONObject image = images.getJSONObject(k);

                        String link = image.getString(TAG_IMAGE_PATH);
                        if (link.length() > 1) {
                            long width = image.getLong(TAG_IMAGE_WIDTH);
                            long height = image.getLong(TAG_IMAGE_HEIGHT);
                            oriPath = EPG_PREFIX_URL + image.getString(TAG_IMAGE_PATH);
                            if(width >= height) {
                                if((0 == ori_width)&&(0 == ori_height)){
                                    ori_width = width;
                                    ori_height = height;
                                }
                                if(context.getResources().getInteger(R.integer.thmb_res) == width) {
                                    resPath = EPG_PREFIX_URL + image.getString(TAG_IMAGE_PATH);
                                    ori_width = width;
                                    ori_height = height;
                                    fixedRes = true;
                                }
                                if(context.getResources().getInteger(R.integer.banner_res) == width) {
                                    cropPath = EPG_PREFIX_URL + image.getString(TAG_IMAGE_PATH);
                                    fixedRes = true;
                                }

                            }
                        }
                    }

                    // No image at a known resolution: fall back to the last landscape-or-any image found
                    if (false == fixedRes) {
                        cropPath = oriPath;
                        resPath = oriPath;
                    }
                    programme programInfo =  buildProgrammeInfo(channelId, programId, scheduleId,
                            startTime, endTime, showName, synopsis, resPath, cropPath, null);
                    // showList is null when the map was never created, as in a mode-1 build before
                    // any mode-0 one; such programmes then reach only the database.
                    if (showList != null) {
                        showList.add(programInfo);
                    }

                    // Rows are keyed by scheduleId: mode 1 updates an existing row or inserts a
                    // new one, while mode 0 inserts only unseen schedules and leaves existing rows
                    // untouched.
                    if(HomeFragment.mx3epgDb != null) {
                        if(1 == epgMode){
                            Cursor evt = HomeFragment.mx3epgDb.getProgramme(scheduleId);
                            if(evt.getCount() != 0){
                                HomeFragment.mx3epgDb.updateNdvrData(programInfo);
                            }else {
                                HomeFragment.mx3epgDb.insertProgramData(programInfo);
                            }
                            evt.close();
                        }else {
                            Cursor evt = HomeFragment.mx3epgDb.getProgramme(scheduleId);
                            if(evt.getCount() == 0){
                                HomeFragment.mx3epgDb.insertProgramData(programInfo);
                            }
                            evt.close();
                        }
                    }
                }
            }

            if ((sProgrammeList != null) && (showList != null)) {
                sProgrammeList.put("EPG", showList);
            }
        } else {
            Log.e(TAG, "No Channels for EPG.");
        }

        return sProgrammeList;
    }

    /**
     * Takes the recording fields from the first ndvr entry with the same scheduleId, or zeroes
     * them when there is none or ndvr is null, then cleans the synopsis and stores both image URLs
     * as given. The synopsis must not be null, since its length is read first.
     */
    private static programme buildProgrammeInfo(long channelId,
                                               long programId, long scheduleId,
                                               long startTime, long endTime,
                                               String showName, String synopsis,
                                               String imgUrl, String cropimgUrl,
                                               List<ndvrlist> ndvr) {
        programme programInfo = new programme();
        programInfo.setchannelid(channelId);
        programInfo.setprogramid(programId);
        programInfo.setscheduleid(scheduleId);
        programInfo.setstartTime(startTime);
        programInfo.setendTime(endTime);
        programInfo.setshowName(showName);
        boolean ndvrExist = false;
        if (ndvr != null) {
            for(int j = 0; j < ndvr.size(); j++) {
                if (ndvr.get(j).getscheduleid() == scheduleId) {
                    programInfo.setndvrexpiry(ndvr.get(j).getndvrexpiry());
                    programInfo.setrecstatus(ndvr.get(j).getrecstatus());
                    programInfo.setismp4(ndvr.get(j).getismp4());
                    programInfo.setishls(ndvr.get(j).getishls());
                    programInfo.setisNDVR(1);
                    ndvrExist = true;
                    break;
                }
            }
        }
        if (false == ndvrExist) {
            programInfo.setndvrexpiry(0);
            programInfo.setrecstatus(0);
            programInfo.setismp4(0);
            programInfo.setishls(0);
            programInfo.setisNDVR(0);
        }
        // Example: "|  |  . Story" becomes "| NR |  . Story", then "| NR | Story", and because it
        // starts with '|' every "| " is removed, giving "NR Story". Order matters, since the
        // second replacement matches text the first one produced.
        if (synopsis.length() > 0) {
            synopsis = synopsis.replace("|  |", "| NR |");
            synopsis = synopsis.replace("| NR |  .", "| NR |");
            synopsis = synopsis.replace("|  .", " ");
            if (synopsis.charAt(0) == '|') {
                synopsis = synopsis.replace("| ", "");
            }

            programInfo.setsynopsis(synopsis);
        } else {
            programInfo.setsynopsis("");
        }
        programInfo.setimageurl(imgUrl);
        programInfo.setbgimageurl(cropimgUrl);

        return programInfo;
    }


    /**
     * Nulls the map so the next mode-0 build fetches again, then empties the database;
     * HomeFragment.mx3epgDb must already be set here.
     */
    public static void clearEPG()
    {
        if (sProgrammeList != null) {
            sProgrammeList.clear();
            sProgrammeList=null;
        }
        HomeFragment.mx3epgDb.clearDB();
    }

    /**
     * Joins the response lines without separators, which JSON parsing does not need. Any failure,
     * whether in the URL, the connection or the JSON, is logged and yields null, and the reader is
     * closed in every case. Network I/O runs on the calling thread, which Android does not allow
     * to be the main thread.
     */
    protected static JSONObject parseUrl(String url) {
        BufferedReader reader = null;
        try {
            URL wsURL = new URL(url);
            URLConnection ws = wsURL.openConnection();
            reader = new BufferedReader(new InputStreamReader(
                    ws.getInputStream()));

            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }

            return new JSONObject(content.toString());
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse the json for EPG list, is JSON format correct?", e);
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "JSON feed closed", e);
            }
        }
    }

}
