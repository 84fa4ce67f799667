/*
 * Stand-in for the VK SDK (com.vk.sdk.api), written for this repository; not the maker's code.
 */
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
	/** Key, value, key, value... */
	public static VKParameters from(Object... keysAndValues) {
		VKParameters params = new VKParameters();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			params.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		return params;
	}
}
