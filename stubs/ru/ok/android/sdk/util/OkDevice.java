/*
 * Stand-in for the Odnoklassniki (OK) Android SDK, written for this repository; not the maker's code.
 */
package ru.ok.android.sdk.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** Facts about the device. */
public class OkDevice {
	/**
	 * The device's advertising id, asked of Play services (blocks; not on the main thread), or ""
	 * when it cannot be had.
	 */
	public static String getAdvertisingId(Context context) {
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			return info == null || info.getId() == null ? "" : info.getId();
		} catch (Exception e) {
			return "";
		}
	}
}
