/*
 * Stand-in for the VK SDK (com.vk.sdk), written for this repository; not the maker's code.
 * The signed-in session is the access token kept in the app's SharedPreferences: login's sign-in
 * screen answer stores it, logout removes it, and it lasts from one launch to the next.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vk.sdk.api.VKError;

public class VKSdk {
	public static final int LOGIN_REQUEST_CODE = 0x564B;
	private static final String PREFS = "com.vk.sdk";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_USER_ID = "user_id";

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	public static boolean wakeUpSession(Context context) {
		if (sContext == null)
			sContext = context.getApplicationContext();
		return isLoggedIn();
	}

	public static boolean isLoggedIn() {
		return prefs() != null && prefs().getString(KEY_TOKEN, null) != null;
	}

	public static void login(Activity activity, String... scope) {
		Intent intent = new Intent(activity, VKLoginActivity.class);
		intent.putExtra(VKLoginActivity.EXTRA_SCOPE, scope);
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	public static void logout() {
		if (prefs() != null)
			prefs().edit().clear().apply();
	}

	static VKAccessToken currentToken() {
		return isLoggedIn() ? new VKAccessToken(prefs().getString(KEY_TOKEN, null), prefs().getString(KEY_USER_ID, null)) : null;
	}

	/** Handles the sign-in screen's result; false for a request code that is not the login's. */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
		if (requestCode != LOGIN_REQUEST_CODE)
			return false;
		String token = data == null ? null : data.getStringExtra(VKLoginActivity.EXTRA_ACCESS_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty() && prefs() != null) {
			String userId = data.getStringExtra(VKLoginActivity.EXTRA_USER_ID);
			prefs().edit().putString(KEY_TOKEN, token).putString(KEY_USER_ID, userId).apply();
			callback.onResult(new VKAccessToken(token, userId));
		} else {
			VKError error = new VKError(VKError.VK_CANCELED);
			error.errorMessage = data == null ? null : data.getStringExtra(VKLoginActivity.EXTRA_ERROR);
			callback.onError(error);
		}
		return true;
	}

	private static SharedPreferences prefs() {
		return sContext == null ? null : sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
