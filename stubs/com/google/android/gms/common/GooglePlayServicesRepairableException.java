/*
 * Stand-in for Google Play services (com.google.android.gms.common), written for this repository;
 * not the maker's code. Thrown when Play services is on the device but the user must repair it
 * (for example enable it); the intent opens the screen where the user does so.
 */
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
	private final int connectionStatusCode;
	private final Intent intent;

	public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
		super(message);
		this.connectionStatusCode = connectionStatusCode;
		this.intent = intent;
	}
}
