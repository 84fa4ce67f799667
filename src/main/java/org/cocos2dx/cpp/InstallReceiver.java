/*
 * Saves referral values from the install broadcast's referrer extra into the MEDIA_SOURCE
 * preferences, where GameApp reads them. The referrer is parsed as a URL query string into an
 * ordered map, and a fixed set of keys is then copied under utm_ names, with fallback keys for
 * source and campaign.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class InstallReceiver extends BroadcastReceiver {
	
	/**
	 * A null query gives an empty map. Pieces without '=' are skipped, each piece is split at its
	 * first '=', and both sides are URL-decoded as UTF-8; a piece with a bad escape is dropped on
	 * its own. For example, "utm_source=a%20b&x&c=1=2" gives utm_source="a b" and c="1=2". A
	 * repeated key keeps its first position but takes the last value.
	 */
	public static Map<String, String> getHashMapFromQuery(String query) {
	    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    if (query == null)
	    	return query_pairs;
	    try {
	    	String[] pairs = query.split("&");
		    for (String pair : pairs) {
		        int idx = pair.indexOf("=");
		        if (idx < 0)
		        	continue;
		        try {
		        	query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
		        } catch (IllegalArgumentException e) {
		        	
		        }
		    }
	    } catch (UnsupportedEncodingException e) {
	    	
	    }
	    return query_pairs;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		SharedPreferences utmValues =
	            context.getSharedPreferences("MEDIA_SOURCE", Context.MODE_PRIVATE);
		
    	String referrerString = intent.getStringExtra("referrer");
    	Map<String, String> getParams = getHashMapFromQuery(referrerString);
    	
	    // Only keys found in the referrer are written; values already stored for missing keys are
	    // left as they are.
	    if (!getParams.isEmpty()) {
	         SharedPreferences.Editor editor = utmValues.edit();
	         
	         // utm_source falls back to pid, then media_source, and utm_campaign below falls back
	         // to campaign, then c; the first key present wins, so pid=x&media_source=y stores
	         // utm_source=x.
	         String utm_source = getParams.get("utm_source");
	         if (utm_source != null)
	        	 editor.putString("utm_source", utm_source);
	         else {
		         utm_source = getParams.get("pid");
		         if (utm_source != null)
		        	 editor.putString("utm_source", utm_source);
		         else {
		        	 utm_source = getParams.get("media_source");
			         if (utm_source != null)
			        	 editor.putString("utm_source", utm_source);
		         }
	         }
	         
	         String utm_medium = getParams.get("utm_medium");
	         if (utm_medium != null)
	        	 editor.putString("utm_medium", utm_medium);
	         
	         String utm_campaign = getParams.get("utm_campaign");
	         if (utm_campaign != null)
	        	 editor.putString("utm_campaign", utm_campaign);
	         else {
		         utm_campaign = getParams.get("campaign");
		         if (utm_campaign != null)
		        	editor.putString("utm_campaign", utm_campaign);
		         else {
		        	 utm_campaign = getParams.get("c");
			         if (utm_campaign != null)
			        	editor.putString("utm_campaign", utm_campaign);
		         }
	         }
	         String utm_content = getParams.get("utm_content");
	         if (utm_content != null)
	        	 editor.putString("utm_content", utm_content);
	         
	         String utm_term = getParams.get("utm_term");
	         if (utm_term != null)
	        	 editor.putString("utm_term", utm_term);
	         
	         editor.commit();
	    }
    }
}
