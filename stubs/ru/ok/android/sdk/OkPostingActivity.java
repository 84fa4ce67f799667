/*
 * Stand-in for the Odnoklassniki (OK) Android SDK, written for this repository; not the maker's code.
 */
package ru.ok.android.sdk;

import android.app.Activity;

/**
 * The OK posting screen; the attachment to post is its "attachment" extra.
 */
public class OkPostingActivity extends Activity {
}
