/*
 * Stand-in for Google Play Games (com.google.android.gms.games), written for this repository; not
 * the maker's code.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
}
