/*
 * Stand-in for the VK SDK (com.vk.sdk), written for this repository; not the maker's code.
 * The access token that the VK sign-in screen answered.
 */
package com.vk.sdk;

public class VKAccessToken {
	public final String accessToken;
	public final String userId;

	public VKAccessToken(String accessToken, String userId) {
		this.accessToken = accessToken;
		this.userId = userId;
	}

	/** The signed-in session's token, or null without one. */
	public static VKAccessToken currentToken() {
		return VKSdk.currentToken();
	}
}
