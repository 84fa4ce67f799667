/*
 * Relays IronSource rewarded-video callbacks to native code: each forwarded event wraps its JNI
 * method in a Runnable handed to AppActivity.RunInGL instead of calling it inline.
 */
package org.cocos2dx.cpp.videoListeners;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.cocos2dx.cpp.AppActivity;

public class IronSourceListener implements RewardedVideoListener{
	@Override
	public void onRewardedVideoAdOpened() {
		AppActivity.RunInGL(new Runnable() {
			@Override
	        public void run() {
				RVAdOpened();
	        }
	    });
	}

	@Override
	public void onRewardedVideoAdClosed() {
		AppActivity.RunInGL(new Runnable() {
			@Override
	        public void run() {
				RVAdClosed();
	        }
	    });
	}

	/**
	 * The parameter is final so the anonymous Runnable can capture it; this flag is the only SDK
	 * data passed on.
	 */
	@Override
	public void onRewardedVideoAvailabilityChanged(final boolean available) {
		AppActivity.RunInGL(new Runnable() {
			@Override
	        public void run() {
				RVAdAvailabilityChanged(available);
	        }
	    });
	}

	/**
	 * Playback start and end are not forwarded to native code.
	 */
	@Override
	public void onRewardedVideoAdStarted() {
	}

	@Override
	public void onRewardedVideoAdEnded() {
	}

	/**
	 * The Placement is dropped, so native code learns that a reward happened but not which one or
	 * how much.
	 */
	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		AppActivity.RunInGL(new Runnable() {
			@Override
	        public void run() {
				RVAdRewarded();
	        }
	    });
	}

	/**
	 * The error details are dropped, so native code gets only a failure signal.
	 */
	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
		AppActivity.RunInGL(new Runnable() {
			@Override
	        public void run() {
				RVAdFailedWithError();
	        }
	    });
	}

	private native void RVInitSuccess();
	private native void RVInitFailedWithError();
	private native void RVAdOpened();
	private native void RVAdClosed();
	private native void RVAdAvailabilityChanged(boolean available);
	private native void RVAdRewarded();
	private native void RVAdFailedWithError();
}
