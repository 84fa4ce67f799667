/*
 * On each token refresh, the Firebase instance-ID service fetches the token and subscribes this
 * device to two fixed messaging topics.
 */
package org.cocos2dx.cpp;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class FCMIDService extends FirebaseInstanceIdService
{
    private static final String TAG = "FCMIDService";

    private static final String START_WEEKLY_TOURNAMENT_TOPIC   = "/topics/startWeeklyTournament_ru";
    private static final String FINISH_WEEKLY_TOURNAMENT_TOPIC  = "/topics/finishWeeklyTournament_ru";

    /**
     * The token returned by getToken is discarded; the two topic subscriptions are repeated on
     * every refresh.
     */
    @Override
    public void onTokenRefresh()
    {
        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();

        // Subscribe to start weekly tournament topic.
        FirebaseMessaging.getInstance().subscribeToTopic(START_WEEKLY_TOURNAMENT_TOPIC);

        // Subscribe to finish weekly tournament topic.
        FirebaseMessaging.getInstance().subscribeToTopic(FINISH_WEEKLY_TOURNAMENT_TOPIC);
    }
}
