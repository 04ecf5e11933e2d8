/*
 * Sends parental-control requests as URL-encoded form POSTs to the one address returned by
 * Global.getParentalPage(). Each request names an "action" and carries the ISP id, subscriber id,
 * account password, device type and device id. The boolean methods look for a marker tag in the
 * response body and return true only when the single character right after it is "1".
 * getChannelXml and getRatingsXml return the raw body, or null on a network error. getStatus
 * passes exceptions to its caller while the other methods turn them into false; every call builds
 * its own client, so calls share no state.
 */
package org.calribex.mobile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/*
 * Handles all parental controls
 */
public abstract class ParentalUtils {
    int deviceType = 8;
	
	/**
	 * Get parental controls enabled status and password status from ISP 
	 */
    public static boolean getStatus(String pin, String ispId, String subscriberId, String password, int deviceType, String deviceId) throws IOException, ClientProtocolException {
        String xml = new String(); 
        String element = new String();

        // Without a pin, check if parental controls are enabled;
        // with a pin, check if the pin is valid
        if(pin != null)
            element = "<parentalCodeValid>";
        else
            element = "<parentalControlsEnabled>";

        // A new client is built on each call, so nothing such as cookies or connections carries
        // over from one request to the next.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Global.getParentalPage());
         
        // The capacity of 2 is only a starting size: the list grows to hold the six or seven pairs
        // added below.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("action", "getParentalControlStatus"));
        nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
        nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
        nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
 
        // The parentalPassword field is sent only in pin-check mode, so the server can tell the
        // two queries apart by whether it is present.
        if(pin != null)
        	nameValuePairs.add(new BasicNameValuePair("parentalPassword", pin));
        
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Unlike the other methods, network and protocol failures here are not caught and reach
        // the caller as exceptions.
        HttpResponse response = httpclient.execute(httppost);
         
        HttpEntity entity = response.getEntity();
        // Reads the whole response body into memory as one string before any parsing.
        xml = EntityUtils.toString(entity);
 
        // Empty body means no answer, which is reported the same way as "disabled" or "invalid
        // pin".
        if(xml.length() > 0) { // if the response is not empty
            // A tag found at index 0 is treated the same as a missing tag, because the test is > 0
            // and not >= 0.
            if(xml.indexOf(element) > 0) { // if the position of the element is after 0
                // Reads exactly one character after the opening tag. Example:
                // "<r><parentalControlsEnabled>1" has the tag at 3 and the tag is 25 long, so
                // substring(28, 29) is "1" and the result is true. A value like "10" also gives
                // true, because only its first digit is read.
                return xml.substring(xml.indexOf(element) + element.length(), 
                xml.indexOf(element) + element.length() + 1).equals("1");
            }
            else
                return false; 

         }
         else {
        	 return false;
         }
    }
    
    /*
     * Disable parental controls
     */
    public static boolean disable(String pin, String ispId, String subscriberId, String password, int deviceType, String deviceId) {
        String xml = new String(); 
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Global.getParentalPage());
        
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // Unlike getStatus, the current pin is always sent here, and null is not checked
            // before it is added.
            nameValuePairs.add(new BasicNameValuePair("action", "disableParentalControl"));
            nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
            nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("parentalPassword", pin));
            nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
            nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
             
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
             
            HttpEntity entity = response.getEntity();
            xml = EntityUtils.toString(entity);
        } catch (ClientProtocolException e) {
            // A protocol or I/O failure gives false, so the caller cannot tell a network problem
            // from the server turning the request down.
            return false;
        } catch (IOException e) {
            return false;
        }
           
        if(xml.length() > 0) {
            if(xml.indexOf("<result>") > 0) {
                // 8 is the length of "<result>", so this reads the first character after that tag.
                // Example: "<xml><result>1" has the tag at 5, giving substring(13, 14) = "1" and
                // true.
                return xml.substring(xml.indexOf("<result>") + 8, 
                xml.indexOf("<result>") + 8 + 1).equals("1");
            }
            else
                return false; 
        }
        else {
        	return false;
        }
    }
    
    /*
     * Enable parental controls
     */
    public static boolean enable(String newPin, String ispId, String subscriberId, String password, int deviceType, String deviceId) {
        String xml = new String(); 
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Global.getParentalPage());
        
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "enableParentalControl"));
            nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
            nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            // Only the new pin is sent, under newPassword; no existing parentalPassword is part of
            // this request.
            nameValuePairs.add(new BasicNameValuePair("newPassword", newPin));
            nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
            nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
             
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
             
            HttpEntity entity = response.getEntity();
            xml = EntityUtils.toString(entity);
        } catch (ClientProtocolException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
           
        if(xml.length() > 0) {
            if(xml.indexOf("<result>") > 0) {
                // Same single-character check as in disable: true only if the first character
                // after "<result>" is "1".
                return xml.substring(xml.indexOf("<result>") + 8, 
                xml.indexOf("<result>") + 8 + 1).equals("1");
            }
            else
                return false; 
        }
        else {
        	return false;
        }      	  
    }
    
    /*
     * Changes parental controls password
     */
    public static boolean setPassword(String oldPin, String newPin, String ispId, String subscriberId, String password, int deviceType, String deviceId) {
        String xml = new String(); 
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Global.getParentalPage());
        
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "setParentalControlCode"));
            nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
            nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            // The old pin goes in parentalPassword, as in the other calls, and the new one in
            // newPassword, so both must be given.
            nameValuePairs.add(new BasicNameValuePair("parentalPassword", oldPin));
            nameValuePairs.add(new BasicNameValuePair("newPassword", newPin));
            nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
            nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
             
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
             
            HttpEntity entity = response.getEntity();
            xml = EntityUtils.toString(entity);
        } catch (ClientProtocolException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
           
        if(xml.length() > 0) {
            // Same "<result>" parsing as in disable and enable.
            if(xml.indexOf("<result>") > 0) {
                return xml.substring(xml.indexOf("<result>") + 8, 
                xml.indexOf("<result>") + 8 + 1).equals("1");
            }
            else
                return false; 
        }
        else {
        	return false;
        }      	  
    }
    
    /*
     * Gets channel list and lock status of each channel
     */
    public static String getChannelXml(String ispId, String subscriberId, String password, int deviceType, String deviceId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Global.getParentalPage());
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "getIptvChannelLocks"));
            nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
            nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            // The device type is sent twice, under both "device" and "deviceType", with the same
            // value.
            nameValuePairs.add(new BasicNameValuePair("device", String.valueOf(deviceType)));
            nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
            nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
             
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Returns the body unparsed, and the caller reads the channel and lock data out of it.
            return EntityUtils.toString(httpclient.execute(httppost).getEntity());
        } catch (ClientProtocolException e) {
            // Null, not an empty string, marks a failed request, so callers must check for null
            // before parsing.
            return null;
        } catch (IOException e) {
            return null;
        }
    }
    

    /*
     * Locks or unlocks channel numbers
     * Here we send channel numbers that we are locking and unlocking, not entire list
     */
    public static boolean lockUnlockChannels(String pin, String channelsToLock, String channelsToUnlock, String ispId, String subscriberId, String password, int deviceType, String deviceId) {
    	String xml = new String();	 
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Global.getParentalPage());

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "setIptvChannelLocks"));
            nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
            nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("parentalPassword", pin));
            // Both channel strings go to the server unchanged, so their format is set by the
            // caller and this class does not check it.
            nameValuePairs.add(new BasicNameValuePair("parentalControlChannelLock", channelsToLock));
            nameValuePairs.add(new BasicNameValuePair("parentalControlChannelUnLock", channelsToUnlock));
            nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
            nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
             
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
             
            HttpEntity entity = response.getEntity();
            xml = EntityUtils.toString(entity);
        } catch (ClientProtocolException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
           
        if(xml.length() > 0) {
            if(xml.indexOf("<result>") > 0) {
                // Same "<result>" parsing as the other setters; any first character other than "1"
                // gives false.
                return xml.substring(xml.indexOf("<result>") + 8, 
                xml.indexOf("<result>") + 8 + 1).equals("1");
            }
            else
                return false; 
        }
        else {
        	return false;
        }      	  
     }
    
    /*
     * Gets VOD ratings
     */
    public static String getRatingsXml(String ispId, String subscriberId, String password, int deviceType, String deviceId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Global.getParentalPage());
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "getVodRatings"));
            nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
            nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            // As in getChannelXml, the device type is sent under both "device" and "deviceType".
            nameValuePairs.add(new BasicNameValuePair("device", String.valueOf(deviceType)));
            nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
            nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
             
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            return EntityUtils.toString(httpclient.execute(httppost).getEntity());
        } catch (ClientProtocolException e) {
            // Null on any request failure, as in getChannelXml.
            return null;
        } catch (IOException e) {
            return null;
        }
    }
    
    /*
     * Sets parental rating for VOD
     */
    public static boolean setParentalRating(String pin, int rating, String ispId, String subscriberId, String password, int deviceType, String deviceId) {
        String xml = new String(); 
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Global.getParentalPage());
        
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "setVodRating"));
            nameValuePairs.add(new BasicNameValuePair("ispID", ispId));
            nameValuePairs.add(new BasicNameValuePair("subscriberID", subscriberId));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("parentalPassword", pin));
            // The rating goes out as its decimal text, so 3 is sent as "3".
            nameValuePairs.add(new BasicNameValuePair("parentalControlVodRating", String.valueOf(rating)));
            nameValuePairs.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
            nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
             
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
             
            HttpEntity entity = response.getEntity();
            xml = EntityUtils.toString(entity);
        } catch (ClientProtocolException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
           
        if(xml.length() > 0) {
            if(xml.indexOf("<result>") > 0) {
                // Success is read from the first character after "<result>", as in the other
                // setters.
                return xml.substring(xml.indexOf("<result>") + 8, 
                xml.indexOf("<result>") + 8 + 1).equals("1");
            }
            else
                return false; 
        }
        else {
        	return false;
        }      	  
    }
    
    

}
