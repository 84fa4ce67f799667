/*
 * Stand-in for the VK SDK (com.vk.sdk.api.model), written for this repository; not the maker's code.
 */
package com.vk.sdk.api.model;

public class VKApiLink extends VKAttachments.VKApiAttachment {
	public final String url;

	public VKApiLink(String url) {
		this.url = url;
	}

	@Override
	public String toAttachmentString() {
		return url;
	}
}
