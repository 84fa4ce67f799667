/*
 * Stand-in for OpenIAB (org.onepf.oms), written for this repository; not the maker's code.
 * The store's purchase screen. It is started for a result with the sku to buy (EXTRA_SKU); its
 * answer is the result data: EXTRA_RESPONSE 0 means the user paid, anything else (or no answer)
 * that the purchase failed.
 */
package org.onepf.oms;

import android.app.Activity;

public class StorePurchaseActivity extends Activity {
	public static final String EXTRA_SKU = "sku";
	public static final String EXTRA_RESPONSE = "RESPONSE_CODE";
}
