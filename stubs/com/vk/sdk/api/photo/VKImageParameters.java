/*
 * Stand-in for the VK SDK (com.vk.sdk.api.photo), written for this repository; not the maker's code.
 */
package com.vk.sdk.api.photo;

public class VKImageParameters {
	public final String format;

	private VKImageParameters(String format) {
		this.format = format;
	}

	public static VKImageParameters pngImage() {
		return new VKImageParameters("png");
	}
}
