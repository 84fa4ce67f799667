/*
 * Stand-in for Firebase messaging (com.google.firebase.messaging), written for this repository; not
 * the maker's code. A subscription is a send to the server, kept in FirebaseServer.
 */
package com.google.firebase.messaging;

import com.google.firebase.FirebaseServer;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public void subscribeToTopic(String topic) {
		FirebaseServer.subscribedTopics.add(topic);
	}
}
