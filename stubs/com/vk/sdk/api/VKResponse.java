/*
 * Stand-in for the VK SDK (com.vk.sdk.api), written for this repository; not the maker's code.
 */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
	public JSONObject json;
	public Object parsedModel;
}
