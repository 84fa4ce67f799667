/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib), written for this repository; not
 * the engine's code. It loads no native library and draws nothing: its content is the engine's
 * FrameLayout, and one thread stands in for the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
	private static final String TAG = "Cocos2dxActivity";

	/** Runs the posted runnables one after another, in order, as the GL thread does. */
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor();

	private static Context sContext = null;

	protected FrameLayout mFrameLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
	}

	public static Context getContext() {
		return sContext;
	}

	public void runOnGLThread(final Runnable runnable) {
		glThread.execute(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (RuntimeException | Error e) {
					Log.e(TAG, "GL thread task failed", e);
				}
			}
		});
	}
}
