/*
 * Holds process-wide app state in static fields: playback and channel details, server page paths
 * read from string resources, device data, and the activation and authorization profile.
 * initialize must run first. It reads the resources, the CPU BogoMIPS figure and the saved
 * profile.data JSON. The page getters build URLs from the stored hostname and paths. setActivated
 * and setAuthentication write profile.data at once, keeping the file in step with memory. File and
 * parse failures in the loaders are swallowed, leaving fields at their earlier values.
 */
package org.calribex.mobile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Global {

    public enum MediaPlayerType {
        MEDIA_PLAYER_TYPE_NONE,
        MEDIA_PLAYER_TYPE_IPTV,
        MEDIA_PLAYER_TYPE_VOD,
        MEDIA_PLAYER_TYPE_TRAILER,
        MEDIA_PLAYER_TYPE_DVR
    }

    public static MediaPlayerType mediaPlayerType;
    public static int REDIRECTTYPE = 0;
    public static String mediaId;
    public static String ChannelID;
    public static Bitmap channelLogo = null;
    public static URL channelLogoUrl = null;
    public static String channelName;
    public static String showTitle;
    public static String showDescription;
    public static String deviceId;
    public static int deviceType;
    public static String telephonyMobileNumber;
    public static String telephonyNetworkOperator;
    public static String telephonySimOperator;
    public static String telephonyNetworkCountry;
    public static String telephonySimCountry;
    public static String telephonySubscriberId;
    public static String telephonyNetworkOperatorName;
    public static String telephonySimOperatorName;
    public static String waterMark;
    public static String LogoUrl;
    public static String channelIconUrl;
    public static boolean hasData = false;
    public static boolean hasDataShow = false;
    public static boolean hasDataLogo = false;

    private static String hostname;
    private static String provider;

    private static String pageAuthentication;
    private static String pageApplication;
    private static String pageTransaction;
    private static String pageMediaCheck;
    private static String pageParental;
    private static String pageProviderLogo;
    private static String pageEcho;

    public static final String IMAGE_NAME_PROVIDER_LOGO = "providerLogo";

    // Authentication
    public enum AuthenticationType {
        Normal,
        AutoCreate,
        OAuthv2
    };
    
    private static User user;
    private static boolean isActivated;
    
    /**
     * Loaded from and saved to profile.data; null until a readable file is loaded or
     * setAuthentication is called.
     */
    private static AuthenticationType mAuthType;
    // Authorization
    private static String mAccessToken;
    private static String mRefreshToken;

    @Deprecated
    private static final String DATA_FILE_NAME = "CalriBex_Mobile_Player_App_Data";
    /**
     * Current profile file: JSON with a revision and a data object. DATA_FILE_NAME is the older
     * plain-text file.
     */
    private static final String PROFILE_FILE = "profile.data";

    /**
     * Zero until initBogoMips parses a value.
     */
    private static int bogoMipsValue;

   	public static void initialize(Context context) {
        Resources res = context.getResources();
        deviceId = DemoApplication.id(context);
        // The deviceID resource must be an integer string; a NumberFormatException here is not
        // caught and stops initialize before the other fields are set.
        deviceType = Integer.parseInt(res.getString(R.string.deviceID));
        hostname = res.getString(R.string.hostname);
        provider = res.getString(R.string.provider);
        pageAuthentication = res.getString(R.string.api_client_authentication);
        pageApplication = res.getString(R.string.app_path);
        pageTransaction = res.getString(R.string.transaction_path);
        pageMediaCheck = res.getString(R.string.startend_path);
        pageParental = res.getString(R.string.parental_path);
        pageProviderLogo = res.getString(R.string.epg_ispLogo);
        pageEcho = res.getString(R.string.epg_echo);

        initTelephonyValues(context);
        initBogoMips(context);

        // Loaded last; a missing or unreadable file leaves activation and tokens as they were,
        // which is false and null at process start.
        loadProfileFile(context, PROFILE_FILE);
   	}

    @Deprecated
   	public static void setAuthentication(Context context, AuthenticationType type, String accessToken, String refreshToken) {
   		mAuthType = type;
   		mAccessToken = accessToken;
   		mRefreshToken = refreshToken;
   		// Writes immediately, together with the current isActivated.
   		saveProfileFile(context, PROFILE_FILE);
   	}

   	@Deprecated
   	public static AuthenticationType getAuthType() {
   		return mAuthType;
   	}

    private static void initTelephonyValues(Context context) {
        TelephonyManager telMgr  = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    private static void initBogoMips(Context context){
    	DataInputStream is = null;
    	try{
	    	is = new DataInputStream(new FileInputStream(new File("/proc/cpuinfo")));
	    	String bogoMips;
	    	while((bogoMips = is.readLine()) != null){
	    		if(bogoMips.startsWith("BogoMIPS")){
	    			break;
	    		}
	    	}
	    	
	    	// substring(11) drops the label, tab, colon and space of a line such as "BogoMIPS\t:
	    	// 38.40", and the cast truncates 38.40 to 38. If no line matches, bogoMips is null
	    	// here, and the exception is caught with the value unchanged.
	    	bogoMipsValue = (int)Double.parseDouble(bogoMips.substring(11));
    	}catch(Exception e){
    		// Nothing.
    	}finally{
    		// is is null when opening failed; the exception from close is swallowed.
    		try{ is.close(); }catch(Exception e){}
    	}
    }

    /**
     * Reads and checks the user data saved by the old version.
     * @param context
     */
    @Deprecated
    private static void initOldProfile(Context context){
    	BufferedReader reader = null;
    	try{
    		// Reads only the first line and splits it on '?'. A missing file, an empty file or
    		// fewer than two parts all end in the empty catch. Nothing read is stored, so no field
    		// changes.
    		reader = new BufferedReader(new InputStreamReader(context.openFileInput(DATA_FILE_NAME)));
    		
    		// Get the user information.
    		String[] userData = reader.readLine().split("\\?");

    		if(userData.length < 2) throw new IOException();
    	}catch(Exception e){
    		// Nothing
    	}finally{
    		try{ reader.close(); }catch(Exception e){}
    	}
    }

    private static void loadProfileFile(Context context, String fileName) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = in.readLine()) != null) sb.append(line);

            String text = sb.toString();
            // Lines are joined with no separator, and the whole text must form one JSON object.
            JSONObject json = new JSONObject(text);
            // The value is discarded, but a missing or non-numeric revision throws and skips
            // loading the data.
            json.getLong("revision");
            JSONObject obj = json.getJSONObject("data");

            // Fields are set in order, and the first exception stops the rest. An absent or
            // unknown AuthType makes valueOf throw after isActivated is set, so mRefreshToken
            // keeps its old value.
            isActivated = obj.optBoolean("activated");
            mAuthType = AuthenticationType.valueOf(obj.optString("AuthType"));
            mRefreshToken = obj.optString("RefreshToken", "");
        } catch(Exception e) {
            // Nothing
        }
    }

    private static void saveProfileFile(Context context, String fileName) {
        try {
            // MODE_PRIVATE replaces the whole file on each save.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE)));
            JSONObject json = new JSONObject();
            json.put("revision", 1);
            JSONObject obj = new JSONObject();
            obj.put("activated", isActivated);
            // With org.json, a null value leaves its key out of the file.
            obj.put("AuthType", mAuthType);
            obj.put("RefreshToken", mRefreshToken);
            json.put("data", obj);

            out.write(json.toString());
            out.flush();
        } catch(Exception e) {
            // Nothing
        }
    }

    @Deprecated
   	public static void saveProfile(Context context, User savedUser){
   		// The field is set, but getUser reads from DemoApplication instead of from it.
   		user = savedUser;
   		
   		FileOutputStream out = null;
   		
   		try{
   			// Write into the file the user name; the password is not written out.
   			out = context.openFileOutput(DATA_FILE_NAME, Context.MODE_PRIVATE);
   			// Only the username bytes are written, in the default charset; a null username ends in
   			// the catch after the field is already set.
   			out.write(savedUser.getUsername().getBytes());
   		}catch(Exception e){
   			// Nothing
   		}finally{
   			// Close the output stream.
   			try{ out.close(); }catch(Exception e){}
   		}
   	}
    
	/**
	 * Access to the user held by the application.
	 * @return		User object
	 */
	public static User getUser(){
        return DemoApplication.getInstance().getUSer();
	}

	public static boolean isActivated() {
		return isActivated;
	}

    public static void setActivated(Context context, boolean activated) {
        isActivated = activated;
        saveProfileFile(context, PROFILE_FILE);
	}
    
    public static String getHostname(){
    	return hostname;
    }
    
    public static String getProvider(){
    	return provider;
    }

    public static String getAuthenticationPage(){
    	return "https://"+ getHostname() + java.io.File.separator +  pageAuthentication;
    }

    public static String getApplicationPage(){
    	return "https://" + getHostname() + java.io.File.separator + pageApplication;
    }

    public static String getTransactionPage(){
    	return "https://" + getHostname() + java.io.File.separator + pageTransaction;
    }

    public static String getMediaCheckPage(){
    	return "https://" + getHostname() + java.io.File.separator + pageMediaCheck;
    }

    public static String getParentalPage(){
    	return "https://" + getHostname() + java.io.File.separator + pageParental;
    }

    public static String getEchoPage(){
        // Same pattern, but with plain http.
        return "http://" + getHostname() + java.io.File.separator + pageEcho;
    }


    public static String getProviderLogoUrl(Context context) {
        // The provider is URL-encoded in the default charset, and "&userID=" is appended with no
        // '?' added.
        return "https://" + getHostname() + java.io.File.separator + pageProviderLogo + "&userID=" + URLEncoder.encode(getProvider());
    }
    
    public static int getBogoMips(){
    	return bogoMipsValue;
    }

	public static void downloadChannelLogo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
	}
}
