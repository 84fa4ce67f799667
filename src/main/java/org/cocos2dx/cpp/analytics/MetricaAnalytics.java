/*
 * Holds a log tag and two reportEvent overloads, one taking an event name and one also taking a
 * parameter array.
 */
package org.cocos2dx.cpp.analytics;

public final class MetricaAnalytics {
    final static String LOG_TAG = "MetricaAnalytics";

    public static void reportEvent(String eventName){
    }

    public static void reportEvent(String eventName, String[] parameters){
    }
}
