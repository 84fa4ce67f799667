/*
 * Stand-in for the IronSource ads SDK (com.ironsource.mediationsdk), written for this repository;
 * not the maker's code. Rewarded video only: the network's fill is what IronSourceNetwork holds;
 * each event goes to the registered listener on the caller's thread.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
	public enum AD_UNIT { REWARDED_VIDEO }

	private static RewardedVideoListener listener = null;
	private static boolean initialized = false;

	public static synchronized void setRewardedVideoListener(RewardedVideoListener l) {
		listener = l;
	}

	public static synchronized void init(Activity activity, String appKey, AD_UNIT... adUnits) {
		if (appKey == null || appKey.isEmpty() || adUnits.length == 0)
			return;
		initialized = true;
		if (IronSourceNetwork.videoAvailable)
			availabilityChanged(true);
	}

	public static synchronized boolean isRewardedVideoAvailable() {
		return initialized && IronSourceNetwork.videoAvailable;
	}

	/** Plays the video; the viewer watches it to the end and closes it. */
	public static synchronized void showRewardedVideo() {
		if (listener == null)
			return;
		if (!isRewardedVideoAvailable()) {
			listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
			return;
		}
		listener.onRewardedVideoAdOpened();
		listener.onRewardedVideoAdStarted();
		listener.onRewardedVideoAdEnded();
		listener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
		listener.onRewardedVideoAdClosed();
		IronSourceNetwork.setVideoAvailable(false);
	}

	static synchronized void availabilityChanged(boolean available) {
		if (initialized && listener != null)
			listener.onRewardedVideoAvailabilityChanged(available);
	}
}
