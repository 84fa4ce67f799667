/*
 * Stand-in for Firebase messaging (com.google.firebase.messaging), written for this repository; not
 * the maker's code. A service that Firebase starts with its messaging action for each message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION.equals(intent.getAction()))
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
