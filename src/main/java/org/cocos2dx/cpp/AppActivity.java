/*
 * Hosts the native game and bridges it to Android. onCreate sets the static instance, adds the
 * chat and input fields to the engine's frame layout and loads the app properties. It then starts
 * each social wrapper from GameApp with the saved state and its property values, binds billing and
 * starts both ad SDKs. The game calls in from the GL thread, and each change to a field is posted
 * to the UI thread; the fields' reports travel back through RunInGL to the native methods.
 * onActivityResult offers each result to billing first, and to the social wrappers only when
 * billing did not take it.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ironsource.mediationsdk.IronSource;
import com.my.target.ads.InterstitialAd;

import org.cocos2dx.cpp.inapp.InAppBilling;
import org.cocos2dx.cpp.buildhelper.PackagaNameHelper;
import org.cocos2dx.cpp.properties.AppProperties;
import org.cocos2dx.cpp.videoListeners.IronSourceListener;
import org.cocos2dx.cpp.videoListeners.MyTargetListener;
import org.cocos2dx.lib.Cocos2dxActivity;

import ru.ok.android.sdk.Odnoklassniki;

/**
 * The launcher activity: the engine's activity with the chat and input text fields above it, the
 * social wrappers, billing and the ad listeners set going.
 */
public class AppActivity extends Cocos2dxActivity {

	/** The build's type, as BuildConfig.FLAVOR names it. */
	public enum BuildType { OM, CM }

	/**
	 * Set at the very start of onCreate and never cleared here. Every static helper below
	 * dereferences it, so they need onCreate to have run.
	 */
	private static AppActivity instance = null;

	private ScrollableEditText mChatEditText = null;
	private CustomScrollableEditText mInputText = null;
	private InterstitialAd interstitialAd = null;

	public static AppActivity instance() {
		return instance;
	}

	/**
	 * Compares the constant's name with the FLAVOR string, case and all: with FLAVOR "OM",
	 * isBuildType(OM) is true and isBuildType(CM) is false.
	 */
	public static boolean isBuildType(BuildType type) {
		return type.name().equals(PackagaNameHelper.getBuildConfigString("FLAVOR"));
	}

	/** Posts a native call to the GL thread. */
	public static void RunInGL(Runnable r) {
		instance.runOnGLThread(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so code that the engine's setup reaches through
		// instance() or RunInGL already finds this activity.
		instance = this;
		super.onCreate(savedInstanceState);

		// Density scales the chat field; the pixel size is handed to the input field for its
		// layout.
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		mChatEditText = new ScrollableEditText(this);
		mChatEditText.resizeByDpi(metrics.density);
		// GONE, so the hidden chat field takes no room until setChatEditTextVisible(true).
		mChatEditText.setVisibility(View.GONE);
		mFrameLayout.addView(mChatEditText);

		mInputText = new CustomScrollableEditText(this);
		mInputText.screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
		mInputText.setVisible(false);
		mFrameLayout.addView(mInputText);

		// The properties must be loaded before anything below reads them: the social app ids, the
		// ad keys and the slot id.
		AppProperties.loadProperties(this);
		GameApp.getFacebookSC().onCreate(savedInstanceState);
		GameApp.getVkontakteSC().onCreate(savedInstanceState, AppProperties.getProperty("vk_app_id"),
				AppProperties.getProperty("vk_scope"), AppProperties.getProperty("vk_group_id"));
		GameApp.getOdnoklassnikiSC().onCreate(savedInstanceState, AppProperties.getProperty("ok_app_id"),
				AppProperties.getProperty("ok_app_key"));
		GameApp.getGoogleServicesSC().onCreate(savedInstanceState);

		InAppBilling.bind(this);

		// The listener is registered before init; rewarded-video events go to IronSourceListener.
		IronSource.setRewardedVideoListener(new IronSourceListener());
		IronSource.init(this, AppProperties.getProperty("ironsource_app_key"), IronSource.AD_UNIT.REWARDED_VIDEO);
		// A slot id property that is not a decimal integer makes Integer.parseInt throw, and
		// onCreate fails.
		interstitialAd = new InterstitialAd(
				Integer.parseInt(AppProperties.getProperty("mytarget_slot_id")), this);
		interstitialAd.setListener(new MyTargetListener());
		// Loading starts here; showInterstitial only shows what was loaded.
		interstitialAd.load();
	}

	/** The native game shows the rewarded video, once its availability was reported. */
	public static void showRewardedVideo() {
		// The game calls from the GL thread; the SDK call is posted to the UI thread.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IronSource.showRewardedVideo();
			}
		});
	}

	/** The native game shows the interstitial, once it was reported loaded. */
	public static void showInterstitial() {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.interstitialAd.show();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameApp.getGoogleServicesSC().onStart();
		GameApp.getOdnoklassnikiSC().onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Billing gets the result first. When it returns true the result was its own, and the
		// social wrappers never see it.
		if (InAppBilling.onActivityResult(requestCode, resultCode, data))
			return;
		GameApp.getFacebookSC().onActivityResult(requestCode, resultCode, data);
		GameApp.getVkontakteSC().onActivityResult(requestCode, resultCode, data);
		GameApp.getGoogleServicesSC().onActivityResult(requestCode, resultCode, data);
		// The OK result is passed on only while an Odnoklassniki instance exists.
		Odnoklassniki ok = Odnoklassniki.getInstance();
		if (ok != null)
			ok.onAuthActivityResult(requestCode, resultCode, data, GameApp.getOdnoklassnikiSC());
	}

	@Override
	protected void onDestroy() {
		// The wrappers and billing are released before the engine's own teardown.
		GameApp.getFacebookSC().onDestroy();
		InAppBilling.unbind();
		super.onDestroy();
	}

	////////////////////////////////////////////////////////////////////
	// Text fields, driven by the native game through GameApp
	//

	public void setChatEditTextVisible(final boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mChatEditText.setVisible(visible);
				// The field's own flag and the view's visibility change together; TextFieldsTest
				// shows a hidden chat sending no reports.
				mChatEditText.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void setInputTextVisible(final boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the field's own setVisible is called; TextFieldsTest sees a hidden input
				// field as INVISIBLE, not GONE.
				mInputText.setVisible(visible);
			}
		});
	}

	/** The chat message to send: the chat field's text, which is then cleared. */
	public String onChatSendMessage() {
		// Read at once on the calling thread; only the clearing is posted, so the message returned
		// is the text from before the clear.
		String message = mChatEditText.getText();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mChatEditText.setText("");
			}
		});
		return message;
	}

	public String getTextInputString() {
		return mInputText.getText();
	}

	public void onChatTap() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The keyboard is asked for only when the field took focus, and for the view that
				// holds the focus inside it.
				if (mChatEditText.requestFocus()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mChatEditText.findFocus(), InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	public void setInputText(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mInputText.setText(text);
			}
		});
	}

	public void initInputTextParams(final boolean isMultiline, final int maxChars, final float posX, final float posY,
			final float width, final float height, final int r, final int g, final int b) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// All nine values go to the field in one UI-thread step; TextFieldsTest passes
				// 255, 0, 0 and gets Color.RED text.
				mInputText.initInputTextParams(isMultiline, maxChars, posX, posY, width, height, r, g, b);
			}
		});
	}

	////////////////////////////////////////////////////////////////////
	// Reports of the text fields to the native game, on the GL thread
	//

	public void showChatKeys() {
		// The reports run on the GL thread, where the native calls are made; while that thread is
		// busy they wait, as chatFieldRoundTrip shows.
		RunInGL(new Runnable() {
			@Override
			public void run() {
				nativeShowChatKeys();
			}
		});
	}

	public void hideChatKeys() {
		RunInGL(new Runnable() {
			@Override
			public void run() {
				nativeHideChatKeys();
			}
		});
	}

	public void onChatEditTextLostInput() {
		RunInGL(new Runnable() {
			@Override
			public void run() {
				nativeChatEditTextLostInput();
			}
		});
	}

	public void setChatEditTextHeight(final int lines) {
		RunInGL(new Runnable() {
			@Override
			public void run() {
				nativeSetChatEditTextHeight(lines);
			}
		});
	}

	public void setChatPlaceholder() {
		RunInGL(new Runnable() {
			@Override
			public void run() {
				nativeSetChatPlaceholder();
			}
		});
	}

	public void eraseChatPlaceholder() {
		RunInGL(new Runnable() {
			@Override
			public void run() {
				nativeEraseChatPlaceholder();
			}
		});
	}

	/**
	 * Implemented by the native game; in tests Natives.ShadowAppActivity records them instead.
	 */
	private static native void nativeShowChatKeys();
	private static native void nativeHideChatKeys();
	private static native void nativeChatEditTextLostInput();
	private static native void nativeSetChatEditTextHeight(int lines);
	private static native void nativeSetChatPlaceholder();
	private static native void nativeEraseChatPlaceholder();
}
