/*
 * Stand-in for Google Play Games (com.google.android.gms.games), written for this repository; not
 * the maker's code. Result codes that the games screens answer besides OK and cancelled.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = Activity.RESULT_FIRST_USER + 1;
}
