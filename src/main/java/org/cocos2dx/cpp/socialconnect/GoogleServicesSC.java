/*
 * Wraps a Google Play services client with the Games and Plus APIs for the cocos2d-x activity, and
 * reports outcomes to native code through JNICallback bundles keyed "PARAM_0", "PARAM_1" and so
 * on. The constructor restores a persisted auto sign-in flag, onCreate builds the client, and
 * onStart connects when that flag is set and no resolution screen is pending. Sign-in state is
 * driven by onConnected, onConnectionFailed and onActivityResult, which notify the registered
 * login callback. Gifts go out through a send intent whose result returns in onActivityResult;
 * inbound pending gifts are read by GetPendingGifts and accepted by request id in AcceptGifts.
 * Most calls dereference mGoogleApiClient, so onCreate must have run before them.
 */
package org.cocos2dx.cpp.socialconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Set;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.baselib.JNICallback;
import org.cocos2dx.cpp.buildhelper.PackagaNameHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the client's connection and failure listener and as the quest update
 * listener, so all client events land in this one object.
 */
public class GoogleServicesSC implements 
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,
	QuestUpdateListener
{
	
	private static final String LOG_TAG = "GoogleServicesSC";
	  /* Request data */
	private static final int SEND_GIFT_CODE = 2;			// Sending gift intent code
	/**
	 * Request code that onActivityResult matches to resume sign-in after a connection resolution
	 * screen; each code here must differ so the switch can tell the results apart.
	 */
	private static final int REQUEST_RESOLVE = 4302694;		// lifecycle intent code
	private static final int REQUEST_ACHIEVEMENTS = 8564590;// Code for Achievements intent
	private static final int REQUEST_LEADERBOARD = 7489120;
	private static final int REQUEST_QUESTS = 990128; /* arbitrary */
	
	
	/* gift request data */
	private static final String KEY_GIFT_SENDER_USER_ID = "sender_uid";
	/**
	 * These keys name the fields of the gift JSON payload and are reused as keys in the per-gift
	 * bundles passed to native code; the request id key appears only in those bundles.
	 */
	private static final String KEY_GIFT_ID = "gift_id";
	private static final String KEY_GIFT_COUNT = "gift_count";
	private static final String KEY_GIFT_REQUEST_ID = "request_id";
	/**
	 * Passed to getSendIntent as the lifetime of a sent gift request, in days.
	 */
	private static final int GIFT_DEFAULT_LIFTIME = 7;
	
	/**
	 * Decoded in onCreate from the "icon" resource and stays null until then.
	 */
	private Bitmap mGiftIcon = null; /* Picture shown on gift requests */
	/**
	 * Non-null while a gift send screen is outstanding; SendGift ignores new sends until
	 * onActivityResult invokes and clears it.
	 */
	private JNICallback mGiftSentCallback = null;
	private JNICallback mGiftsReceivedCallback = null;
	/**
	 * Latched when gifts arrive before a receiver callback exists, so SetReceivedGiftCallback can
	 * deliver the notice late.
	 */
	private boolean mGiftsReceivedNotifyRequired = false;
	
	/**
	 * Stays null until onCreate builds it.
	 */
	GoogleApiClient mGoogleApiClient = null;
	/**
	 * Google+ id and formatted name, filled in onConnected and reset to empty strings in
	 * Disconnect.
	 */
	private String mPlusId = "";
	private String mPlusNickName = "";
	
	//Player ID is different from Google+ ID
	private String mPlayerId = "";
	
	/**
	 * When null, score submission and the leaderboard screen do nothing.
	 */
	String mLeaderbordId = null;
	   
	/* Auto sign in */
	boolean mAutoSignIn = false;
	
	/* User explicitly initiated login flag */
	boolean mUserInitiatedSignIn = false;

	/* Set while a resolution activity is pending */
	boolean mExpectingResolution = false;
	    
	/**
	 * Wraps the native login callback; null until SetLoginCallback is called.
	 */
	GamesClientCallback mConnectedCallback = null;
	QuestStatusCallback mQuestStatusCallback = null;
	
	/* File to store customization setting */
	static final String  GOOGLE_SC_FILENAME = "GoogleServicesFile";
	/**
	 * Preference key in GOOGLE_SC_FILENAME holding the persisted auto sign-in flag.
	 */
	static final String  GOOGLE_SC_AUTO_SIGN_IN = "GoogleServicesAutoSignIn";
	
	/**
	 * Turns connect and disconnect events into one boolean, true for connected, in PARAM_0.
	 */
	class GamesClientCallback { 
		
		JNICallback mCallback = null;
		
		GamesClientCallback (JNICallback callback) {
			mCallback = callback;	
		}
		
		/**
		 * With a null native callback the event is dropped without error.
		 */
		void OnBooleanEvent(boolean value) {
			Bundle bundle = new Bundle();
	        bundle.putBoolean("PARAM_0", value);
	        if (mCallback != null) {
	        	mCallback.InvokeMe(bundle);
	        }
		}	
	    public void OnConnected() {
	    	OnBooleanEvent(true);
	    }
	    public void OnDisconnected() {
	    	OnBooleanEvent(false);
	    }
	}
	
	/**
	 * Packs quest id, milestone id, player id and quest state into PARAM_0 through PARAM_3 for
	 * native code.
	 */
	class QuestStatusCallback
	{
		JNICallback mCallback = null;
		QuestStatusCallback(JNICallback callback) {
			mCallback = callback;	
		}
		public void Call(String questId, String milestoneId, String playerId, int questStatus){
			Bundle bundle = new Bundle();
	        bundle.putString("PARAM_0", questId);
	        bundle.putString("PARAM_1", milestoneId);
	        bundle.putString("PARAM_2", playerId);
	        bundle.putInt("PARAM_3", questStatus);
	        if (mCallback != null) {
	        	mCallback.InvokeMe(bundle);
	        }
		}	
	}

	/**
	 * Reads the persisted auto sign-in flag; if AppActivity.instance() is null at this point,
	 * mAutoSignIn keeps its default false.
	 */
	public GoogleServicesSC(String leaderbordId) {
		mLeaderbordId = leaderbordId;
		AutoSignIn();
	}

	/**
	 * Builds the client only once; a repeated call keeps the existing client but decodes the gift
	 * icon again.
	 */
	public void onCreate(Bundle savedInstanceState) {

		Activity activity = AppActivity.instance();
		if (activity != null) {
			if (mGoogleApiClient == null) {
				GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);

				// Sign-in and achievement popups from the Games API are anchored at the top centre
				// of the screen.
				builder.addApi(Games.API).addApi(Plus.API)
						.addScope(Plus.SCOPE_PLUS_LOGIN)
						.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this);

				mGoogleApiClient = builder.build();
			}

			mGiftIcon = BitmapFactory.decodeResource(
					activity.getResources(),
					PackagaNameHelper
							.getResourceValue("icon"));
		}
	}

	/**
	 * Skips connecting while a resolution screen is outstanding, because onActivityResult decides
	 * whether to reconnect when that screen returns.
	 */
	public void onStart() {
		if (!mExpectingResolution && mAutoSignIn) {
			Connect();
		}
	}
	
	//AUTHORISATION
	//----------------------------------------------------------
	public boolean IsAuthorized() {
		// Being authorized means only that the client is currently connected.
		return IsConnected();
	}

	/**
	 * Replaces any earlier login callback; if the client is already connected, OnConnected fires
	 * at once so a late registrant still learns the state.
	 */
	public void SetLoginCallback(JNICallback cb) {
		mConnectedCallback = new GamesClientCallback(cb);  
		if (IsAuthorized()) {
			mConnectedCallback.OnConnected();
		}
	}
	
	/* Callback notified when a quest is completed */
	public void SetQuestCompletedCallback(JNICallback cb) {
		mQuestStatusCallback = new QuestStatusCallback(cb);
	}
	
	/**
	 * The flag makes a later onConnectionFailed open the resolution screen instead of only
	 * reporting disconnected.
	 */
	public void Login() {
		mUserInitiatedSignIn = true;
		Connect();
	}

	/**
	 * Clears the persisted auto sign-in first so the next onStart does not reconnect.
	 */
	public void Logout() {
		Log.d(LOG_TAG, "GoogleServicesSC trying to log out");
		SetAutoSignIn(false);
		Disconnect();
	}
	
	//ACHIEVEMENTS-----------------------------------------------
	//--------------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	public void UnlockAchievement(String achievementId) {
		// Like the other achievement calls, this does nothing while disconnected, without
		// reporting it.
		if (IsConnected()) {
			Games.Achievements.unlock(mGoogleApiClient, achievementId);
		}
	}

	public void IncrementAchievement(String achievementId, int steps) {
		if (IsConnected()) {
			Games.Achievements
					.increment(mGoogleApiClient, achievementId, steps);
		}
	}

	public void SetAchievementSteps(String achievementId, int steps) {
		if (IsConnected()) {
			// A step count of zero is not sent.
			if(steps != 0) {
				Games.Achievements
				.setSteps(mGoogleApiClient, achievementId, steps);
				
			}
		}
	}

	public void ShowAchievements() {
		if (IsConnected()) {
			Activity activity = AppActivity.instance();
			if (activity != null) {
				// The result comes back through onActivityResult's default branch, where
				// RECONNECT_REQUIRED drops the connection.
				activity.startActivityForResult(Games.Achievements
						.getAchievementsIntent(mGoogleApiClient),
						REQUEST_ACHIEVEMENTS);
			}
		}
	}
	
	//LEADERBOARDS------------
	//------------------------------------------------------------------------------------------	
	public void SubmitLeaderbordScore(long score) {
		if (mLeaderbordId != null && IsConnected()) {
			Games.Leaderboards.submitScore(mGoogleApiClient, mLeaderbordId, score);
		}
	}

	public void ShowLeaderbords() {
		if (mLeaderbordId != null && IsConnected()) {
			Activity activity = AppActivity.instance();
			if (activity != null) {
				activity.startActivityForResult(
						Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, mLeaderbordId), 
						REQUEST_LEADERBOARD);
			}
		}
	}
		
	// QUESTS-----------------------------------------------
	//----------------------------------------------------------------------------------------------
	public void ShowQuests() {
		if (IsConnected()) {
			Activity activity = AppActivity.instance();
			if (activity != null) {
				// The quest screen's result is handled under REQUEST_QUESTS in onActivityResult.
				activity.startActivityForResult(
				// Call method to display the selected quests
				Games.Quests.getQuestsIntent(mGoogleApiClient, new int[] {
						2,
						101,
						3
				}), REQUEST_QUESTS);
			}
		}
	}
	
	//---------------------------------------------------------------------
	//Send/Receive gifts

	public void SetReceivedGiftCallback(JNICallback onReceived) {		
		// Delivers a gift notice that arrived before any callback was registered.
		mGiftsReceivedCallback = onReceived;
		if (mGiftsReceivedNotifyRequired) {
			OnGiftsReceived();
		}
	}
	
	/**
	 * Either notifies with PARAM_0 true and clears the latch, or sets the latch when no callback
	 * exists; several arrivals before registration collapse into one notice.
	 */
	private void OnGiftsReceived() {
		if (mGiftsReceivedCallback != null) {
			Bundle bundle = new Bundle();
	        bundle.putBoolean("PARAM_0", true);
	        mGiftsReceivedCallback.InvokeMe(bundle);
	        mGiftsReceivedNotifyRequired = false;
		} else {
			mGiftsReceivedNotifyRequired = true;
		}
	}
	
	/**
	 * Only one send runs at a time: while mGiftSentCallback is set, a call is ignored and
	 * onReceived is never invoked. For sender "u1", gift 3 and amount 5 the payload is a JSON
	 * object with sender_uid "u1", gift_id 3 and gift_count 5.
	 */
	public void SendGift(String senderId, int giftId, int amount, String description, JNICallback onReceived) {
		if (mGiftSentCallback == null && mGoogleApiClient != null && IsConnected()) {
			JSONObject data = new JSONObject();
			try {
				data.put(KEY_GIFT_SENDER_USER_ID, senderId);
				data.put(KEY_GIFT_ID, giftId);
				data.put(KEY_GIFT_COUNT, amount);
				mGiftSentCallback = onReceived;
				Activity activity = AppActivity.instance();
				if (activity != null) {
					// The payload is encoded with the default charset, and GetPendingGifts decodes
					// it the same way.
					activity.startActivityForResult(
							Games.Requests.getSendIntent(mGoogleApiClient, GameRequest.TYPE_GIFT, data.toString().getBytes(), GIFT_DEFAULT_LIFTIME, mGiftIcon, description), 
							SEND_GIFT_CODE);
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG,"GoogleServicesSC got 'JSONException', gift sending canceled");
	       		Log.e(LOG_TAG,"GoogleServicesSC " + e.toString()); 
			}
		}
	}
	
	/**
	 * A null callback makes this a no-op; otherwise the callback gets PARAM_0 as a success flag
	 * and PARAM_1 as a bundle of per-gift bundles keyed "0", "1" and so on, empty on failure or
	 * when disconnected.
	 */
	public void GetPendingGifts(JNICallback cb) {
		if (cb != null) {
			if (mGoogleApiClient != null && IsConnected()) {
				
				final JNICallback callback = cb;
				
				// The arguments are the request direction, the gift type and a sort order value.
				PendingResult<Requests.LoadRequestsResult> result = Games.Requests.loadRequests(mGoogleApiClient, 
						0, /* inbound requests */
						GameRequest.TYPE_GIFT, 
						0);
						
						
				result.setResultCallback(new ResultCallback<Requests.LoadRequestsResult>()
					{
						@Override
						public void onResult(Requests.LoadRequestsResult requests)
					   {
							
							Bundle bundle = new Bundle();
							Bundle data = new Bundle();
							boolean reply = false;
							
							if (requests.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
								reply = true;
							}
					        bundle.putBoolean("PARAM_0", reply);
							
							if (!reply) {
								bundle.putBundle("PARAM_1", data);
								callback.InvokeMe(bundle);
							} else {
								// Starting at -1 gives the first stored gift key "0"; with three
								// pending gifts where the second has a bad payload, the stored
								// keys are "0" and "1".
								int giftCount = -1;
								GameRequestBuffer buffer = requests.getRequests(GameRequest.TYPE_GIFT);
								for (int i = 0; i < buffer.getCount(); i++){
									GameRequest req = buffer.get(i);
									// Gifts that are no longer pending are left out.
									if (req.getStatus() == GameRequest.STATUS_PENDING) {
										try {
											String notificationData = new String(req.getData());
											JSONObject json = new JSONObject(notificationData);
											Bundle giftData = new Bundle();
											giftData.putString(KEY_GIFT_SENDER_USER_ID, json.getString(KEY_GIFT_SENDER_USER_ID));
											giftData.putInt(KEY_GIFT_ID,json.getInt(KEY_GIFT_ID));
											giftData.putInt(KEY_GIFT_COUNT, json.getInt(KEY_GIFT_COUNT));
											giftData.putString(KEY_GIFT_REQUEST_ID, req.getRequestId());
											
											giftCount = giftCount +1;									
											data.putBundle(Integer.toString(giftCount), giftData);											
										} catch (JSONException e) { 
											Log.e(LOG_TAG,"GoogleServicesSC got 'JSONException', gift skipped");
								       		Log.e(LOG_TAG,"GoogleServicesSC " + e.toString());
								       		
								       		/* If gift is incorrect - dismiss it */
								       		Games.Requests.dismissRequest(mGoogleApiClient, req.getRequestId());
										}
									}
								}
								// Released only after every needed value has been copied into
								// bundles.
								buffer.release();
					        	bundle.putBundle("PARAM_1", data);
					        	callback.InvokeMe(bundle);
							}
					    }
				    }
				);
				
			} else {
				Bundle bundle = new Bundle();
				Bundle data = new Bundle();
				bundle.putBoolean("PARAM_0", false);
				bundle.putBundle("PARAM_1",data);
				cb.InvokeMe(bundle);
			}
		}
	}
	
	/**
	 * Expects a bundle of request id strings keyed "0" to "n-1"; an empty bundle reports success
	 * at once, even while disconnected.
	 */
	public void AcceptGifts(Bundle gifts, JNICallback onAccepted) {
		if (gifts.isEmpty()) {
			Bundle bundle = new Bundle();
	        bundle.putBoolean("PARAM_0", true);
	        onAccepted.InvokeMe(bundle);
		} else {
			if (mGoogleApiClient != null && IsConnected()) {
				
				final ArrayList<String> giftsToAccept = new ArrayList<String>();
				// Keys must run without gaps from "0"; a missing key makes getString return null
				// for that entry.
				for(int i=0; i<gifts.size(); i++) {
				    giftsToAccept.add(gifts.getString(Integer.toString(i)));
				}
				
				final JNICallback onAcceptedCb = onAccepted;
				Games.Requests.acceptRequests(mGoogleApiClient, giftsToAccept)
					.setResultCallback(
						new ResultCallback<Requests.UpdateRequestsResult>() {
					        @Override
					        public void onResult(
					        		Requests.UpdateRequestsResult requestsResult) {
					          
					          Bundle bundle = new Bundle();
					          
					          int failures = 0;
					          // Only ids passed in this call are counted, and any nonzero outcome
					          // counts as a failure; accepting "a" and "b" where "b" fails gives
					          // one failure and PARAM_0 false.
					          Set<String> requestIds = requestsResult.getRequestIds();
					          for (String requestId: requestIds) {
					        	  if (giftsToAccept.contains(requestId)){
					        		  int requestOutcome = requestsResult.getRequestOutcome(requestId);
					        		  // count every outcome other than success
					        		  if (requestOutcome != 0) {
					        			  failures = failures + 1;
					        		  }
					        	  }
					          }
					          boolean res = (failures == 0);
					          bundle.putBoolean("PARAM_0", res);
					          
					          onAcceptedCb.InvokeMe(bundle);
					        }
				        });
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean("PARAM_0", false);
				onAccepted.InvokeMe(bundle);
			}
		}		
	}
		
	/**
	 * Does nothing while disconnected.
	 */
	public void SendEvent(String eventId, int steps) {
		if (IsConnected()) {
			Games.Events.increment(mGoogleApiClient, eventId, steps);
		}
	}
	
	public void ClaimQuestReward(String questId, String milestoneId) {
		if (IsConnected()) {
			Games.Quests.claim(mGoogleApiClient, questId, milestoneId);
		}
	}
		
	public String GetPlusId() {
		return mPlusId;
	}
	
	public String GetNickname() {
		return mPlusNickName;
	}
	
	///////////////////////////////////////////////////////////////////////////	
	
		
	private void Connect() {
		// Avoids starting a second connection attempt on a client that is already connected.
		if (mGoogleApiClient.isConnected() == false){
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Acts only on a connected client: clears cached ids, signs out of Games, disconnects and then
	 * notifies; when not connected nothing happens and no callback fires.
	 */
	private void Disconnect() {
		if (mGoogleApiClient.isConnected()) {
			mPlusId = "";
			mPlusNickName = "";
			mPlayerId = "";
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			if (mConnectedCallback != null) {
				mConnectedCallback.OnDisconnected();
			}
		} 
	}
	
	private boolean IsConnected() {
		return mGoogleApiClient.isConnected();
	}
	
		
	// Starts the resolution of a failed connection, if it has one;
	// otherwise reports the client as disconnected.
	void ResolveConnectionResult(ConnectionResult result) {
		// Prevents opening a second resolution screen while one is still pending.
		if (mExpectingResolution) {
			Log.d(LOG_TAG, "GoogleServicesSC already expecting the result");
			return;
		}

		Log.d(LOG_TAG, "GoogleServicesSC trying to resolve result: " + result);
		if (result.hasResolution()) {
			Log.d(LOG_TAG,
					"GoogleServicesSC seems we have a resolution - starting it");

			// There's still hope. Maybe we can resolve it.
			try {
				// Set before launching the screen so failures reported meanwhile do not start
				// another; onActivityResult clears it.
				mExpectingResolution = true;
				Activity activity = AppActivity.instance();
				if (activity != null) {
					result.startResolutionForResult(activity,
							REQUEST_RESOLVE);
				}
			} catch (IntentSender.SendIntentException e) {
				// We can't launch the intent. This means that we should try to
				// connect
				// again.
				Log.d(LOG_TAG,
						"GoogleServicesSC got 'SendIntentException', so connecting again");
				// With the resolution screen unavailable, a plain connect attempt is made again.
				Connect();
			}
		} else {
			// Not resolvable... so game over.
			if (mConnectedCallback != null) {
				mConnectedCallback.OnDisconnected();
			}
			Log.d(LOG_TAG,
					"GoogleServicesSC seems we have no resolution - giving up");
		}
	}
		
	/**
	 * The host activity must forward its results here for gift, sign-in and quest screens to be
	 * handled.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		switch (requestCode) {
	    case SEND_GIFT_CODE:
	    	/** Result from sending gift */
	    	if (mGiftSentCallback != null) {
	    		Bundle bundle = new Bundle();
		        // PARAM_0 is true only for RESULT_OK; clearing the callback afterwards lets the
		        // next SendGift proceed.
		        bundle.putBoolean("PARAM_0", (responseCode == Activity.RESULT_OK));
		        mGiftSentCallback.InvokeMe(bundle);
		        mGiftSentCallback = null;
	        }
	        break;
	    case REQUEST_RESOLVE:
	    	// Cleared first so onStart and ResolveConnectionResult can act again.
	    	mExpectingResolution = false;
	    	if (responseCode == Activity.RESULT_OK) {

				Log.d(LOG_TAG,
						"GoogleServicesSC resolution was successful, so connecting again");
				Connect();

			} else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {

				Log.d(LOG_TAG,
						"GoogleServicesSC resolution was RECONNECT_REQUIRED, so reconnecting.");
				Connect();

			} else if (responseCode == Activity.RESULT_CANCELED) {

				// User cancelled.
				Log.d(LOG_TAG,
						"GoogleServicesSC got a cancellation result, so disconnecting.");

				// Later connection failures then only report disconnected instead of opening the
				// resolution screen again. A client that never connected is told here, as Disconnect
				// tells only a connected one.
				mUserInitiatedSignIn = false;
				if (!IsConnected() && mConnectedCallback != null) {
					mConnectedCallback.OnDisconnected();
				}
				Disconnect();

			} else {

				// Whatever is the problem, we assume that it's unrecoverable and we give up!
				// This will also catch the GAMES_ACTIVITY_RESULT_SIGN_IN_FAILED error case.
				Log.d(LOG_TAG, "resolution was failed, response code is "
						+ responseCode + ", so giving up.");
				if (mConnectedCallback != null) {
					mConnectedCallback.OnDisconnected();
				}
			}
			break;
	    // Only a completed or accepted quest with a registered callback returns early; every other
	    // case falls into the default branch.
	    case REQUEST_QUESTS: // This event is when getQuestsIntent is called 
	    	if (responseCode == Activity.RESULT_OK) {
	    	    Quest quest = intent.getParcelableExtra("quest");
	    	    if (quest.getState() == Quest.STATE_COMPLETED || quest.getState() == Quest.STATE_ACCEPTED)
	    	    {
	    	    	if (mQuestStatusCallback != null) {
		    	    	// mPlayerId is the Games player id cached in onConnected, which differs
		    	    	// from the Plus id.
		    	    	mQuestStatusCallback.Call(quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId(),mPlayerId, quest.getState());
		    	    	return;
		    	    }
	    	    }
	    	}
	    	// fall through
	    default:
	    	// RECONNECT_REQUIRED from any Games screen disconnects without signing out or clearing
	    	// cached ids, unlike Disconnect, and keeps the auto sign-in flag.
	    	if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                // Drop the connection and notify the caller.
	    		if (mGoogleApiClient.isConnected()) {
	    			mGoogleApiClient.disconnect();
					if (mConnectedCallback != null) {
						mConnectedCallback.OnDisconnected();
					}
				}
            }
	    	break;
	    }
   }

	/**
	 * A null result is ignored; otherwise a user-started sign-in goes to resolution, while an
	 * automatic one only reports disconnected.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
		if (result!= null){
			// The readable code is used only for logging.
			String code = errorCodeToString(result.getErrorCode());
			Log.d(LOG_TAG, "connection failure:");
			Log.d(LOG_TAG, "LOG_TAG code: " + code);
			Log.d(LOG_TAG, "LOG_TAG resolvable: " + result.hasResolution());
			Log.d(LOG_TAG, "LOG_TAG details: " + result.toString());
			
			if (mUserInitiatedSignIn) {
				ResolveConnectionResult(result);
			} else {
				if (mConnectedCallback != null) {
					mConnectedCallback.OnDisconnected();				
				}
			}
		}
	}
	
	/**
	 * Caches ids, notifies the login callback, registers quest and request listeners, checks for
	 * waiting gifts and persists auto sign-in as on.
	 */
	@Override
	public void onConnected(Bundle connectionHint)  {
		
		// When no person is returned, the Plus id and nickname keep their earlier values.
		Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		if (currentPerson != null) {
			mPlusId = currentPerson.getId(); 
			mPlusNickName = currentPerson.getName().getFormatted();
		}
		
		Player currentPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient); 
		if (currentPlayer != null) {
			mPlayerId = currentPlayer.getPlayerId();
		}
		
		if(mConnectedCallback != null) {
			mConnectedCallback.OnConnected();
		}	
		
		/* Register listener to receive quest update events */ 
		Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
		
		/** Register notifications listener */
		Games.Requests.registerRequestListener(mGoogleApiClient, mRequestListener);
		
		/** Load notifications data */
		Games.Requests.loadRequests(mGoogleApiClient,
				0, /* inbound requests */
				GameRequest.TYPE_GIFT, 
				0)
					.setResultCallback(
						new ResultCallback<Requests.LoadRequestsResult>() {
							@Override
							public void onResult(Requests.LoadRequestsResult requestsResult) {
								if (requestsResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
									GameRequestBuffer buffer = requestsResult.getRequests(GameRequest.TYPE_GIFT);
									// Any gift in the buffer, whatever its status, triggers a
									// single notice.
									if (buffer.getCount() > 0) {
										OnGiftsReceived();
									}
									buffer.release();
								}
							}
						});
		
		// Persisting true makes onStart connect automatically on later launches.
		SetAutoSignIn(true);
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(LOG_TAG, "GoogleServicesSC connection suspended");
	}

	/**
	 * Forwards quest completions pushed by the client to the native quest callback.
	 */
	@Override
	public void onQuestCompleted(Quest quest) {
		if (mQuestStatusCallback != null) {
			mQuestStatusCallback.Call(quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId(),mPlayerId, quest.getState());
		}
	}

	/**
	 * Writes synchronously with commit; without an activity only the in-memory flag changes.
	 */
	private void SetAutoSignIn(Boolean value) {
		mAutoSignIn = value;
		Activity activity = AppActivity.instance();
		if (activity!= null) {
			SharedPreferences settings = activity.getSharedPreferences(GOOGLE_SC_FILENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(GOOGLE_SC_AUTO_SIGN_IN, value); 
			editor.commit();	
		}
	}
	
	/**
	 * Defaults to false when the flag has never been stored.
	 */
	private Boolean AutoSignIn() {
		Activity activity = AppActivity.instance();
		if (activity != null) {
			// Restore the stored auto sign-in flag
			SharedPreferences settings = activity.getSharedPreferences(GOOGLE_SC_FILENAME, Context.MODE_PRIVATE);
			mAutoSignIn = settings.getBoolean(GOOGLE_SC_AUTO_SIGN_IN, false);
			return mAutoSignIn;
		} 
		return false;
	}
	
	/**
	 * Gives a readable name with the numeric code for logging; an unlisted code such as 99 yields
	 * "Unknown error code 99".
	 */
	static String errorCodeToString(int code) {
        switch (code) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS(" + code + ")";
            case ConnectionResult.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR(" + code + ")";
            case ConnectionResult.INTERNAL_ERROR:
                return "INTERNAL_ERROR(" + code + ")";
            case ConnectionResult.INVALID_ACCOUNT:
                return "INVALID_ACCOUNT(" + code + ")";
            case ConnectionResult.LICENSE_CHECK_FAILED:
                return "LICENSE_CHECK_FAILED(" + code + ")";
            case ConnectionResult.NETWORK_ERROR:
                return "NETWORK_ERROR(" + code + ")";
            case ConnectionResult.RESOLUTION_REQUIRED:
                return "RESOLUTION_REQUIRED(" + code + ")";
            case ConnectionResult.SERVICE_DISABLED:
                return "SERVICE_DISABLED(" + code + ")";
            case ConnectionResult.SERVICE_INVALID:
                return "SERVICE_INVALID(" + code + ")";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING(" + code + ")";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED(" + code + ")";
            case ConnectionResult.SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED(" + code + ")";
            default:
                return "Unknown error code " + code;
        }
    }
	
	/**
	 * Registered in onConnected; incoming gift requests raise a gift notice, while other request
	 * types and removals are ignored.
	 */
	private final OnRequestReceivedListener mRequestListener = new OnRequestReceivedListener() {
        @Override
        public void onRequestReceived(GameRequest request) {
        	if (request.getType() == GameRequest.TYPE_GIFT) {
        		OnGiftsReceived();
            }
        }
        @Override
        public void onRequestRemoved(String requestId) {
        }
    };
}
