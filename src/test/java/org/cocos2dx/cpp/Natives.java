/*
 * Stands in for the native game library in Robolectric tests. Each shadow class replaces the
 * native or listener methods of one app class with a body that appends a Call, holding the
 * method's name and arguments, to the shared calls list. Tests clear the list, drive the app, wait
 * for the GL thread, then read calls directly, filtered by name through named, or as Invoke
 * bundles through bundles. The shadows take effect through GameTestBase's @Config.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.cpp.baselib.JNICallback;
import org.cocos2dx.cpp.inapp.InAppBilling;
import org.cocos2dx.cpp.videoListeners.IronSourceListener;
import org.cocos2dx.cpp.videoListeners.MyTargetListener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The native game's side: shadows of the `native` methods, each call recorded in order. */
public final class Natives {
	public record Call(String name, List<Object> args) {}

	/**
	 * Synchronized because calls are recorded from the GL thread, the main thread and background
	 * tasks while the test thread reads.
	 */
	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

	/**
	 * The varargs become the argument list; a call without arguments records an empty list, which
	 * TextFieldsTest prints as [].
	 */
	static void record(String name, Object... args) {
		calls.add(new Call(name, Arrays.asList(args)));
	}

	/** The calls of one native method, in order. */
	public static List<Call> named(String name) {
		// Streaming over a synchronized list needs its lock held; toList gives a separate list the
		// caller keeps after the lock is released.
		synchronized (calls) {
			return calls.stream().filter(c -> c.name().equals(name)).toList();
		}
	}

	/** The bundles that reached JNICallback.Invoke, in order. */
	public static List<Bundle> bundles() {
		// Invoke records the native pointer first and the bundle second, hence index 1.
		return named("Invoke").stream().map(c -> (Bundle) c.args().get(1)).toList();
	}

	@Implements(JNICallback.class)
	public static class ShadowJNICallback {
		@Implementation
		protected static void Invoke(long nativePointer, Bundle params) { record("Invoke", nativePointer, params); }
	}

	/**
	 * Extends ShadowActivity so that shadowOf(activity) still gives an activity shadow, which the
	 * tests use for started screens and results.
	 */
	@Implements(AppActivity.class)
	public static class ShadowAppActivity extends ShadowActivity {
		@Implementation protected static void nativeShowChatKeys() { record("nativeShowChatKeys"); }
		@Implementation protected static void nativeHideChatKeys() { record("nativeHideChatKeys"); }
		@Implementation protected static void nativeChatEditTextLostInput() { record("nativeChatEditTextLostInput"); }
		@Implementation protected static void nativeSetChatEditTextHeight(int lines) { record("nativeSetChatEditTextHeight", lines); }
		@Implementation protected static void nativeSetChatPlaceholder() { record("nativeSetChatPlaceholder"); }
		@Implementation protected static void nativeEraseChatPlaceholder() { record("nativeEraseChatPlaceholder"); }
	}

	@Implements(InAppBilling.class)
	public static class ShadowInAppBilling {
		@Implementation protected static void nativeSetProducts(String infos) { record("nativeSetProducts", infos); }
		@Implementation
		protected static boolean nativeVerify(String sku, String details, String receipt, String signature) {
			record("nativeVerify", sku, details, receipt, signature);
			// Always answers true to the caller.
			return true;
		}
		@Implementation protected static void nativePurchaseSuccessful(String sku, String orderId) { record("nativePurchaseSuccessful", sku, orderId); }
		@Implementation protected static void nativePurchaseFailed() { record("nativePurchaseFailed"); }
		@Implementation protected static void nativeAlreadyConsumed(String sku, String orderId) { record("nativeAlreadyConsumed", sku, orderId); }
	}

	/**
	 * The rewarded-video listener's methods are replaced by recording bodies, so each SDK event
	 * shows up in calls.
	 */
	@Implements(IronSourceListener.class)
	public static class ShadowIronSourceListener {
		@Implementation protected void RVAdOpened() { record("RVAdOpened"); }
		@Implementation protected void RVAdClosed() { record("RVAdClosed"); }
		@Implementation protected void RVAdAvailabilityChanged(boolean available) { record("RVAdAvailabilityChanged", available); }
		@Implementation protected void RVAdRewarded() { record("RVAdRewarded"); }
		@Implementation protected void RVAdFailedWithError() { record("RVAdFailedWithError"); }
	}

	@Implements(MyTargetListener.class)
	public static class ShadowMyTargetListener {
		@Implementation protected void OnLoad() { record("OnLoad"); }
		@Implementation protected void OnNoAd() { record("OnNoAd"); }
		@Implementation protected void OnClick() { record("OnClick"); }
		@Implementation protected void OnDisplay() { record("OnDisplay"); }
		@Implementation protected void OnDismiss() { record("OnDismiss"); }
		@Implementation protected void OnVideoCompleted() { record("OnVideoCompleted"); }
	}
}
