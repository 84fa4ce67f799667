/*
 * Stand-in for the VK SDK (com.vk.sdk), written for this repository; not the maker's code.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<T> {
	void onResult(T result);

	void onError(VKError error);
}
