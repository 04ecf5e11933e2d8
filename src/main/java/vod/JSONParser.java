package vod;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	String charset = "UTF-8";
	HttpURLConnection conn;
	DataOutputStream wr;
	/**
	 * Emptied at the start of each call, so it holds only that call's response.
	 */
	StringBuilder result = new StringBuilder();
	URL urlObj;
    JSONObject jObj = null;
	StringBuilder sbParams;
	String paramsString;
	 
	
  /**
   * Sends an empty POST body to url, then parses the whole response as one JSON object. Returns
   * null when the request cannot be sent or the text is not valid JSON.
   */
  public JSONObject getJSONFromUrl(String url) {
        sbParams = new StringBuilder();
        result = new StringBuilder();
        try {
        	
        	 urlObj = new URL(url);

		     conn = (HttpURLConnection) urlObj.openConnection();

		     // Must be set before connect(); otherwise getOutputStream() throws.
		     conn.setDoOutput(true);

		     conn.setRequestMethod("POST");

		     conn.setRequestProperty("Accept-Charset", charset);
		     
		     // Milliseconds: 15 s to connect, then 10 s per read.
		     conn.setReadTimeout(10000);

		     conn.setConnectTimeout(15000);
		     
			conn.connect();
			
			paramsString = sbParams.toString();
			wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(paramsString);
			wr.flush();
			wr.close();
			
    } catch (IOException e1) {
			return null;
		}
	        
	        try {
	        	BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
	            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	            
	            String line;
	            
	            // Lines are joined without separators; this only drops whitespace between JSON
	            // tokens.
	            while((line = reader.readLine()) != null) {
	            	result.append(line);
	            }
	            
	    }catch (IOException e) {
		}
	        conn.disconnect();
	        try {
		      jObj = new JSONObject(result.toString());
		      Log.e("jobj", jObj.toString());
	        } catch (JSONException e) {
	            return null;
	        }

        return jObj;
    }
}
