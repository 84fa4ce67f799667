/*
 * Stand-in for the Odnoklassniki (OK) Android SDK, written for this repository; not the maker's code.
 */
package ru.ok.android.sdk;

import android.app.Activity;

/**
 * The OK screen that invites friends to the app.
 */
public class OkAppInviteActivity extends Activity {
}
