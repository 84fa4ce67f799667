/*
 * Stand-in for Firebase messaging (com.google.firebase.messaging), written for this repository; not
 * the maker's code. A received message: the extras it came with.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
	private final Bundle data;

	public RemoteMessage(Bundle data) {
		this.data = data;
	}
}
