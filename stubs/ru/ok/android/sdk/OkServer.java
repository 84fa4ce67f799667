/*
 * Stand-in for the Odnoklassniki (OK) Android SDK, written for this repository; not the maker's code.
 */
package ru.ok.android.sdk;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test hook: the OK API as this stand-in sees it. A test puts the API's answer per method and sees
 * each request ("method {param=value, ...}", parameters sorted) and each reported payment
 * ("orderId amount currency"). A method with no answer put fails with an IOException.
 */
public final class OkServer {
	private static final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	public static final List<String> payments = new CopyOnWriteArrayList<String>();

	private OkServer() {
	}

	/** Puts the answer the API gives to method; null takes it away. */
	public static void put(String method, String answer) {
		if (answer == null)
			answers.remove(method);
		else
			answers.put(method, answer);
	}

	/** Takes away every answer, request and payment. */
	public static void reset() {
		answers.clear();
		requests.clear();
		payments.clear();
	}

	static String call(String method, Map<String, String> params) throws IOException {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		if (params != null)
			sorted.putAll(params);
		requests.add(method + " " + sorted);
		String answer = answers.get(method);
		if (answer == null)
			throw new IOException("OK API: no answer for " + method);
		return answer;
	}
}
