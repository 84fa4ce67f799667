/*
 * Checks that reportEvent passes the event name, with an empty value map, to the fake AppsFlyer
 * server, which records trackEvent [level_up, {}].
 */
package org.cocos2dx.cpp.analytics;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerServer;

import java.util.List;

import org.cocos2dx.cpp.GameTestBase;
import org.junit.Test;

public class AppsFlyerAnalyticsTest extends GameTestBase {
	@Test
	public void reportEventReachesAppsFlyer() {
		AppsFlyerServer.received.clear();
		AppsFlyerAnalytics.reportEvent("level_up");
		assertEquals(List.of("trackEvent [level_up, {}]"), AppsFlyerServer.received);
	}
}
