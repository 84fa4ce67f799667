/*
 * Connects the OK.ru Android SDK to native game code through JNICallback objects, packing every
 * result into Bundles keyed PARAM_0, PARAM_1 and so on. onCreate builds one SDK instance shared
 * across instances. Login checks stored tokens and either reports success through onSuccess and
 * onLogin or falls back to RefreshToken's authorization request. onLogin then fetches the current
 * user and starts InitializeRestHelper. Network calls mostly run in AsyncTask background threads
 * and answer callbacks in onPostExecute. Messaging, launch events and payment reports act only
 * once mHelperIsReady has turned true after the helper's asynchronous sdkInit.
 */
package org.cocos2dx.cpp.socialconnect;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Currency;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.baselib.JNICallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.OKRestHelper;
import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.OkRequestMode;
import ru.ok.android.sdk.util.OkAuthType;
import ru.ok.android.sdk.util.OkDevice;

public class OdnoklassnikiSC implements OkListener
{

	private static final String LOG_TAG = "OdnoklassnikiSC";
	String id;
	String key;

	//Redirect Url for receiving OAuth 2.0 authorization result.
	private final static String REDIRECT_URL = "okauth://okYOUR_APP_ID";
	/**
	 * Shared by all instances. It stays null when onCreate runs without an activity, and of the
	 * public methods only onStart, Login and RequestReferralStatus check for that.
	 */
	static Odnoklassniki mOdnoklassniki = null;
	/**
	 * REST helper built by InitializeRestHelper; it may be used only after mHelperIsReady becomes
	 * true, and Logout drops it.
	 */
	static OKRestHelper mHelper = null;
	/**
	 * Set from onPostExecute on the main thread; helper-based methods check it first and skip
	 * their request while it is false.
	 */
	private Boolean mHelperIsReady = false;
	private Boolean mLoggedIn = false;
	/**
	 * Held until the login outcome is known; cleared after a successful user-info answer or
	 * onLogin(false), but not by onUserInfoError.
	 */
	private static JNICallback mLoginCallback = null;
	/**
	 * Shared by GetFriends and RequestFriendsInfo across the two-step lookup; a new GetFriends
	 * call replaces any pending callback.
	 */
	private static JNICallback _onFriendsCallback = null;

	/**
	 * Without an activity the SDK instance stays null, and Login and RefreshToken then do nothing.
	 */
	public void onCreate(android.os.Bundle savedInstanceState, String appId, String appKey)
	{
		id = appId;
		key = appKey;
		AppActivity activity = AppActivity.instance();
		if (activity != null)
		{
			mOdnoklassniki = Odnoklassniki.createInstance(
					activity.getApplicationContext(),
					appId,
					appKey);
		}
	}

	/**
	 * RefreshToken clears tokens first, so every start asks for a fresh authorization.
	 */
	public void onStart()
	{
		Log.d(LOG_TAG, "OK onStart");
		RefreshToken();
	}

	public boolean IsAuthorised()
	{
		return mLoggedIn;
	}

	/**
	 * If the SDK instance is null the callback is neither stored nor ever invoked.
	 */
	public void Login(JNICallback onLoginComplete)
	{
		Log.d(LOG_TAG, "OK Logging in");
		if (mOdnoklassniki != null)
		{
			// Stored before the asynchronous check so onLogin and RequestUserInfo can answer it
			// later.
			mLoginCallback = onLoginComplete;
			final OdnoklassnikiSC sc = this;
			mOdnoklassniki.checkValidTokens(new OkListener()
			{
				@Override
				public void onSuccess(JSONObject json)
				{
					// sc.onSuccess calls onLogin, which sets mLoggedIn again from whether the JSON
					// held an access_token.
					mLoggedIn = true;
					sc.onSuccess(json);
					// onLogin(true) also calls InitializeRestHelper, so a valid token starts two
					// initializations and the later one's mHelper remains.
					InitializeRestHelper();
				}

				@Override
				public void onError(String error)
				{
					mLoggedIn = false;
					// An invalid or missing token falls back to a full re-authorization instead of
					// reporting failure.
					RefreshToken();
				}
			});
		}
	}

	/**
	 * Clearing the helper makes later messaging calls behave as if the helper were not ready.
	 */
	public void Logout()
	{
		Log.d(LOG_TAG, "OK Logging out");
		mOdnoklassniki.clearTokens();
		mLoggedIn = false;
		if(mHelperIsReady) {
			mHelperIsReady = false;
			mHelper = null;
		}
	}

	public void GetFriends(JNICallback friendsCallback)
	{
		Log.d(LOG_TAG, "OK Request friends list");
		_onFriendsCallback = friendsCallback;

		new AsyncTask<Void, Void, String>()
		{
			// Answers with an empty PARAM_0 bundle and clears the callback so this path fires it
			// at most once.
			private void onFriendListError()
			{
				if (_onFriendsCallback != null)
				{
					Bundle resultFriends = new Bundle();
					resultFriends.putBundle("PARAM_0", new Bundle());
					_onFriendsCallback.InvokeMe(resultFriends);
					_onFriendsCallback = null;
				}
			}

			@Override
			protected String doInBackground(Void... params)
			{
				String friends = null;
				try
				{
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("devices", "ANDROID");
					friends = mOdnoklassniki.request("friends.get", parameters, "get");
				}
				catch (IOException e)
				{
					Log.e("LOG_TAG", "OK Failed to request friends list", e);
				}
				return friends;
			}

			@Override
			protected void onPostExecute(String json)
			{
				if (json != null && !json.isEmpty())
					{
						Log.v(LOG_TAG, "OK Response on friends.get :  + result");
						try
						{
							// friends.get is expected to return a bare JSON array of ids; an
							// object response throws JSONException and takes the error path.
							JSONArray uids = new JSONArray(json);
							if (uids != null && uids.length() != 0)
							{
								// Joins non-empty ids with commas, e.g. ["1","","3"] becomes
								// "1,3".
								String ids = "";
								for (int i = 0; i < uids.length(); ++i)
								{
									String id = uids.optString(i, "");
									if (!id.isEmpty())
									{
										if (!ids.isEmpty())
											ids += ",";
										ids += id;
									}
								}
								// An array holding only empty strings counts as no friends.
								if (ids.isEmpty())
								{
									onFriendListError();
								}
								else
								{
									RequestFriendsInfo(ids);
								}
							}
							else
							{
								onFriendListError();
							}
						}
						catch (JSONException e)
						{
							Log.e("LOG_TAG", "OK Failed to parse user friend ids", e);
							onFriendListError();
						}
					}
					else
					{
						onFriendListError();
					}
			}
		}.execute();
	}

	/**
	 * Answers mLoginCallback with PARAM_0 success flag, PARAM_1 uid and PARAM_2 name; failures
	 * send false with two empty strings.
	 */
	public void RequestUserInfo()
	{
		new AsyncTask<Void, Void, String>()
		{
			private void onUserInfoError()
			{
				if (mLoginCallback != null)
				{
					Bundle resultUserInfo = new Bundle();
					resultUserInfo.putBoolean("PARAM_0", false);
					resultUserInfo.putString("PARAM_1", "");
					resultUserInfo.putString("PARAM_2", "");
					mLoginCallback.InvokeMe(resultUserInfo);
				}
			}

			@Override
			protected String doInBackground(Void... params)
			{
				String json = null;
				try
				{
					json = mOdnoklassniki.request("users.getCurrentUser", null, "get");
				}
				catch (Exception e)
				{
					Log.e("LOG_TAG", "OK Failed to get current user info", e);
				}
				return json;
			}

			@Override
			protected void onPostExecute(String json)
			{
				if (json != null && !json.isEmpty())
				{
					Log.v(LOG_TAG, "OK Get current user result: " + json);
					JSONObject userInfo = null;
					try
					{
						userInfo = new JSONObject(json);
					}
					catch (JSONException e)
					{
						Log.e("LOG_TAG", "OK Failed to parse current user info", e);
					}
					if (userInfo == null)
					{
						onUserInfoError();
					}
					else
					{
						Bundle resultUserInfo = new Bundle();
						// An API failure arrives as a well-formed object with error_msg, so
						// successful parsing alone does not mean success.
						String message = userInfo.optString("error_msg");
						if (!message.isEmpty())
						{
							onUserInfoError();
							Log.e(LOG_TAG, "OK ERROR: Get current user result: " + message);
						}
						else
						{
							resultUserInfo.putBoolean("PARAM_0", true);
							resultUserInfo.putString("PARAM_1", userInfo.optString("uid"));
							resultUserInfo.putString("PARAM_2", userInfo.optString("name"));
							if (mLoginCallback != null)
							{
								mLoginCallback.InvokeMe(resultUserInfo);
								mLoginCallback = null;
							}
						}
					}
				}
				else
				{
					onUserInfoError();
				}
			}
		}.execute();
	}
	
	/**
	 * The callback is kept per task rather than in a static field, so overlapping calls do not
	 * overwrite each other.
	 */
	public void GetAppFriends(final JNICallback _onAppFriendsCallback)
	{
		Log.d(LOG_TAG, "OK Request app friends list");

		new AsyncTask<Void, Void, String>()
		{
			private JNICallback mOnAppFriends = _onAppFriendsCallback;
			private void onFriendListError()
			{
				if (mOnAppFriends != null)
				{
					Bundle resultFriends = new Bundle();
					resultFriends.putBundle("PARAM_0", new Bundle());
					mOnAppFriends.InvokeMe(resultFriends);
				}
			}

			@Override
			protected String doInBackground(Void... params)
			{
				String friends = null;
				try
				{
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("devices", "ANDROID");
					friends = mOdnoklassniki.request("friends.getAppUsers", null, "get");
				}
				catch (IOException e)
				{
					Log.e("LOG_TAG", "OK Failed to request friends list", e);
				}
				return friends;
			}

			@Override
			protected void onPostExecute(String json)
			{
				if (json != null && !json.isEmpty())
					{
						Log.v(LOG_TAG, "OK Response on friends.getAppUsers :  + result");
						JSONArray uids_array = null;
						try
						{
							// Expects an object whose "uids" field is an array; a missing field
							// leaves uids_array null and reports an empty result.
							JSONObject result = new JSONObject(json);
							uids_array = result.optJSONArray("uids");
						}
						catch (JSONException e)
						{
							Log.e("LOG_TAG", "OK Failed to parse user friend ids", e);
						}

						if (null != uids_array && uids_array.length() != 0)
						{
							Bundle uids = new Bundle();
							for (int i = 0; i < uids_array.length(); ++i)
							{
								// Keys follow the index, e.g. ["5","9"] gives to[0]=5 and to[1]=9;
								// empty ids are kept as empty strings.
								uids.putString("to[" + i + "]", uids_array.optString(i, ""));
							}

							Bundle recipients = new Bundle();
							recipients.putBundle("PARAM_0", uids);
							
							if(mOnAppFriends != null) {
								mOnAppFriends.InvokeMe(recipients);
							}
						}
						else
						{
							onFriendListError();
						}
					}
					else
					{
						onFriendListError();
					}
			}
		}.execute();
	}

	/**
	 * Second step of GetFriends: receives the comma-joined ids as params[0] and asks only for uid
	 * and name.
	 */
	private void RequestFriendsInfo(String ids)
	{
		new AsyncTask<String, Void, String>()
		{
			private void onUserInfosError()
			{
				if (_onFriendsCallback != null)
				{
					Bundle resultFriends = new Bundle();
					resultFriends.putBundle("PARAM_0", new Bundle());
					_onFriendsCallback.InvokeMe(resultFriends);
					_onFriendsCallback = null;
				}
			}

			@Override
			protected String doInBackground(String... params)
			{
				String json = null;
				try
				{
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("uids", params[0]);
					parameters.put("fields", "uid,name");
					json = mOdnoklassniki.request("users.getInfo", parameters, "get");
				}
				catch (Exception e)
				{
					Log.e("LOG_TAG", "OK Failed to get user infos", e);
				}
				return json;
			}

			@Override
			protected void onPostExecute(String json)
			{
				if (json != null && !json.isEmpty())
				{
					Log.v(LOG_TAG, "OK Get user infos result: " + json);
					JSONArray userInfos = null;
					try
					{
						userInfos = new JSONArray(json);
					}
					catch (JSONException e)
					{
						Log.e("LOG_TAG", "OK Failed to parse user infos", e);
					}
					if (userInfos == null || userInfos.length() == 0)
					{
						onUserInfosError();
					}
					else
					{
						Bundle friends = new Bundle();
						for (int i = 0; i < userInfos.length(); ++i)
						{
							JSONObject friend = userInfos.optJSONObject(i);
							if (friend != null)
							{
								Bundle userInfo = new Bundle();
								userInfo.putString("id", friend.optString("uid"));
								userInfo.putString("name", friend.optString("name"));
								// Keys use the array index, so skipped non-object entries leave
								// gaps in the PARAM_ numbering.
								friends.putBundle("PARAM_" + i, userInfo);
							}
						}
						Bundle resultFriends = new Bundle();
						resultFriends.putBundle("PARAM_0", friends);
						// Unlike the error path, success leaves _onFriendsCallback set.
						if (_onFriendsCallback != null)
						{
							_onFriendsCallback.InvokeMe(resultFriends);
						}
					}
				}
				else
				{
					onUserInfosError();
				}
			}
		}.execute(ids);
	}

	public void InviteFriends()
	{
		HashMap<String,String> InvitationParameters = new HashMap<String, String>();
		mOdnoklassniki.performAppInvite(AppActivity.instance(), InvitationParameters);
	}

	public void OpenGroup()
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ok.ru/group/00000000000000"));
		AppActivity.instance().startActivity(browserIntent);
	}

	/**
	 * The request runs on the calling thread. A response of exactly "0" means no referral; any
	 * other text counts as a referral and starts the REST helper. Any exception, including a null
	 * response, reports false.
	 */
	public void RequestReferralStatus(final JNICallback _referralCallback)
	{
		final Bundle result = new Bundle();
		if (mOdnoklassniki == null)
		{
			result.putBoolean("PARAM_0", false);
			_referralCallback.InvokeMe(result);
		}
		else
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("adv_id", OkDevice.getAdvertisingId(AppActivity.instance()));
			try
			{
				String response = mOdnoklassniki.request(
						"sdk.getInstallSource",
						params,
						EnumSet.of(OkRequestMode.GET, OkRequestMode.UNSIGNED));
				boolean isFromRef = !response.equals("0");
				if (isFromRef)
				{
					InitializeRestHelper();
				}
				result.putBoolean("PARAM_0", isFromRef);
				_referralCallback.InvokeMe(result);
			}
			catch (Exception e)
			{
				result.putBoolean("PARAM_0", false);
				_referralCallback.InvokeMe(result);
			}
		}
	}

	/**
	 * Returns silently without an SDK instance, and exceptions are swallowed, so in those cases
	 * neither runnable runs.
	 */
	public void RequestReferralStatus(Runnable success, Runnable fail)
	{
		if(mOdnoklassniki == null) {
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("adv_id", OkDevice.getAdvertisingId(AppActivity.instance()));
		try
		{
			String response = mOdnoklassniki.request(
				"sdk.getInstallSource", 
				params, 
				EnumSet.of(OkRequestMode.GET, OkRequestMode.UNSIGNED ));
			boolean isFromRef = !response.equals("0");
			if(isFromRef)
			{
				success.run();
			} else {
				fail.run();
			}
		}
		catch (Exception e)
		{
			//Nothing to do here
		}
	}
	
	/**
	 * Reads the version name from the package manager; the helper's results are ignored.
	 */
	public void PostLaunchEvent()
	{
		try
		{
			PackageInfo pInfo = AppActivity.instance().getPackageManager().getPackageInfo(
					AppActivity.instance().getPackageName(), 0);
			String appVersion = pInfo.versionName;
			if(mHelperIsReady) {
				mHelper.sdkSendLaunchEvent(appVersion, new OkListener()
				{
					@Override
					public void onSuccess(JSONObject jsonObject)
					{
						//Nothing to do here
					}

					@Override
					public void onError(String s)
					{
						//Nothing to do here
					}
				});
			}
		}
		catch (Exception e)
		{
			//Nothing to do here
		}
	}

	public void PostPaymentEvent(String orderID, float cost, String currencyCode)
	{
		try
		{
			if (mHelperIsReady && mOdnoklassniki != null)
			{
				// An unknown currency code makes Currency.getInstance throw
				// IllegalArgumentException, which the catch swallows.
				Currency currency = Currency.getInstance(currencyCode);
				// Locale.US forces a dot separator and two decimals, e.g. 1.5f becomes "1.50".
				String payment_value = String.format(Locale.US, "%.2f", cost);
				mOdnoklassniki.reportPayment(orderID, payment_value, currency);
			}
		}
		catch (Exception ex)
		{
			//Nothing to do here
		}
	}

	/**
	 * Builds {"media":[text status, app link with one image]} and hands the serialized string to
	 * performPosting.
	 */
	public void PostToNewsfeed(String comment, String description)
	{
		try
		{
			//Preparing post parameters
			JSONArray media = new JSONArray();

			JSONObject status = new JSONObject();
			status.put("text", comment);
			status.put("type", "text");
			media.put(status);

			JSONObject link = new JSONObject();
			link.put("text", " ");
			JSONArray images = new JSONArray();

			JSONObject image = new JSONObject();
			image.put("title", description);
			image.put("mark", "pocket_tower");
			image.put("url", "http://cdn.example/icons/icon_160.png");
			images.put(image);

			link.put("images", images);
			link.put("type", "app");
			media.put(link);

			JSONObject attachment = new JSONObject();
			attachment.put("media", media);
			String jsonAttachString = attachment.toString();

			mOdnoklassniki.performPosting(AppActivity.instance(), jsonAttachString, true, null);
		}
		catch (JSONException ex)
		{
			//Nothing to do here
		}
	}
	
	/**
	 * Integer codes sent as PARAM_0 to SendMessage's callback.
	 */
	enum SendMessageResult {
		OK(0),
		OK_ERROR(1),
		TOO_LONG_MESSAGE(2);
		
		private final int value;
		
		SendMessageResult(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}

	public void SendMessage(String receiverID, String message, String userDisplayName, final JNICallback callback) {
		try
		{
			boolean isPadded = false;
			// Messages shorter than 15 characters are padded to 15 with spaces and then get a
			// trailing dot, e.g. "hi" gains 13 spaces and becomes 16 characters.
			while(message.length() < 15) {
				message += " ";
				isPadded = true;
			}

			if(isPadded) {
				message += ".";
			}

			JSONObject params = new JSONObject();
			params.put("uid", receiverID);
			params.put("image", "http://cdn.example/icons/icon_256.png");

			String messageEncoded = Base64.encodeToString(message.getBytes(), Base64.DEFAULT);
			// Counts the Base64 form of the padded message, including the line breaks
			// Base64.DEFAULT adds. The message itself is sent unencoded.
			if(messageEncoded.length() >= 255) {
				Bundle result = new Bundle();
				result.putInt("PARAM_0", SendMessageResult.TOO_LONG_MESSAGE.getValue());
				callback.InvokeMe(result);
				return;
			}

			params.put("message", message);
			String encodedName = Base64.encodeToString(userDisplayName.getBytes(), Base64.DEFAULT);
			params.put("payload", encodedName);
			
			// When the helper is not ready nothing is sent and the callback is never invoked.
			if(mHelperIsReady) {
				mHelper.sdkSendNote(params, new OkListener()
				{
					@Override
					public void onSuccess(JSONObject jsonObject)
					{
						Bundle result = new Bundle();
						result.putInt("PARAM_0", SendMessageResult.OK.getValue());
						callback.InvokeMe(result);
						
					}
					@Override
					public void onError(String s)
					{
						Bundle result = new Bundle();
						result.putInt("PARAM_0", SendMessageResult.OK_ERROR.getValue());
						callback.InvokeMe(result);
					}
				});
			}
		}
		catch(Exception ex)
		{
			Bundle result = new Bundle();
			result.putInt("PARAM_0", SendMessageResult.OK_ERROR.getValue());
			callback.InvokeMe(result);
		}
	}
	
	/**
	 * Answers with PARAM_0 holding one bundle per note with "message" and "user", or an empty
	 * bundle on any failure.
	 */
	public void GetMessages(final JNICallback callback) {
		try
		{
			if(mHelperIsReady) {
				mHelper.sdkGetNotes(new OkListener() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						JSONArray array = jsonObject.optJSONArray("notes");
						if(array == null) {
							Bundle empty = new Bundle();
							empty.putBundle("PARAM_0", new Bundle());
							callback.InvokeMe(empty);
							return;
						}
						
						Bundle data = new Bundle();
						for(int i = 0; i < array.length(); ++i) {
							JSONObject note = array.optJSONObject(i);
							if(note != null) {
								Bundle note_data = new Bundle();
								String message = note.optString("message", "");
								String encodedName = note.optString("payload", "");
								// Kept when the payload cannot be decoded, including an empty
								// payload whose decoded array makes the index below throw.
								String sender_name = "OK.ru user";
								try {
									byte[] nameBytes = Base64.decode(encodedName.getBytes(), Base64.DEFAULT);
									// Strip trailing zero bytes before decoding the name
									while(nameBytes[nameBytes.length - 1] == 0) {
										nameBytes = Arrays.copyOf(nameBytes, nameBytes.length - 1);
									}
									sender_name = new String(nameBytes, "UTF-8");
								} catch (Exception ex) {
								}
								note_data.putString("message", message);
								note_data.putString("user", sender_name);
								// Keys use the array index, so skipped entries leave gaps.
								data.putBundle("PARAM_" + i, note_data);
							}
						}
						
						Bundle result = new Bundle();
						result.putBundle("PARAM_0", data);
						callback.InvokeMe(result);
					}

					@Override
					public void onError(String s) {
						Bundle empty = new Bundle();
						empty.putBundle("PARAM_0", new Bundle());
						callback.InvokeMe(empty);
					}
				});
			} else {
				Bundle empty = new Bundle();
				empty.putBundle("PARAM_0", new Bundle());
				callback.InvokeMe(empty);
				// The caller gets an empty answer now; initialization lets a later call reach the
				// helper.
				InitializeRestHelper();
			}
		}
		catch (Exception ex)
		{
			Bundle empty = new Bundle();
			empty.putBundle("PARAM_0", new Bundle());
			callback.InvokeMe(empty);
		}
	}
	
	/**
	 * Both outcomes are ignored, and nothing happens while the helper is not ready.
	 */
	public void ResetMessages() {
		try {
			if(mHelperIsReady) {
				mHelper.sdkResetNotes(new OkListener() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
					}
					@Override
					public void onError(String s) {
					}
				});
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * On success the login callback is answered later by RequestUserInfo; on failure it is
	 * answered at once with PARAM_0 false and an empty PARAM_1 bundle.
	 */
	private void onLogin(boolean isLogged)
	{
		Log.v(LOG_TAG, "OK onLogin isLogged = " + isLogged);
		mLoggedIn = isLogged;
		if (mLoggedIn)
		{
			RequestUserInfo();
			InitializeRestHelper();
		}
		else if (mLoginCallback != null)
		{
			Bundle resultLogin = new Bundle();
			resultLogin.putBoolean("PARAM_0", isLogged);
			resultLogin.putBundle("PARAM_1", new Bundle());
			mLoginCallback.InvokeMe(resultLogin);
			mLoginCallback = null;
		}
	}

	private void RefreshToken()
	{
		AppActivity activity = AppActivity.instance();
		if (mOdnoklassniki == null)
			return;
		// Clearing first means the authorization request starts without any stored token.
		mOdnoklassniki.clearTokens();
		mOdnoklassniki.requestAuthorization(
				activity,
				REDIRECT_URL,
				OkAuthType.ANY,
				"VALUABLE_ACCESS", "APP_INVITE", "LONG_ACCESS_TOKEN");
	}

	/**
	 * mHelper is replaced at once while the ready flag stays false until sdkInit finishes, so
	 * calls made in between see the helper as not ready.
	 */
	private void InitializeRestHelper()
	{
		mHelperIsReady = false;
		mHelper = new OKRestHelper(mOdnoklassniki);
		new AsyncTask<String, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(String... params)
			{
				boolean success = false;
				try
				{
					success = mHelper.sdkInit(AppActivity.getContext());
				}
				catch (Exception e)
				{
					Log.e("LOG_TAG", "OK Failed init REST SDK");
					success = false;
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success)
			{
				mHelperIsReady = success;
			}
		}.execute();
	}

	/**
	 * Login success depends only on an access_token being present; getString throws when it is
	 * missing, which leads to onLogin(false).
	 */
	@Override
	public void onSuccess(JSONObject json)
	{
		try
		{
			json.getString("access_token");
			Log.v(LOG_TAG, "OK RequestListener token received");
			onLogin(true);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			onLogin(false);
		}
	}

	@Override
	public void onError(String s)
	{
		Log.v(LOG_TAG, "OK RequestListener Error");
		onLogin(false);
	}
}
