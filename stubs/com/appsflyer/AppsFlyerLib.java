/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer), written for this repository; not the maker's code.
 * Events and purchase validations are sends: they are kept in AppsFlyerServer.received.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Arrays;
import java.util.Map;

public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	private AppsFlyerInAppPurchaseValidatorListener validatorListener;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		AppsFlyerServer.received.add("trackEvent " + Arrays.asList(eventName, eventValues));
	}

	public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
		validatorListener = listener;
	}

	public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature,
			String purchaseData, String price, String currency, Map<String, String> additionalParameters) {
		AppsFlyerServer.received.add("validateAndTrackInAppPurchase "
				+ Arrays.asList(publicKey, signature, purchaseData, price, currency, additionalParameters));
	}
}
