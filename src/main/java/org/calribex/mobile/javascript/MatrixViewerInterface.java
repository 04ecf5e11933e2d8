/*
 * Exposes a static JavaScript bridge method that a web page calls to start playback. loadVideo
 * checks its arguments, maps the media type text to a player type, and stores the type and media
 * id in Global. The optional JSON string then fills Global's channel name, show title,
 * description, logo and watermark fields. Finally the URL and player type go to loadVideoActivity
 * on the activity held in MobileActivity.ctx, which must already be set.
 */
package org.calribex.mobile.javascript;

import android.webkit.JavascriptInterface;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;

/**
 * MatrixViewerInterface class provides the javascript calls for the web view
 *
 */
public class MatrixViewerInterface
{
	

	/**
	 * Loads and plays a video in the player activity.
	 *
	 * @param strURL string URL to load and play
	 * @param strMediaId unique media id
	 * @param strMediaType player type: iptv, vod, trailer or dvr
	 * @param strMediaJson media properties as JSON
	 * @return true if the video was handed to the player
	 */
    @JavascriptInterface
    public static boolean loadVideo(String strURL, String strMediaId, String strMediaType, String strMediaJson)
    {
        // A null URL, id or type rejects the call before any Global field changes; a null JSON
        // string is allowed.
        if (strURL == null || strMediaId == null || strMediaType == null)
            return false;
        
        // An unknown type string maps to NONE and ends the call, leaving mediaPlayerType set to
        // NONE while the other Global fields keep their old values.
        Global.mediaPlayerType = parsePlayerType(strMediaType);
        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_NONE)
            return false;
        Global.mediaId = strMediaId;
        
        try
        {
            // Malformed JSON throws here and skips every property assignment, but playback still
            // goes ahead below with whatever Global already held.
            JSONObject jsonData = strMediaJson == null ? null : new JSONObject(strMediaJson);
            // hasData is set only when a non-null object was parsed and all its properties were
            // read without an exception.
            if (setPlayerPropertiesFromJson(jsonData))
                Global.hasData = true;
        }
        catch (JSONException ex)
        {
        }
        
        ((MobileActivity)MobileActivity.ctx).loadVideoActivity(strURL, Global.mediaPlayerType);
        
        return true;
    }

    /**
     * Matching ignores case, so "VOD" and "Vod" both give MEDIA_PLAYER_TYPE_VOD.
     */
    private static Global.MediaPlayerType parsePlayerType(String strMediaType){
        Global.MediaPlayerType playerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_NONE;
        if (strMediaType == null)
            return playerType;

        // Locale.ENGLISH keeps lower-casing the same on every device locale; under a Turkish
        // locale, for example, "IPTV" would not lower-case to "iptv".
        strMediaType = strMediaType.toLowerCase(Locale.ENGLISH);

        if (strMediaType.equals("iptv"))
            playerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
        else if (strMediaType.equals("vod"))
            playerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD;
        else if (strMediaType.equals("trailer"))
            playerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_TRAILER;
        else if (strMediaType.equals("dvr"))
            playerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_DVR;

        return playerType;
    }



    /**
     * Returns false only for a null object. Each key that is present overwrites its Global field.
     * A missing name, title or description gets a fallback value, a missing logo only clears
     * hasDataLogo, and a missing watermark leaves the previous value.
     */
    private static boolean setPlayerPropertiesFromJson(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject == null)
            return false;

        if (jsonObject.has("name"))
        {
            Global.channelName = jsonObject.getString("name");
        }
        else
        {
            Global.channelName = "Channel Unknown";
        }

        if (jsonObject.has("title"))
        {
            Global.hasDataShow =true;
            Global.showTitle = jsonObject.getString("title");
        }
        else
        {
            Global.hasDataShow=false;
            Global.showTitle = "";
        }


        if (jsonObject.has("description"))
        {
            Global.showDescription = jsonObject.getString("description");
        }
        else
        {
            Global.showDescription = "No Description Available";
        }


        if (jsonObject.has("logo"))
        {
            Global.LogoUrl=jsonObject.getString("logo");
            Global.hasDataLogo=true;
        }
        else
        {
            Global.hasDataLogo=false;
        }
        if (jsonObject.has("watermark"))
        {
            Global.waterMark = jsonObject.getString("watermark");
        }

        return true;
    }
}
