package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the program as Android does (GameApp, then AppActivity) with the native game's side
 * shadowed, native callbacks allowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Natives.ShadowJNICallback.class, Natives.ShadowAppActivity.class,
		Natives.ShadowInAppBilling.class, Natives.ShadowIronSourceListener.class,
		Natives.ShadowMyTargetListener.class })
public abstract class GameTestBase {
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void startApp() throws Exception {
		// The wrappers live in statics across tests: each test starts with new ones, as a new process.
		for (String wrapper : new String[] { "faceBookWrapper", "vkWrapper", "okWrapper", "gsWrapper" }) {
			java.lang.reflect.Field field = GameApp.class.getDeclaredField(wrapper);
			field.setAccessible(true);
			field.set(null, null);
		}
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		GameApp.allowNativeCallbacks(true);
		gl();
		Natives.calls.clear();
	}

	/** Each test ends the program, as Android ends the activity. */
	@After
	public void endApp() {
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	/** Waits until the GL thread has run everything posted to it so far. */
	protected void gl() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		activity.runOnGLThread(done::countDown);
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("GL thread stuck");
	}

	/** The screen started for a result answers: it comes back through AppActivity.onActivityResult. */
	protected void answer(Intent screen, int resultCode, Intent data) throws InterruptedException {
		shadowOf(activity).receiveResult(screen, resultCode, data);
		idle();
	}

	/** Runs what is due on the main looper, then waits for the GL thread. */
	protected void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		gl();
	}
}
