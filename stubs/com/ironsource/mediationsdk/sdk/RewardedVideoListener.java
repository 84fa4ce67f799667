/*
 * Stand-in for the IronSource ads SDK (com.ironsource.mediationsdk.sdk), written for this
 * repository; not the maker's code. The rewarded video events, as the project's listener takes them.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface RewardedVideoListener {
	void onRewardedVideoAdOpened();
	void onRewardedVideoAdClosed();
	void onRewardedVideoAvailabilityChanged(boolean available);
	void onRewardedVideoAdStarted();
	void onRewardedVideoAdEnded();
	void onRewardedVideoAdRewarded(Placement placement);
	void onRewardedVideoAdShowFailed(IronSourceError error);
}
