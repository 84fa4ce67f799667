/*
 * Stand-in for the Odnoklassniki (OK) Android SDK, written for this repository; not the maker's code.
 */
package ru.ok.android.sdk;

import org.json.JSONObject;

/** Gets the answer of an OK call: the answer's JSON, or an error text. */
public interface OkListener {
	void onSuccess(JSONObject json);

	void onError(String error);
}
