/*
 * Stand-in for Google Play services (com.google.android.gms.common), written for this repository;
 * not the maker's code. A failed connection: its error code and whether a resolution screen can
 * fix it. The resolution screen is ResolutionActivity, started for a result.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int DEVELOPER_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;
	public static final int INVALID_ACCOUNT = 3;
	public static final int LICENSE_CHECK_FAILED = 4;
	public static final int NETWORK_ERROR = 5;
	public static final int RESOLUTION_REQUIRED = 6;
	public static final int SERVICE_DISABLED = 7;
	public static final int SERVICE_INVALID = 8;
	public static final int SERVICE_MISSING = 9;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 10;
	public static final int SIGN_IN_REQUIRED = 11;

	private final int mErrorCode;
	private final boolean mHasResolution;

	public ConnectionResult(int errorCode, boolean hasResolution) {
		mErrorCode = errorCode;
		mHasResolution = hasResolution;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mHasResolution;
	}

	/** Opens the resolution screen; its result comes back to the activity's onActivityResult. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!mHasResolution) {
			throw new IntentSender.SendIntentException("no resolution");
		}
		Intent intent = new Intent(activity, ResolutionActivity.class);
		intent.putExtra("error_code", mErrorCode);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{code=" + mErrorCode + ", resolution=" + mHasResolution + "}";
	}
}
