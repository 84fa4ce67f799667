/*
 * Stand-in for the VK SDK (com.vk.sdk.api), written for this repository; not the maker's code.
 * The test hook: the VK API as a test fills it. Per method, a test puts a JSON answer or an API
 * error (code and message); a method with nothing put fails as an unanswered call. Every request
 * sent is kept, with its method and parameters, in requests().
 */
package com.vk.sdk.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VKTestServer {
	private static final Map<String, Object> sAnswers = new HashMap<>();
	private static final List<VKRequest> sRequests = new ArrayList<>();

	public static void put(String method, String json) {
		sAnswers.put(method, json);
	}

	public static void putError(String method, int code, String message) {
		VKError error = new VKError(VKError.VK_API_ERROR);
		error.apiError = new VKError(code);
		error.apiError.errorMessage = message;
		error.errorMessage = message;
		sAnswers.put(method, error);
	}

	public static List<VKRequest> requests() {
		return sRequests;
	}

	public static void reset() {
		sAnswers.clear();
		sRequests.clear();
	}

	/** A JSONObject or a VKError. */
	static Object receive(VKRequest request) {
		sRequests.add(request);
		Object answer = sAnswers.get(request.methodName);
		if (answer instanceof String) {
			try {
				return new JSONObject((String) answer);
			} catch (JSONException e) {
				VKError error = new VKError(VKError.VK_JSON_FAILED);
				error.errorMessage = e.getMessage();
				return error;
			}
		}
		if (answer == null) {
			VKError error = new VKError(VKError.VK_REQUEST_HTTP_FAILED);
			error.errorMessage = "no answer for " + request.methodName;
			return error;
		}
		return answer;
	}
}
