/*
 * Stand-in for OpenIAB (org.onepf.oms), written for this repository; not the maker's code.
 * A product's details as the store lists them, with their JSON.
 */
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONObject;

public class SkuDetails {
	private final String sku, title, description, price, json;

	public SkuDetails(String sku, String title, String description, String price, long priceMicros, String currency) {
		this.sku = sku;
		this.title = title;
		this.description = description;
		this.price = price;
		json = "{\"productId\":" + JSONObject.quote(sku) + ",\"title\":" + JSONObject.quote(title)
				+ ",\"description\":" + JSONObject.quote(description) + ",\"price\":" + JSONObject.quote(price)
				+ ",\"price_amount_micros\":" + priceMicros + ",\"price_currency_code\":" + JSONObject.quote(currency) + "}";
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getJson() {
		return json;
	}
}
