/*
 * Stand-in for the myTarget ads SDK (com.my.target.ads), written for this repository; not the
 * maker's code. An interstitial of one slot: load answers what MyTargetNetwork holds for the slot;
 * each event goes to the listener on the caller's thread.
 */
package com.my.target.ads;

import android.content.Context;

public class InterstitialAd {
	public interface InterstitialAdListener {
		void onLoad(InterstitialAd ad);
		void onNoAd(String reason, InterstitialAd ad);
		void onClick(InterstitialAd ad);
		void onDisplay(InterstitialAd ad);
		void onDismiss(InterstitialAd ad);
		void onVideoCompleted(InterstitialAd ad);
	}

	private final int slotId;
	private final Context context;
	private InterstitialAdListener listener = null;
	private boolean loaded = false;

	public InterstitialAd(int slotId, Context context) {
		this.slotId = slotId;
		this.context = context;
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		loaded = MyTargetNetwork.slotsWithAd.contains(slotId);
		if (listener == null)
			return;
		if (loaded)
			listener.onLoad(this);
		else
			listener.onNoAd("No ad", this);
	}

	/** Shows a loaded ad once; its video plays to the end and it stays until the viewer closes it. */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		MyTargetNetwork.onScreen = this;
		if (listener != null) {
			listener.onDisplay(this);
			listener.onVideoCompleted(this);
		}
	}

	void viewed(boolean tapped) {
		if (listener == null)
			return;
		if (tapped)
			listener.onClick(this);
		listener.onDismiss(this);
	}
}
