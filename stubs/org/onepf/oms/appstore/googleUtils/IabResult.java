/*
 * Stand-in for OpenIAB (org.onepf.oms), written for this repository; not the maker's code.
 * The outcome of a billing call: response 0 is success, any other is a failure.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
