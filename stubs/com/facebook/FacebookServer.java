/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 * This is the stand-in's one test hook: what Facebook's side holds (each user's friends), what it
 * received (app events, e.g. "purchase 1.99 USD") and whether it can be reached (offline).
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FacebookServer {
	private static final Map<String, JSONArray> friends = new HashMap<>();

	/** While set, every Graph request answers an error (no JSON object). */
	public static volatile boolean offline;

	/** App events received through AppEventsLogger.flush, in order. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private FacebookServer() {
	}

	public static synchronized void putFriend(String userId, String id, String name, boolean installed) {
		if (!friends.containsKey(userId)) {
			friends.put(userId, new JSONArray());
		}
		try {
			friends.get(userId).put(new JSONObject().put("id", id).put("name", name).put("installed", installed));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Clears the friends and the received events; back online. */
	public static synchronized void reset() {
		offline = false;
		friends.clear();
		events.clear();
	}

	static synchronized JSONArray friendsOf(String userId) throws JSONException {
		JSONArray list = friends.get(userId);
		return list == null ? new JSONArray() : new JSONArray(list.toString());
	}
}
