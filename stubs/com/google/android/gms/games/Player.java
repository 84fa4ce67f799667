/*
 * Stand-in for Google Play Games (com.google.android.gms.games), written for this repository; not
 * the maker's code. The signed-in games player.
 */
package com.google.android.gms.games;

public class Player {
	private final String mPlayerId;

	public Player(String playerId) {
		mPlayerId = playerId;
	}

	public String getPlayerId() {
		return mPlayerId;
	}
}
