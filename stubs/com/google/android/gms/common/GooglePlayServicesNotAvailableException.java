/*
 * Stand-in for Google Play services (com.google.android.gms.common), written for this repository;
 * not the maker's code. Thrown when Play services is not on the device.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
