/*
 * Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib), written for this repository; not
 * the engine's code. openURL opens the page as the engine does: an ACTION_VIEW intent.
 */
package org.cocos2dx.lib;

import android.content.Intent;
import android.net.Uri;

public class Cocos2dxHelper {
	public static void openURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		Cocos2dxActivity.getContext().startActivity(intent);
	}
}
