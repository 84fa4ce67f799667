/*
 * Turns a broadcast into a status-bar notification whose title and text come from the intent's
 * "title" and "message" extras. Tapping it starts the app's activity in a new task and dismisses
 * the notification. One fixed id serves as both the notification id and the pending-intent request
 * code, so each broadcast replaces the notification shown before.
 */
package org.cocos2dx.cpp.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.cocos2dx.cpp.buildhelper.PackagaNameHelper;

public class LocalNotification extends BroadcastReceiver {

	/**
	 * From Lollipop on, the small icon is the silhouette resource, while earlier versions use the
	 * full icon; both ids come from PackagaNameHelper.getResourceValue.
	 */
	private int getNotificationIcon() {
		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? PackagaNameHelper.getResourceValue("icon_silhouette")
							: PackagaNameHelper.getResourceValue("icon");
	}

	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("NOTIFY", "LocalNotification onReceive");

		int NID_Value = NotificationId();

		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(getNotificationIcon())
		        .setAutoCancel(true)
		        .setTicker(intent.getStringExtra("message"))
		        .setContentTitle(intent.getStringExtra("title"))
		        .setContentText(intent.getStringExtra("message"));
		
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(context, "org.cocos2dx.cpp.AppActivity");
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so the
		// tap always uses the intent built here.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				NID_Value,
				notificationIntent,
		        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setContentIntent(contentIntent);
		
		NotificationManager mNotificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NID_Value, mBuilder.build());
	}
	
	public int NotificationId()
	{
		return 100500;
	}
}
