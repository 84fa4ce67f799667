/*
 * Stand-in for Google Play Games (com.google.android.gms.games.request), written for this
 * repository; not the maker's code. Loaded requests; unusable after release().
 */
package com.google.android.gms.games.request;

import java.util.ArrayList;
import java.util.List;

public class GameRequestBuffer {
	private List<GameRequest> mRequests;

	GameRequestBuffer(List<GameRequest> requests) {
		mRequests = new ArrayList<GameRequest>(requests);
	}

	public int getCount() {
		return mRequests.size();
	}

	public GameRequest get(int i) {
		return mRequests.get(i);
	}

	public void release() {
		mRequests = null;
	}
}
