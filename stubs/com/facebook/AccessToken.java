/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 * The current token lives in memory only; a sign-in sets it, a logout clears it.
 */
package com.facebook;

public class AccessToken {
	private static volatile AccessToken current = null;

	final String token;
	final String userId;
	private final long expiresAtMillis;

	public AccessToken(String token, String userId, long expiresAtMillis) {
		this.token = token;
		this.userId = userId;
		this.expiresAtMillis = expiresAtMillis;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expiresAtMillis;
	}
}
