/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject json;

	/** @param json the answer, or null for an error answer */
	GraphResponse(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJSONObject() {
		return json;
	}
}
