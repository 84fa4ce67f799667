/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 * The login screen, started for a result by LoginManager. Its answer is the activity result:
 * RESULT_OK with EXTRA_TOKEN, EXTRA_USER_ID, EXTRA_FIRST_NAME, EXTRA_LAST_NAME and EXTRA_EXPIRES
 * (expiry time in milliseconds; absent: does not expire) signs the user in; RESULT_OK with EXTRA_ERROR
 * (or without a token or user id) is an error; RESULT_CANCELED is a cancel.
 */
package com.facebook.login;

import android.app.Activity;

public class LoginActivity extends Activity {
	public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
	public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
	public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
	public static final String EXTRA_FIRST_NAME = "com.facebook.login.FIRST_NAME";
	public static final String EXTRA_LAST_NAME = "com.facebook.login.LAST_NAME";
	public static final String EXTRA_EXPIRES = "com.facebook.login.EXPIRES";
	public static final String EXTRA_ERROR = "com.facebook.login.ERROR";
}
