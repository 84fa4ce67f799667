/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer), written for this repository; not the maker's code.
 * Test hook: what reached AppsFlyer, one line a send: the call's name, then its arguments.
 */
package com.appsflyer;

import java.util.ArrayList;
import java.util.List;

public final class AppsFlyerServer {
	public static final List<String> received = new ArrayList<String>();
}
