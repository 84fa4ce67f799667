/*
 * Stand-in for the IronSource ads SDK (com.ironsource.mediationsdk), written for this repository;
 * not the maker's code. Test hook: the ad network's side, whether it has a rewarded video to serve.
 */
package com.ironsource.mediationsdk;

public class IronSourceNetwork {
	static volatile boolean videoAvailable = false;

	/** The network gains or loses a video; the SDK tells its listener when that changes. */
	public static void setVideoAvailable(boolean available) {
		if (videoAvailable == available)
			return;
		videoAvailable = available;
		IronSource.availabilityChanged(available);
	}
}
