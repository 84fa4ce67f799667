/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private FacebookSdk() {
	}

	/** The stand-in has nothing to set up: its state is the current token and profile. */
	public static void sdkInitialize(Context applicationContext) {
	}
}
