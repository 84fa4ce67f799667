/*
 * Stand-in for the VK SDK (com.vk.sdk.api), written for this repository; not the maker's code.
 * An error of a request or of the sign-in. For an answer of the VK API, errorCode is VK_API_ERROR
 * and apiError holds the API's own code and message.
 */
package com.vk.sdk.api;

public class VKError {
	public static final int VK_API_ERROR = -101;
	public static final int VK_CANCELED = -102;
	public static final int VK_JSON_FAILED = -103;
	public static final int VK_REQUEST_HTTP_FAILED = -104;

	public int errorCode;
	public String errorMessage;
	public VKError apiError;

	public VKError(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "VKError " + errorCode + " " + errorMessage + (apiError != null ? " (api: " + apiError + ")" : "");
	}
}
