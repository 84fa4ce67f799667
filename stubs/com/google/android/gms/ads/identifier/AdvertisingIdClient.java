/*
 * Stand-in for Google Play services' advertising id client (com.google.android.gms.ads.identifier),
 * written for this repository; not the maker's code. The id lives on the device with Play services:
 * without the Play services package installed (or with it disabled) the query throws, as on a device.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final String PLAY_SERVICES = "com.google.android.gms";

	/** The device's ad settings; a fresh device gets a random id. */
	private static String deviceId = null;
	private static boolean deviceLimitAdTracking = false;

	/** Test hook: the advertising id and limit-ad-tracking setting of the device. */
	public static synchronized void setDeviceAdId(String id, boolean limitAdTracking) {
		deviceId = id;
		deviceLimitAdTracking = limitAdTracking;
	}

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		ApplicationInfo gms;
		try {
			gms = context.getPackageManager().getApplicationInfo(PLAY_SERVICES, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new GooglePlayServicesNotAvailableException(1); // service missing
		}
		if (!gms.enabled)
			throw new GooglePlayServicesRepairableException(3, "Google Play services is disabled",
					new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PLAY_SERVICES)));
		synchronized (AdvertisingIdClient.class) {
			if (deviceId == null)
				deviceId = UUID.randomUUID().toString();
			return new Info(deviceId, deviceLimitAdTracking);
		}
	}

	public static class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
