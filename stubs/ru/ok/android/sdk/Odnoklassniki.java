/*
 * Stand-in for the Odnoklassniki (OK) Android SDK, written for this repository; not the maker's code.
 */
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Currency;
import java.util.EnumSet;
import java.util.Map;

import ru.ok.android.sdk.util.OkAuthType;

/**
 * The OK SDK's entry point: sign-in (tokens kept on the device), API requests (answered by the
 * OK API, see OkServer), payments, invite and posting screens.
 */
public class Odnoklassniki {
	private static final int AUTH_REQUEST_CODE = 22890;
	private static final int POSTING_REQUEST_CODE = 22891;
	private static final int INVITE_REQUEST_CODE = 22892;
	private static final String TOKEN = "access_token";
	private static final String SECRET = "session_secret_key";

	private static Odnoklassniki instance = null;

	private final Context context;
	private final String appId;
	private final String appKey;

	private Odnoklassniki(Context context, String appId, String appKey) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
	}

	public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
		instance = new Odnoklassniki(context, appId, appKey);
		return instance;
	}

	/** The instance made by createInstance, or null before it. */
	public static Odnoklassniki getInstance() {
		return instance;
	}

	private SharedPreferences tokens() {
		return context.getSharedPreferences("ok_sdk_tokens", Context.MODE_PRIVATE);
	}

	/** Answers, on the main thread, onSuccess with the stored token, or onError when none is stored. */
	public void checkValidTokens(final OkListener listener) {
		onMain(new Runnable() {
			@Override
			public void run() {
				String token = tokens().getString(TOKEN, null);
				if (token == null) {
					listener.onError("no valid token");
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put(TOKEN, token);
					json.put(SECRET, tokens().getString(SECRET, null));
				} catch (JSONException e) {
					// not for string values
				}
				listener.onSuccess(json);
			}
		});
	}

	public void clearTokens() {
		tokens().edit().clear().apply();
	}

	/** Starts the OK sign-in screen for a result, which onAuthActivityResult then handles. */
	public void requestAuthorization(Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
		Intent intent = new Intent(activity, OkAuthActivity.class);
		intent.putExtra("client_id", appId);
		intent.putExtra("redirect_uri", redirectUri);
		intent.putExtra("auth_type", authType.name());
		intent.putExtra("scopes", scopes);
		activity.startActivityForResult(intent, AUTH_REQUEST_CODE);
	}

	/**
	 * Hands the sign-in screen's result to the listener: a cancelled screen or an "error" extra goes
	 * to onError, anything else to onSuccess with the screen's extras (its access_token is stored).
	 * False for a request code that is not the sign-in screen's.
	 */
	public boolean onAuthActivityResult(int requestCode, int resultCode, Intent data, OkListener listener) {
		if (requestCode != AUTH_REQUEST_CODE)
			return false;
		Bundle answer = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
		String error = answer.getString("error");
		if (resultCode != Activity.RESULT_OK || error != null) {
			listener.onError(error != null ? error : "authorization canceled");
			return true;
		}
		JSONObject json = new JSONObject();
		try {
			for (String key : answer.keySet())
				json.put(key, String.valueOf(answer.get(key)));
		} catch (JSONException e) {
			// not for string values
		}
		if (answer.getString(TOKEN) != null)
			tokens().edit().putString(TOKEN, answer.getString(TOKEN)).putString(SECRET, answer.getString(SECRET)).apply();
		listener.onSuccess(json);
		return true;
	}

	/** Calls an OK API method and returns its answer; blocks. */
	public String request(String method, Map<String, String> params, String httpMethod) throws IOException {
		return OkServer.call(method, params);
	}

	public String request(String method, Map<String, String> params, EnumSet<OkRequestMode> mode) throws IOException {
		return OkServer.call(method, params);
	}

	/** Reports a payment made in the app to OK. */
	public void reportPayment(String trxId, String amount, Currency currency) {
		OkServer.payments.add(trxId + " " + amount + " " + currency.getCurrencyCode());
	}

	/** Starts the OK screen that invites friends to the app. */
	public void performAppInvite(Activity activity, Map<String, String> args) {
		Intent intent = new Intent(activity, OkAppInviteActivity.class);
		intent.putExtra("client_id", appId);
		intent.putExtra("args", toBundle(args));
		activity.startActivityForResult(intent, INVITE_REQUEST_CODE);
	}

	/** Starts the OK posting screen with the attachment (a JSON text) to post. */
	public void performPosting(Activity activity, String attachment, boolean userTextEnabled, Map<String, String> args) {
		Intent intent = new Intent(activity, OkPostingActivity.class);
		intent.putExtra("client_id", appId);
		intent.putExtra("attachment", attachment);
		intent.putExtra("user_text_enabled", userTextEnabled);
		intent.putExtra("args", toBundle(args));
		activity.startActivityForResult(intent, POSTING_REQUEST_CODE);
	}

	private static Bundle toBundle(Map<String, String> args) {
		Bundle bundle = new Bundle();
		if (args != null)
			for (Map.Entry<String, String> e : args.entrySet())
				bundle.putString(e.getKey(), e.getValue());
		return bundle;
	}

	static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
