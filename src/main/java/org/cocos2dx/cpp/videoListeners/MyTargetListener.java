/*
 * Relays myTarget interstitial ad events to native code: every listener callback wraps its
 * matching JNI method in a Runnable handed to AppActivity.RunInGL, dropping the InterstitialAd
 * argument so native code sees only which event happened.
 */
package org.cocos2dx.cpp.videoListeners;

import com.my.target.ads.InterstitialAd;

import org.cocos2dx.cpp.AppActivity;

public class MyTargetListener implements InterstitialAd.InterstitialAdListener{

	@Override
	public void onLoad(InterstitialAd ad) {
		/* Ad has been loaded */
		AppActivity.RunInGL(new Runnable() {
			@Override
	        public void run() {
				OnLoad();
	        }
	    });
	}

	/**
	 * The reason string is not passed on, so native code cannot tell why no ad was served.
	 */
	@Override
	public void onNoAd(String reason, InterstitialAd ad) {
		/* No ad available */
		AppActivity.RunInGL(new Runnable() {
			@Override
	        public void run() {
				OnNoAd();
	        }
	    });
	}

	@Override
	public void onClick(InterstitialAd ad) {
		/* Ad clicked */
		AppActivity.RunInGL(new Runnable() {
			@Override
	        public void run() {
				OnClick();
	        }
	    });
	}

	@Override
	public void onDisplay(InterstitialAd ad) {
		/* Ad is onScreen */
		AppActivity.RunInGL(new Runnable() {
			@Override
	        public void run() {
				OnDisplay();
	        }
	    });
	}

	@Override
	public void onDismiss(InterstitialAd ad) {
		/* Ad closed */
		AppActivity.RunInGL(new Runnable() {
			@Override
	        public void run() {
				OnDismiss();
	        }
	    });
	}

	@Override
	public void onVideoCompleted(InterstitialAd ad) {
		/* Ad video completed */
		AppActivity.RunInGL(new Runnable() {
			@Override
	        public void run() {
				OnVideoCompleted();
	        }
	    });
	}
	
	/**
	 * JNI methods with no Java body; each needs a native implementation loaded before its event
	 * fires, or the call throws UnsatisfiedLinkError.
	 */
	private native void OnLoad();
	private native void OnNoAd();
	private native void OnClick();
	private native void OnDisplay();
	private native void OnDismiss();
	private native void OnVideoCompleted();

}
