/*
 * Exercises InAppBilling as the native game drives it, against TestStore and the recorded native
 * calls: setup and unbind, product queries, purchases answered through onActivityResult, the
 * game's verification results and purchase tracking. Each test starts from an empty store holding
 * one product, gems, and lets billing set up on the main looper and GL thread. Purchases and owned
 * items go to native verification, and VerificationFinished then consumes, reports success or
 * fails.
 */
package org.cocos2dx.cpp.inapp;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appsflyer.AppsFlyerServer;
import com.facebook.FacebookServer;

import java.util.List;

import org.cocos2dx.cpp.GameTestBase;
import org.cocos2dx.cpp.Natives;
import org.junit.Before;
import org.junit.Test;
import org.onepf.oms.StorePurchaseActivity;
import org.onepf.oms.TestStore;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.ok.android.sdk.OkAuthActivity;
import ru.ok.android.sdk.OkServer;

/** Billing as the native game drives it through AppActivity. */
public class InAppBillingTest extends GameTestBase {
	@Before
	public void store() throws Exception {
		TestStore.clear();
		AppsFlyerServer.received.clear();
		// The price 990000 in micros is 0.99; the markup in the description is stripped in the
		// report, leaving Big pack.
		TestStore.addProduct("gems", "Gems", "<b>Big</b> pack", "$0.99", 990000, "USD");
		idle();
	}

	private void query(String skus) throws Exception {
		InAppBilling.QueryProductInfo(skus);
		idle();
	}

	/** Buys gems; the purchase screen answers resultCode with data. */
	private Intent buy(int resultCode, Intent data) throws Exception {
		assertTrue(InAppBilling.Purchase("gems"));
		// The purchase screen started for a result; answer feeds its reply back through
		// onActivityResult.
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		answer(screen, resultCode, data);
		return screen;
	}

	private static Intent paid() {
		// A response of 0 marks the purchase as paid; an answer without it fails.
		return new Intent().putExtra(StorePurchaseActivity.EXTRA_RESPONSE, 0);
	}

	private void verified(String sku, String order, boolean verified, boolean valid) throws Exception {
		// Arguments are sku, order, verified and valid; the last two flags stay false and true in
		// every test.
		InAppBilling.VerificationFinished(sku, order, verified, valid, false, true);
		idle();
	}

	private static List<Object> args(String name, int i) {
		return Natives.named(name).get(i).args();
	}

	private static int count(String name) {
		return Natives.named(name).size();
	}

	@Test
	public void setUpUntilUnbind() throws Exception {
		assertTrue(InAppBilling.IsAvailable());
		controller.pause().stop().destroy();
		assertFalse(InAppBilling.IsAvailable());
		assertFalse(InAppBilling.Purchase("gems"));
	}

	@Test
	public void queryReportsAskedProducts() throws Exception {
		query("gems#none#");
		// Only the known sku is reported: its six fields joined by #, each product ending in #,
		// the unknown sku left out.
		assertEquals(List.of("gems#Gems#Big pack#$0.99#990000#USD#"), args("nativeSetProducts", 0));
	}

	@Test
	public void noProductsOrNoSkus() throws Exception {
		query("none");
		query("");
		query("#gems");
		assertEquals(List.of(""), args("nativeSetProducts", 0));
		// The query none reports one empty string; the queries "" and "#gems" add no report at
		// all.
		assertEquals(1, count("nativeSetProducts"));
	}

	@Test
	public void paidPurchaseIsVerified() throws Exception {
		query("gems");
		Intent screen = buy(RESULT_OK, paid());
		assertEquals(StorePurchaseActivity.class.getName(), screen.getComponent().getClassName());
		List<Object> verify = args("nativeVerify", 0);
		assertEquals("gems", verify.get(0));
		// The third argument of nativeVerify is the store's original purchase JSON; the purchase
		// is also tracked at 0.99 USD.
		assertEquals(TestStore.owned.get(0).getOriginalJson(), verify.get(2));
		assertTrue(AppsFlyerServer.received.get(0).endsWith("0.99, USD, null]"));
	}

	@Test
	public void unpaidCancelledOrOwnedFail() throws Exception {
		query("gems");
		buy(RESULT_OK, new Intent());
		buy(RESULT_CANCELED, null);
		assertEquals(2, count("nativePurchaseFailed"));
		// An OK answer without a paid response fails like a cancel, nothing is verified, and the
		// store keeps nothing.
		assertEquals(0, count("nativeVerify"));
		assertTrue(TestStore.owned.isEmpty());

		TestStore.own("gems", "o7");
		query("gems");
		assertTrue(InAppBilling.Purchase("gems"));
		idle();
		assertEquals(3, count("nativePurchaseFailed"));
		// verified at inventory, then again after the response 7
		assertEquals(2, count("nativeVerify"));
	}

	@Test
	public void validPurchaseIsConsumed() throws Exception {
		query("gems");
		buy(RESULT_OK, paid());
		verified("gems", "order1", true, true);
		// A valid, verified result reports success with sku and order and consumes the item from
		// the store.
		assertEquals(List.of("gems", "order1"), args("nativePurchaseSuccessful", 0));
		assertTrue(TestStore.owned.isEmpty());
	}

	@Test
	public void onlyValidQueuedPurchasesAreConsumed() throws Exception {
		query("gems");
		buy(RESULT_OK, paid());
		// Unverified or invalid results consume nothing. A sku with no queued purchase, coins
		// here, is reported as already consumed.
		verified("gems", "order1", false, true);
		verified("gems", "order1", true, false);
		verified("coins", "o9", true, true);
		assertEquals(List.of("coins", "o9"), args("nativeAlreadyConsumed", 0));
		assertEquals(0, count("nativePurchaseSuccessful"));
		// still queued: consumed once the store holds it no more fails, then it succeeds
		Purchase held = TestStore.owned.remove(0);
		verified("gems", "order1", true, true);
		// While the store no longer holds the purchase, a valid result fails; put back, the same
		// result succeeds.
		assertEquals(1, count("nativePurchaseFailed"));
		TestStore.owned.add(held);
		verified("gems", "order1", true, true);
		assertEquals(1, count("nativePurchaseSuccessful"));
	}

	@Test
	public void newPurchaseIsTracked() throws Exception {
		FacebookServer.reset();
		OkServer.reset();
		OkServer.put("sdk.init", "{}");
		// AsyncTask work runs inline, and the returned auth result with an access token signs in
		// to OK before the purchase.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(activity).receiveResult(new Intent(activity, OkAuthActivity.class), RESULT_OK,
				new Intent().putExtra("access_token", "t"));
		query("gems");
		buy(RESULT_OK, paid());
		verified("gems", "order1", true, true);
		// A new order with the OKReferral source is tracked to both the Facebook events and the OK
		// payments.
		assertTrue(InAppBilling.TrackPurchase("order1", "gems", 0.99, "USD", "OKReferral"));
		assertEquals(List.of("purchase 0.99 USD"), FacebookServer.events);
		assertEquals(List.of("order1 0.99 USD"), OkServer.payments);
	}

	@Test
	public void orderNotNewIsNotTracked() throws Exception {
		FacebookServer.reset();
		// An order not bought in this run returns false and sends no event.
		assertFalse(InAppBilling.TrackPurchase("o1", "gems", 0.99, "USD", ""));
		assertTrue(FacebookServer.events.isEmpty());
	}

	@Test
	public void ownedAreProcessedInTurn() throws Exception {
		TestStore.addProduct("coins", "Coins", "", "$1", 1000000, "USD");
		TestStore.own("gems", "o1");
		TestStore.own("coins", "o2");
		query("gems#coins");
		verified("coins", "o2", true, true);
		verified("gems", "o1", true, true);
		// The two owned items are handled one after the other, coins then gems, each consumed
		// after its valid result; the second success is gems with o1.
		assertEquals(List.of("coins", "gems"), Natives.named("nativeVerify").stream().map(c -> c.args().get(0)).toList());
		assertEquals(List.of("gems", "o1"), args("nativePurchaseSuccessful", 1));
		assertTrue(TestStore.owned.isEmpty());
	}

	@Test
	public void ownedWithoutDetailsIsSkipped() throws Exception {
		TestStore.own("gems", "o1");
		query("coins");
		// An owned item whose product details were not queried is never sent for verification.
		assertEquals(0, count("nativeVerify"));
	}
}
