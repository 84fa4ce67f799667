/*
 * Sends a named event to the AppsFlyer SDK with an empty value map, using the GameApp instance as
 * context.
 */
package org.cocos2dx.cpp.analytics;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.GameApp;

public class AppsFlyerAnalytics {
    public static void reportEvent(String eventName) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(GameApp.instance(), eventName, eventValue);
    }
}
