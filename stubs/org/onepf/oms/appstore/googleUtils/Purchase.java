/*
 * Stand-in for OpenIAB (org.onepf.oms), written for this repository; not the maker's code.
 * An owned (paid, not yet consumed) purchase; its receipt is the original JSON.
 */
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONObject;

public class Purchase {
	private final String sku, orderId, developerPayload, signature;

	public Purchase(String sku, String orderId, String developerPayload, String signature) {
		this.sku = sku;
		this.orderId = orderId;
		this.developerPayload = developerPayload;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSignature() {
		return signature;
	}

	public String getOriginalJson() {
		return "{\"orderId\":" + JSONObject.quote(orderId) + ",\"productId\":" + JSONObject.quote(sku)
				+ ",\"developerPayload\":" + JSONObject.quote(developerPayload) + "}";
	}

	@Override
	public String toString() {
		return "Purchase: " + getOriginalJson();
	}
}
