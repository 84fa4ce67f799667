/*
 * Stand-in for Firebase instance id (com.google.firebase.iid), written for this repository; not the
 * maker's code. No token has been issued to this device here, so getToken answers null, as before
 * registration completes.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return null;
	}
}
