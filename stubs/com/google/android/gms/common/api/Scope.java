/*
 * Stand-in for Google Play services (com.google.android.gms.common.api), written for this
 * repository; not the maker's code. An OAuth scope asked for by a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Scope {
	private final String mUri;

	public Scope(String uri) {
		mUri = uri;
	}

	@Override
	public String toString() {
		return mUri;
	}
}
