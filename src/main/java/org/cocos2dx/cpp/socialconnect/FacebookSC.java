/*
 * Wraps the Facebook SDK for native code: login, the current user's id and name, and the friends
 * list, each answered through a JNICallback. onCreate must run first, since it sets up the
 * callback manager and profile tracker that onActivityResult and onDestroy use. Results reach
 * native code as a Bundle with a success flag under PARAM_0 and a message or data bundle under
 * PARAM_1. Waiting callbacks sit in fields until an SDK callback answers them and clears them, so
 * each is invoked once.
 */
package org.cocos2dx.cpp.socialconnect;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.baselib.JNICallback;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSC {
	private static final String TAG = FacebookSC.class.getSimpleName();
	
	private static final String FACEBOOK_USER_INFO_ID_KEY = "id";
	private static final String FACEBOOK_USER_INFO_NAME_KEY = "name";
	
	/**
	 * Non-null while a login started by Login waits for the SDK's answer; while it is set, a
	 * second Login call is refused.
	 */
	private JNICallback loginCallback = null;
	/**
	 * Guards both waiting data callbacks, the user-info one and the friends one.
	 */
	private Object lock_onUserInfoCallback = new Object();
	private JNICallback onUserInfoCallback = null;
	private JNICallback onFriendsListCallback = null;
	
	private CallbackManager callbackManager = null;
	private ProfileTracker profileTracker = null;
	
	/**
	 * Filled by the profile tracker; an empty userId means no profile has arrived yet.
	 */
	private String userId = "";
	private String userName = "";
	
	
	/**
	 * With no activity instance it returns early, leaving the callback manager and tracker null.
	 */
	public void onCreate(Bundle savedInstanceState) {
		AppActivity activity = AppActivity.instance();
		if (activity == null) {
			return;
		}
		
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		
		// Each outcome answers the waiting login callback once and clears it; outcomes with no
		// waiting callback are ignored.
		LoginManager.getInstance().registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					if (loginCallback != null) {
						Log.w(TAG, "Facebook Login success");
						callCallback(loginCallback, true, "Facebook Login success");
						loginCallback = null;
					}
				}
			
				@Override
				public void onCancel() {
					if (loginCallback != null) {
						callCallback(loginCallback, false, "Facebook Login cancelled");
						loginCallback = null;
					}
				}
			
				@Override
				public void onError(FacebookException exception) {
					if (loginCallback != null) {
						callCallback(loginCallback, false, "Facebook Login failed with error: " + exception.toString());
						loginCallback = null;
					}
				}
			}
		);
		
		profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
        		if (currentProfile != null) {
					userId = currentProfile.getId();
					userName = currentProfile.getFirstName() + " " + currentProfile.getLastName();
					
					// The cache is updated before the lock is taken, so a RequestUserInfo call
					// that sees a non-empty id answers at once instead of waiting.
					synchronized(lock_onUserInfoCallback) {
						if (onUserInfoCallback != null) {
	        				Log.w(TAG, "Facebook Profile loaded: " + userId + ":" + userName);
	        				callCallback(onUserInfoCallback, true, getUserInfo());
	    					onUserInfoCallback = null;
	        			}
					}
        		}
            }
		};
	}

	private Bundle getUserInfo() {
	    Bundle userInfo = new Bundle();
	    userInfo.putString(FacebookSC.FACEBOOK_USER_INFO_ID_KEY, userId);
	    userInfo.putString(FacebookSC.FACEBOOK_USER_INFO_NAME_KEY, userName);
	    return userInfo;
	}

	/**
	 * The login dialog's result reaches the SDK callbacks above only through this call, so the
	 * activity must forward its results here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onDestroy() {
		profileTracker.stopTracking();
	}

	/**
	 * True only when there is a current access token and it has not expired.
	 */
	public boolean IsAuthorized() {
		return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
	}
	
	public void Login(boolean show_ui, JNICallback onLogin) {
		AppActivity activity = AppActivity.instance();
		if (activity == null) {
			return;
		}
		
		// An authorized user with show_ui false is answered without the dialog; show_ui true opens
		// the login flow unless one is already running.
		if (IsAuthorized() && !show_ui) {
			callCallback(onLogin, true, "Facebook Login success");
		} else if (loginCallback != null) {
			callCallback(onLogin, false, "Facebook Login is already in progress");
		} else {
			loginCallback = onLogin;
		
			// Asks for the public profile and friends read permissions; the answer arrives later
			// through the callback manager.
			LoginManager.getInstance().logInWithReadPermissions(activity,
					Arrays.asList("public_profile", "user_friends"));
		}
	}
	
	public void Logout() {
		LoginManager.getInstance().logOut();
	}
	
	
	/**
	 * Answers at once when not authorized or when the profile is cached. Otherwise it parks the
	 * callback until the profile tracker fires; the check and the parking share the tracker's lock.
	 * Only one callback waits, and a later request replaces an earlier one.
	 */
	public void RequestUserInfo(JNICallback onUserInfo) {
		
		if (!IsAuthorized()) {
			callCallback(onUserInfo, false, new Bundle());
		} else synchronized(lock_onUserInfoCallback) {
			if (!userId.isEmpty()) {
				callCallback(onUserInfo, true, getUserInfo());
			} else {
				onUserInfoCallback = onUserInfo;
			}
		}
	}
	
	/**
	 * Answers failure at once when not authorized. Otherwise the callback waits, replacing any
	 * earlier waiting one, while a Graph API request for the friends' id, name and installed
	 * fields runs in the background.
	 */
	public void RequestFriendsList(JNICallback onFriendsList) {
		
		if (!IsAuthorized()) {
			callCallback(onFriendsList, false, new Bundle());
		} else {
			// Waits in its own slot, under the same lock as RequestUserInfo's.
			synchronized(lock_onUserInfoCallback) {            			
				onFriendsListCallback = onFriendsList;
			}
	    	Bundle params = new Bundle();
            params.putString("fields", "id,name,installed");	        
    		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", params, HttpMethod.GET,
					new GraphRequest.Callback() {
				          public void onCompleted(GraphResponse response) {
				          	synchronized(lock_onUserInfoCallback) {
								if (onFriendsListCallback != null) {
									// An error answer carries no JSON object: a failure, as when not authorized.
									boolean answered = response.getJSONObject() != null;
			                        callCallback(onFriendsListCallback, answered, answered ? getFriendsList(response) : new Bundle());
									onFriendsListCallback = null;
								}
							}
				          }
					}
			).executeAsync();	        
		}
	}
	
	/**
	 * For two friends the bundle gets player0, player1 and friendsNumber 2; with an empty data
	 * array friendsNumber is never set. The raw JSON text is always added under "response", even
	 * when parsing fails.
	 */
	private Bundle getFriendsList(GraphResponse response) {
		// The response holds a "data" array of friends, each with "id", "name" and "installed" fields.
		// Each friend is stored as a tab-separated "id\tname\tinstalled" string under "player<index>".
		Bundle friendsInfo = new Bundle();
		
		String response_str =  response.getJSONObject().toString();
		
		try {
			JSONArray dataArr  = response.getJSONObject().getJSONArray("data");
			
			for (Integer i = 0; i != dataArr.length(); ++i) {
				 JSONObject friendData = dataArr.getJSONObject(i);
				 
				 String id = friendData.optString("id", "");
				 String name = friendData.optString("name", "");
				 Boolean installed = friendData.optBoolean("installed", false);
				 
				 String friend_id = "player" + i;
				 String friend_info = id + "\t" + name + "\t" + installed;
				 friendsInfo.putString(friend_id, friend_info);
				 friendsInfo.putInt("friendsNumber", i + 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		friendsInfo.putString("response", response_str);
		
		return friendsInfo;
	}
	
	/**
	 * Opens a fixed page in the browser through Cocos2dxHelper.
	 */
	public void OpenFacebookGroup() {
		Cocos2dxHelper.openURL("https://www.facebook.com/example.game/");
	}
	
	public void OpenInstagramGroup() {
		Cocos2dxHelper.openURL("https://www.instagram.com/example.game/");
	}
	

	private static void callCallback(JNICallback callback, boolean success) {
		if (callback != null) {
		    Bundle params = new Bundle();
		    params.putBoolean("PARAM_0", success);
			callback.InvokeMe(params);
		}
	}
	
	private static void callCallback(JNICallback callback, boolean success, String message) {
		if (callback != null) {
		    Bundle params = new Bundle();
		    params.putBoolean("PARAM_0", success);
		    params.putString("PARAM_1", message);
			callback.InvokeMe(params);
		}
	}
	
	/**
	 * Each overload does nothing for a null callback, so callers may pass null.
	 */
	private static void callCallback(JNICallback callback, boolean success, Bundle data) {
		if (callback != null) {
		    Bundle params = new Bundle();
		    params.putBoolean("PARAM_0", success);
		    params.putBundle("PARAM_1", data);
			callback.InvokeMe(params);
		}
	}
}
