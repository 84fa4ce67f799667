/*
 * Stand-in for the VK SDK (com.vk.sdk), written for this repository; not the maker's code.
 * The VK sign-in screen. VKSdk.login starts it for a result with the asked scope in EXTRA_SCOPE;
 * it answers RESULT_OK with EXTRA_ACCESS_TOKEN (and EXTRA_USER_ID), or anything else for a sign-in
 * that did not happen (EXTRA_ERROR may say why).
 */
package com.vk.sdk;

import android.app.Activity;

public class VKLoginActivity extends Activity {
	public static final String EXTRA_SCOPE = "scope";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_ERROR = "error";
}
