/*
 * Stand-in for the Odnoklassniki (OK) Android SDK, written for this repository; not the maker's code.
 */
package ru.ok.android.sdk;

/** How an API request is sent. */
public enum OkRequestMode {
	GET,
	UNSIGNED
}
