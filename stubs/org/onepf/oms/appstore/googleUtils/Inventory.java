/*
 * Stand-in for OpenIAB (org.onepf.oms), written for this repository; not the maker's code.
 * What an inventory query found: the asked products' details and the owned purchases.
 */
package org.onepf.oms.appstore.googleUtils;

import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> skuMap;
	private final List<Purchase> purchases;

	public Inventory(Map<String, SkuDetails> skuMap, List<Purchase> purchases) {
		this.skuMap = skuMap;
		this.purchases = purchases;
	}

	public Map<String, SkuDetails> getSkuMap() {
		return skuMap;
	}

	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
