/*
 * Keeps three static property sets for app settings: the manifest's meta-data, a properties entry
 * inside the installed APK, and an optional external file. loadProperties fills the first two once
 * per process, loadPropertiesFromFile replaces the third on each call, and getProperty reads from
 * them afterwards.
 */
package org.cocos2dx.cpp.properties;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.Properties;

public class AppProperties {
	private static final String TAG = AppProperties.class.getSimpleName();
	
	private static final String APP_PROPERTIES_PATH = "META-INF/app.properties";
	
	private static Properties propertiesFromAPKMetaInf = null;
	private static Properties propertiesFromManifestMetaInf = null;
	private static Properties propertiesFromFile = null;
	
	
	
	/**
	 * Each set is loaded only while it is still null, so repeat calls do nothing; a failed load
	 * stores an empty set and is not retried.
	 */
	public static void loadProperties(Context context) {		
		if (propertiesFromManifestMetaInf == null) {
			propertiesFromManifestMetaInf = loadPropertiesFromManifestMetaInf(context);
		}
		if (propertiesFromAPKMetaInf == null) {
			propertiesFromAPKMetaInf = loadPropertiesFromAPK(context);
		}
	}
	
	private static Properties loadPropertiesFromAPK(Context context) {		
		return PropsHelper.loadPropertiesFromZip(context.getApplicationInfo().sourceDir, APP_PROPERTIES_PATH);
	}
	
	public static void loadPropertiesFromFile(File paramsFile) {
		propertiesFromFile = PropsHelper.loadPropertiesFromFile(paramsFile);	
	}
	
	
	private static Properties loadPropertiesFromManifestMetaInf(Context context) {
		Properties propertiesFromMetaInf = new Properties();
		
		try {
			// If the package lookup fails, the catch below logs it and the method returns the
			// empty set.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;

			// Values are turned into text with String.valueOf, so numeric or boolean meta-data is
			// stored in its string form.
			for (String key : metaData.keySet()) {
				// empty meta-data values are skipped
				if (!String.valueOf(metaData.get(key)).isEmpty()) {
					propertiesFromMetaInf.put(key, String.valueOf(metaData.get(key)));
				}
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Could not find self package application info! Something weird happened");
			e.printStackTrace();
		}
		
		return propertiesFromMetaInf;
	}

	
	/**
	 * Only the first non-empty set is consulted, in the order file, APK, manifest; a key it lacks
	 * yields "" and is not looked up in the lower sets. For example, with a file holding only a=1,
	 * getProperty("b") returns "" even if the manifest has b.
	 */
	public static String getProperty(String key) {
		String value;
		
		if (propertiesFromFile != null && !propertiesFromFile.isEmpty()) {
			value = propertiesFromFile.getProperty(key, ""); 
		} else if (propertiesFromAPKMetaInf != null && !propertiesFromAPKMetaInf.isEmpty()) {
			value = propertiesFromAPKMetaInf.getProperty(key, ""); 
		} else if (propertiesFromManifestMetaInf != null && !propertiesFromManifestMetaInf.isEmpty()) {
			value = propertiesFromManifestMetaInf.getProperty(key, ""); 
		} else {
			Log.d(TAG, "Properties are empty or not loaded, for key: "+key);
			value = "";
		}
		
		return value;
	}
}
