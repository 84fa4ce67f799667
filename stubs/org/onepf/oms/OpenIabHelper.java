/*
 * Stand-in for OpenIAB (org.onepf.oms), written for this repository; not the maker's code.
 * One store (the one TestStore describes). Answers are delivered on the main thread. A purchase
 * starts the store's purchase screen for a result; handleActivityResult turns the screen's answer
 * into the purchase outcome: paid only when the answer says so.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * Answers billing calls from TestStore: setup, inventory queries and consumes reply through post
 * on the main thread and are dropped once dispose has run, while a purchase keeps its request
 * code, sku, payload and listener, starts StorePurchaseActivity, and completes only when
 * handleActivityResult receives that request code.
 */
public class OpenIabHelper {
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean disposed = false;
	private int purchaseRequest = -1;
	private String purchaseSku, purchasePayload;
	private IabHelper.OnIabPurchaseFinishedListener purchaseListener;

	public static class Options {
		public static class Builder {
			/**
			 * Each setter ignores its argument and build gives empty Options, unlike OpenIAB,
			 * whose builder keeps these settings.
			 */
			public Builder setVerifyMode(int mode) {
				return this;
			}

			public Builder addAvailableStoreNames(String... names) {
				return this;
			}

			public Builder setStoreSearchStrategy(int strategy) {
				return this;
			}

			public Options build() {
				return new Options();
			}
		}
	}

	public OpenIabHelper(Context context, Options options) {
	}

	public static void enableDebugLogging(boolean enabled) {
	}

	private void post(Runnable r) {
		main.post(new Runnable() {
			public void run() {
				if (!disposed) r.run();
			}
		});
	}

	public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void dispose() {
		disposed = true;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final IabHelper.QueryInventoryFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
				if (querySkuDetails && moreSkus != null)
					for (String sku : moreSkus)
						if (TestStore.products.containsKey(sku))
							details.put(sku, TestStore.products.get(sku));
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
						new Inventory(details, new ArrayList<Purchase>(TestStore.owned)));
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
		for (Purchase p : TestStore.owned)
			if (p.getSku().equals(sku)) {
				listener.onIabPurchaseFinished(new IabResult(7, "Item Already Owned"), null);
				return;
			}
		purchaseRequest = requestCode;
		purchaseSku = sku;
		purchasePayload = payload;
		purchaseListener = listener;
		activity.startActivityForResult(new Intent(activity, StorePurchaseActivity.class)
				.putExtra(StorePurchaseActivity.EXTRA_SKU, sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequest || purchaseListener == null)
			return false;
		IabHelper.OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		purchaseRequest = -1;
		int response = resultCode != Activity.RESULT_OK ? 1
				: data == null ? 6 : data.getIntExtra(StorePurchaseActivity.EXTRA_RESPONSE, 6);
		if (response != 0) {
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed"), null);
			return true;
		}
		Purchase p = new Purchase(purchaseSku, "order" + (++TestStore.orders), purchasePayload, "");
		TestStore.owned.add(p);
		listener.onIabPurchaseFinished(new IabResult(0, "Success"), p);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				boolean held = TestStore.owned.remove(purchase);
				listener.onConsumeFinished(purchase, held ? new IabResult(0, "Successful consume")
						: new IabResult(8, "Item not owned"));
			}
		});
	}
}
