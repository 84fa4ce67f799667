/*
 * Stand-in for Google Play services (com.google.android.gms.common.api), written for this
 * repository; not the maker's code.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
