/*
 * Stand-in for the Odnoklassniki (OK) Android SDK, written for this repository; not the maker's code.
 */
package ru.ok.android.sdk.util;

/** Which way of signing in the OK sign-in screen may use. */
public enum OkAuthType {
	ANY
}
