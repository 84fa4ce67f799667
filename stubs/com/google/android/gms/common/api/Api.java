/*
 * Stand-in for Google Play services (com.google.android.gms.common.api), written for this
 * repository; not the maker's code. Names a service API added to a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {
	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
