/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 * logInWithReadPermissions starts LoginActivity for a result; the result, handed to the registered
 * CallbackManager, makes the token current at once and the profile current just after on the main
 * thread (as it loads after a sign-in), then gives onSuccess, onCancel or onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	public static final int LOGIN_REQUEST_CODE = 0xFB01;

	private static LoginManager instance = null;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				onLoginResult(resultCode, data, callback);
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private static void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
		if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
			return;
		}
		String token = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_TOKEN);
		String userId = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_USER_ID);
		if (resultCode != Activity.RESULT_OK || token == null || userId == null
				|| data.hasExtra(LoginActivity.EXTRA_ERROR)) {
			String error = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_ERROR);
			callback.onError(new FacebookException(error != null ? error : "Login gave no access token"));
			return;
		}
		AccessToken accessToken = new AccessToken(token, userId,
				data.getLongExtra(LoginActivity.EXTRA_EXPIRES, Long.MAX_VALUE));
		AccessToken.setCurrentAccessToken(accessToken);
		final Profile profile = new Profile(userId, data.getStringExtra(LoginActivity.EXTRA_FIRST_NAME),
				data.getStringExtra(LoginActivity.EXTRA_LAST_NAME));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Profile.setCurrentProfile(profile);
			}
		});
		callback.onSuccess(new LoginResult(accessToken));
	}
}
