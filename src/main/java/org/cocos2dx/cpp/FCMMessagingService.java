/*
 * Firebase messaging service whose onMessageReceived ignores every message it receives.
 */
package org.cocos2dx.cpp;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "FCMMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
    }
}
