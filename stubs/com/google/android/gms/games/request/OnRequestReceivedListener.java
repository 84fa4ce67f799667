/*
 * Stand-in for Google Play Games (com.google.android.gms.games.request), written for this
 * repository; not the maker's code.
 */
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener {
	void onRequestReceived(GameRequest request);
	void onRequestRemoved(String requestId);
}
