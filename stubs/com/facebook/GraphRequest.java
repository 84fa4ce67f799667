/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 * It answers from FacebookServer: /me/friends gives {"data":[...]} with the friends put for the token's
 * user (none put: an empty list); without a valid token or for another path the answer is an error
 * (no JSON object), as is every answer while FacebookServer is offline. The answer is delivered on
 * the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public void executeAsync() {
		final GraphResponse response = new GraphResponse(answer());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private JSONObject answer() {
		if (FacebookServer.offline || accessToken == null || accessToken.isExpired() || !"/me/friends".equals(graphPath)) {
			return null;
		}
		try {
			return new JSONObject().put("data", FacebookServer.friendsOf(accessToken.userId));
		} catch (JSONException e) {
			return null;
		}
	}
}
