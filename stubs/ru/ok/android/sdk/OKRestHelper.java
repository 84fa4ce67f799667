/*
 * Stand-in for the Odnoklassniki (OK) Android SDK, written for this repository; not the maker's code.
 */
package ru.ok.android.sdk;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The OK REST SDK calls of an app (sdk.* methods): start, launch event and notes. Each call goes to
 * the OK API in the background; its answer reaches the listener on the main thread: onSuccess with
 * the answer's JSON object, onError when the request fails or the API answers error_msg.
 */
public class OKRestHelper {
	private final Odnoklassniki ok;

	public OKRestHelper(Odnoklassniki ok) {
		this.ok = ok;
	}

	/** Starts the REST SDK; blocks. True when the API accepts it. */
	public boolean sdkInit(Context context) throws IOException {
		try {
			return new JSONObject(ok.request("sdk.init", null, "get")).optString("error_msg").isEmpty();
		} catch (org.json.JSONException e) {
			return false;
		}
	}

	public void sdkSendLaunchEvent(String appVersion, OkListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", appVersion);
		send("sdk.sendLaunchEvent", params, listener);
	}

	/** Sends a note; its fields are the note object's fields. */
	public void sdkSendNote(JSONObject note, OkListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		for (Iterator<String> keys = note.keys(); keys.hasNext();) {
			String key = keys.next();
			params.put(key, note.optString(key));
		}
		send("sdk.sendNote", params, listener);
	}

	public void sdkGetNotes(OkListener listener) {
		send("sdk.getNotes", null, listener);
	}

	public void sdkResetNotes(OkListener listener) {
		send("sdk.resetNotes", null, listener);
	}

	private void send(final String method, final Map<String, String> params, final OkListener listener) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				String error;
				try {
					json = new JSONObject(ok.request(method, params, "get"));
					error = json.optString("error_msg", null);
				} catch (Exception e) {
					error = String.valueOf(e.getMessage());
				}
				final JSONObject answer = json;
				final String failure = error;
				Odnoklassniki.onMain(new Runnable() {
					@Override
					public void run() {
						if (failure == null)
							listener.onSuccess(answer);
						else
							listener.onError(failure);
					}
				});
			}
		});
	}
}
