/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer), written for this repository; not the maker's code.
 */
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
	void onValidateInApp();

	void onValidateInAppFailure(String errorMessage);
}
