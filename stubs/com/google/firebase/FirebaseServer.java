/*
 * Stand-in for Firebase (com.google.firebase), written for this repository; not the maker's code.
 * Test hook: what the Firebase server received from this app.
 */
package com.google.firebase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseServer {
	/** The topic subscriptions sent, in order. */
	public static final List<String> subscribedTopics = Collections.synchronizedList(new ArrayList<String>());
}
