/*
 * Application subclass that stores itself in a static field so its static helpers can reach a
 * Context from anywhere; onCreate must run before any helper that goes through instance, since
 * that field is null until then. It hands out device identifiers, a random install id kept in
 * preferences and a cached advertising id fetched on a background thread. For the OM build type,
 * that fetch may also send a one-time install report, recorded in TRACK_PREFS. It lazily creates
 * four shared wrapper objects, queues callbacks until they are allowed, forwards text-input calls
 * to AppActivity, and reads or clears the MEDIA_SOURCE values that InstallReceiver writes.
 */
package org.cocos2dx.cpp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.vk.sdk.VKSdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.Vector;

import org.cocos2dx.cpp.inapp.InAppConfig;
import org.cocos2dx.cpp.socialconnect.FacebookSC;
import org.cocos2dx.cpp.socialconnect.GoogleServicesSC;
import org.cocos2dx.cpp.socialconnect.OdnoklassnikiSC;
import org.cocos2dx.cpp.socialconnect.VkontakteSC;

public class GameApp extends Application {

	/**
	 * Filled on the first GetUniqueId call; after that it is returned without reading storage
	 * again.
	 */
	private static String 		uniqueID 		= null;
	private static final 		String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
		
	/**
	 * Cached value of #Google Play Services' advertising ID 
	 */
	private static Runnable     retrieveAdsIdTask = null;
	/**
	 * Starts empty, and empty means not fetched yet, failed, or tracking limited; it is written
	 * only while holding adsIdSync.
	 */
	private static String 		adsIdString		= new String();
	private static final Object adsIdSync 		= new Object();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so every static helper that goes through instance works from here on.
		instance 		= this;
		VKSdk.initialize(this);

		InAppConfig.init();
	}
	
	/**
	 * Returns an instance of Application-derived class
	 * @return Instance of this class
	 */
	public static GameApp instance () {
		return instance;
	}
	
	public String getUDID()
	{
		String android_id = Settings.Secure.getString(
			getContentResolver(), 
	        Settings.Secure.ANDROID_ID); 
		return android_id;
	}
	
	public String getIMEI() {
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE) ;
		String deviceIMEI = phoneManager.getDeviceId() ;
		return deviceIMEI ;
	}
	
	public static String GetUUID() {
		// Gives an empty string if onCreate has not yet set instance; GetUniqueId itself never
		// returns null.
		return (GameApp.instance() != null) ? GameApp.instance().GetUniqueId() : "";
	}
	
	public String GetUniqueId () {
		// The first call reads the PREF_UNIQUE_ID preferences file, which also uses that name as
		// its key; if nothing is stored, a random UUID is generated and saved, so the same value
		// is returned across restarts until app data is cleared.
		if (uniqueID == null) {

			SharedPreferences sharedPrefs = GameApp.this.getSharedPreferences (
					PREF_UNIQUE_ID, 
					Context.MODE_PRIVATE);
		    	uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
		    	if (uniqueID == null) {
		    		uniqueID = UUID.randomUUID().toString();
		    		SharedPreferences.Editor editor = sharedPrefs.edit();
		    		editor.putString (PREF_UNIQUE_ID, uniqueID);
		    		// commit writes synchronously, so the id is on disk before it is returned.
		    		editor.commit();
		        }
		 }
		 return uniqueID;
	}
	
	/**
	 * Return following device-identifying string: (manufacturer): (model), (device)
	 * E.g. "samsung: GT-I8160L, GT-I8160"
	 * @return String from the concatenation of device and manufacturer
	 */
	public static String getDeviceString () {
		return Build.MANUFACTURER + ": " 
				+ Build.MODEL + ", " + Build.DEVICE;
	}

	/**
	 * Returns Google Play Services' Advertising ID
	 * Return the cached value of ads id string and, while it is empty, launches a background task 
	 * to perform query for the current value.
	 * @return Advertising ID string (empty if failed or not available)
	 */
	public static String getAdvertisingId () {
		// Below API level 19 no lookup is made, and the result is always empty.
		if (Build.VERSION.SDK_INT >= 19) {
			synchronized (adsIdSync) {
				// Only a non-empty cached id is returned. Otherwise a lookup is scheduled and this
				// call returns empty, so callers see the real id only on a later call, after the
				// task has finished.
				if (!adsIdString.isEmpty ())
					return adsIdString;
				
				// The runnable is built once and reused; every call made while the id is still
				// empty queues it again on AsyncTask's executor.
				if (retrieveAdsIdTask == null)
					retrieveAdsIdTask = new Runnable () {
						public void run() { 
							// Built apart and published once, so the cached id is never cleared while
							// read; a failed or limited query leaves it empty.
							String adId = new String ();
					       	try { 
					         	// getAdvertisingIdInfo blocks while it talks to Play Services,
					         	// which is why the whole lookup runs inside the background task.
					         	AdvertisingIdClient.Info adInfo =  
					         		AdvertisingIdClient.getAdvertisingIdInfo(GameApp.instance); 
					         	if (adInfo != null) { 
					         		boolean limitTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
					         		// When tracking is limited the id is not stored and stays empty.
					         		if (!limitTrackingEnabled)
					         			adId = adInfo.getId();
					         	} 
					       	} catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) { 
					       		adId = new String ();
					       	}
					       	// Taking the same lock as getAdvertisingId makes the new value visible
					       	// to callers on other threads.
					       	synchronized (adsIdSync) {
					       		adsIdString = adId;
					       	}
					       	// Only the OM build type sends the report, and only while TRACK_DONE
					       	// is 0 and an id is known; the flag becomes 1 only after a successful
					       	// response, so a failed report can be retried on a later lookup.
					       	if (AppActivity.isBuildType(AppActivity.BuildType.OM)) {
							 	//Tracker
								SharedPreferences utmValues =
										GameApp.instance().getSharedPreferences("TRACK_PREFS", Context.MODE_PRIVATE);
								
								int track 		= utmValues.getInt("TRACK_DONE", 0);
								if (track == 0 && !adsIdString.isEmpty()) {
									// The request runs as the first callback passed to
									// RequestReferralStatus; the second callback does nothing.
									GameApp.getOdnoklassnikiSC().RequestReferralStatus(
										new Runnable () {
											@Override
											public void run () 
											{
												HttpURLConnection trackLink = null;
												try {
													// The advertising id is appended to the query as it
													// is, without URL encoding.
													String strUrl = "http://app.appsflyer.com/APPSFLYER_APP_ID?pid=OKReferral&af_installpostback=false&advertising_id=" + adsIdString;
													URL url = new URL(strUrl);
													trackLink = (HttpURLConnection) url.openConnection();
													// Redirects are not followed, so a 3xx reply is
													// judged by the range check below. For example, 204
													// or 302 set TRACK_DONE to 1, while 404 or 500 leave
													// it at 0.
													trackLink.setInstanceFollowRedirects(false);
													int sc = trackLink.getResponseCode();
													if (sc >= 200 && sc < 400) {
														SharedPreferences utmValues =
																GameApp.instance().getSharedPreferences("TRACK_PREFS", Context.MODE_PRIVATE);
														SharedPreferences.Editor editor = utmValues.edit();
														editor.putInt("TRACK_DONE", 1);
														editor.commit();
													}
												}
												catch (Exception e)
												{
													// Any failure is only logged, and TRACK_DONE stays
													// 0.
													e.printStackTrace();
												}
												finally
												{
													trackLink.disconnect();
												}
											}
										}, 
										new Runnable () {
											@Override
											public void run () {												
											}
									 });
								}
					       	 }
						}
					};
			
			    AsyncTask.execute (retrieveAdsIdTask);
		    }
		}
		return new String ();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	// Social networks wrappers
	//
	private static  FacebookSC 			faceBookWrapper		= null;
	private static  VkontakteSC			vkWrapper  			= null;
	private static 	OdnoklassnikiSC		okWrapper  			= null;
	private static  GoogleServicesSC	gsWrapper  			= null;
	//
	// the app instance is available application-wide 
	private static GameApp instance = null;
	
	/**
	 * Each of the four getters builds its wrapper on first use and returns that same object
	 * afterwards; only the Google services wrapper takes a constructor argument,
	 * GP_LEADERBOARD_ID.
	 */
	public static FacebookSC getFacebookSC () {
		if (faceBookWrapper == null)
			faceBookWrapper = new FacebookSC ();
		return faceBookWrapper;
	}
	
	public static VkontakteSC getVkontakteSC () {
		if (vkWrapper == null)
			vkWrapper = new VkontakteSC ();
		return vkWrapper;
	}
	
	public static OdnoklassnikiSC getOdnoklassnikiSC () {
		if (okWrapper == null)
			okWrapper = new OdnoklassnikiSC ();
		return okWrapper;
	}
	
	public static GoogleServicesSC getGoogleServicesSC () {
		if (gsWrapper == null)
			gsWrapper = new GoogleServicesSC (GP_LEADERBOARD_ID);
		return gsWrapper;
	}
	
	///////////////////////////////////////////////////////////////
	// Flag function to allow/disallow native callbacks
	private Vector<Runnable> callbackStore 			= new Vector<Runnable> ();
	private static final String GP_LEADERBOARD_ID 	= "1";
	/**
	 * Starts false, so callbacks are queued until allowNativeCallbacks(true) is called.
	 */
	private boolean 		 allowNativeCallbacks 	= false;
	//
	public synchronized void storeCallback (Runnable r) {
		// Synchronized with runCallbacks, so a callback cannot be added between the flush and the
		// clear. Once callbacks are allowed, each one is posted straight to the GL thread.
		if (allowNativeCallbacks)
			AppActivity.instance().runOnGLThread(r);
		else
			callbackStore.add(r);
	}
	//
	public synchronized void runCallbacks () {
		// Queued callbacks are posted in the order they were stored, then the queue is emptied;
		// while callbacks are disallowed, nothing is posted and the queue keeps every callback.
		if (allowNativeCallbacks && !callbackStore.isEmpty()) {
			for (Runnable i:callbackStore)
				AppActivity.instance ().runOnGLThread (i);
			callbackStore.clear ();
		}
	}
	//
	public static void allowNativeCallbacks (boolean allow) {
		// Needs onCreate to have set instance. Passing false only stops direct posting; passing
		// true also flushes everything queued while callbacks were off.
		instance.allowNativeCallbacks = allow;
		if (allow) instance.runCallbacks();
	}

	////////////////////////////////////////////////////////////////////
	// Wrappers for native functionality 
	//

	public static void setChatEditTextVisible(boolean visible, boolean isChatNeeded) {
		// isChatNeeded picks which of AppActivity's two inputs is shown or hidden;
		// getChatEditTextString reads from the matching one using the same flag.
		if(isChatNeeded)
			AppActivity.instance().setChatEditTextVisible(visible);
		else
			AppActivity.instance().setInputTextVisible(visible);
	}
	
	public static String getChatEditTextString(boolean isChatNeeded) {
		return isChatNeeded ?
				AppActivity.instance().onChatSendMessage() :
				AppActivity.instance().getTextInputString();
	}
	
	public static void onChatTap() {
		AppActivity.instance().onChatTap();
	}
	
	public static void setInputText(String text) {
		AppActivity.instance().setInputText(text);
	}
	
	public static void initInputTextParams(boolean isMultiline, int maxChars, float posX, float posY, float width, float height, int r, int g, int b)
	{
		AppActivity.instance().initInputTextParams(isMultiline,maxChars,posX,posY,width,height,r,g,b);
	}
	
	///////////////////////////////////////////////////////////////
	//
	public static String retrieveUTMValue(String utmKey) {
		// Reads the MEDIA_SOURCE preferences that InstallReceiver fills; a key that was never
		// stored gives an empty string, not null.
		SharedPreferences utmValues = 
				GameApp.instance().getSharedPreferences("MEDIA_SOURCE", Context.MODE_PRIVATE);
		String result = utmValues.getString(utmKey, "");
		return result;
	}
	//
	public static void clearUTMValues() {
		SharedPreferences utmValues =
				GameApp.instance().getSharedPreferences("MEDIA_SOURCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = utmValues.edit();
		// Removes every value in MEDIA_SOURCE at once, and commit makes the removal synchronous.
		editor.clear();
		editor.commit();
	}
}
