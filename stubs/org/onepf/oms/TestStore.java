/*
 * Stand-in for OpenIAB (org.onepf.oms), written for this repository; not the maker's code.
 * Test hook: what the store holds. Its products' details and the owned (paid, not consumed)
 * purchases are only what a test put here; paid purchases are added, consumed ones removed.
 */
package org.onepf.oms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public final class TestStore {
	public static final Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();
	public static final List<Purchase> owned = new ArrayList<Purchase>();
	static int orders = 0;

	public static void addProduct(String sku, String title, String description, String price, long micros, String currency) {
		products.put(sku, new SkuDetails(sku, title, description, price, micros, currency));
	}

	public static Purchase own(String sku, String orderId) {
		Purchase p = new Purchase(sku, orderId, "", "");
		owned.add(p);
		return p;
	}

	public static void clear() {
		products.clear();
		owned.clear();
		orders = 0;
	}
}
