/*
 * Robolectric tests that broadcast to the LocalNotification receiver and read what it posted from
 * the shadow NotificationManager. The first test keeps the activity that GameTestBase started. The
 * second destroys that activity and clears AppActivity's static instance, so the receiver has only
 * the application to work with.
 */
package org.cocos2dx.cpp.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameApp;
import org.cocos2dx.cpp.GameTestBase;
import org.cocos2dx.cpp.R;
import org.junit.Test;

/** The broadcast shows one notification; a tap opens the game. */
public class LocalNotificationTest extends GameTestBase {
	@Test
	public void showsNotificationThatOpensTheGame() throws Exception {
		// Two broadcasts are sent with different titles, and the test expects one notification
		// carrying the later title "T". So a second post takes the place of the first rather than
		// being added beside it.
		for (String title : new String[] { "old", "T" })
			activity.sendBroadcast(new Intent(activity, LocalNotification.class).putExtra("title", title).putExtra("message", "M"));
		idle();
		var shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("T M", n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon_silhouette, n.getSmallIcon().getResId());
		// Firing the tap intent records a start on the application's shadow, and the class started
		// must be AppActivity.
		n.contentIntent.send();
		assertEquals(AppActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The alarm fires in a new process: the application exists, no activity does. */
	@Test
	public void showsNotificationWithTheGameClosed() throws Exception {
		controller.pause().stop().destroy();
		// Clearing the static field by reflection leaves nothing pointing at the destroyed
		// activity, as in a process started just for the alarm.
		java.lang.reflect.Field instance = AppActivity.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		GameApp app = GameApp.instance();
		app.sendBroadcast(new Intent(app, LocalNotification.class).putExtra("title", "Energy full").putExtra("message", "Come back and play"));
		// The main looper is drained directly, with no activity involved, so the broadcast is
		// delivered before the notification is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Energy full", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.icon_silhouette, n.getSmallIcon().getResId());
	}
}
