/*
 * Stand-in for the Odnoklassniki (OK) Android SDK, written for this repository; not the maker's code.
 */
package ru.ok.android.sdk;

import android.app.Activity;

/**
 * The OK sign-in screen. What it answers comes back as the activity result's extras
 * (access_token, session_secret_key, ... or error).
 */
public class OkAuthActivity extends Activity {
}
