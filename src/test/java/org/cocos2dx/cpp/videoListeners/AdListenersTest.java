/*
 * Checks that rewarded-video and interstitial events reach the game as natives calls, in order.
 * natives() runs idle(), keeps the calls whose name starts with RV or On, renders each as its name
 * plus its arguments, and then clears Natives.calls, so each check sees only calls made since the
 * last one.
 */
package org.cocos2dx.cpp.videoListeners;

import static org.junit.Assert.assertEquals;

import com.ironsource.mediationsdk.IronSourceNetwork;
import com.my.target.ads.MyTargetNetwork;

import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Natives;
import org.cocos2dx.cpp.GameTestBase;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Each ad event reaches the game through the listeners that AppActivity registers. */
public class AdListenersTest extends GameTestBase {
	@After
	public void emptyNetwork() {
		// The slot set is static, so an ad left in it would reach the next test.
		MyTargetNetwork.slotsWithAd.clear();
	}

	/** The ad natives called since the last look. */
	List<String> natives() throws InterruptedException {
		idle();
		List<String> names = Natives.calls.stream().map(c -> c.name() + c.args()).filter(n -> n.matches("(RV|On).*")).toList();
		Natives.calls.clear();
		return names;
	}

	@Test
	public void rewardedVideo() throws Exception {
		IronSourceNetwork.setVideoAvailable(true);
		assertEquals(List.of("RVAdAvailabilityChanged[true]"), natives());
		AppActivity.showRewardedVideo();
		assertEquals(List.of("RVAdOpened[]", "RVAdRewarded[]", "RVAdClosed[]", "RVAdAvailabilityChanged[false]"), natives());
		AppActivity.showRewardedVideo();
		// With the video used up, a second show only reports an error.
		assertEquals(List.of("RVAdFailedWithError[]"), natives());
	}

	@Test
	public void interstitial() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();
		// No slot holds an ad yet, so the first start reports OnNoAd.
		assertEquals(List.of("OnNoAd[]"), natives());
		MyTargetNetwork.slotsWithAd.add(0);
		// With slot 0 filled, a fresh start loads an ad for showInterstitial to display.
		Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity.showInterstitial();
		assertEquals(List.of("OnLoad[]", "OnDisplay[]", "OnVideoCompleted[]"), natives());
		MyTargetNetwork.viewer(true);
		assertEquals(List.of("OnClick[]", "OnDismiss[]"), natives());
	}
}
