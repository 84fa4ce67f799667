/*
 * Stand-in for the IronSource ads SDK (com.ironsource.mediationsdk.logger), written for this
 * repository; not the maker's code. An error the SDK reports: a code and a message.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
	private final int code;
	private final String message;

	public IronSourceError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
