/*
 * Stand-in for the myTarget ads SDK (com.my.target.ads), written for this repository; not the
 * maker's code. Test hook: the slots for which the ad network has an ad, and the viewer of the ad
 * on screen.
 */
package com.my.target.ads;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MyTargetNetwork {
	public static final Set<Integer> slotsWithAd = Collections.synchronizedSet(new HashSet<Integer>());

	static InterstitialAd onScreen = null;

	/** The viewer of the interstitial on screen taps it (or not) and closes it. */
	public static void viewer(boolean taps) {
		InterstitialAd ad = onScreen;
		onScreen = null;
		if (ad != null)
			ad.viewed(taps);
	}
}
