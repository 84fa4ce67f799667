/*
 * Bridges OpenIAB billing to native game code. bind creates the helper and starts asynchronous
 * setup; QueryProductInfo then fetches product details, caches them in productDetails, sends them
 * to native code as a '#'-joined string and stores owned purchases in ownedPurchases.
 * processPurchases sends the last owned purchase to native verification; VerificationFinished
 * consumes valid ones, and the consume listener reports the result and loops back for the next
 * purchase. Native calls are posted to the GL thread through AppActivity.RunInGL, and changes to
 * ownedPurchases go through purchasesLock.
 */
package org.cocos2dx.cpp.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameApp;
import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public final class InAppBilling {
    final static String TAG = "InAppBilling";
    /**
     * Request code given to launchPurchaseFlow so the resulting activity result can be routed back
     * through onActivityResult.
     */
    static final int RC_REQUEST = 10001;

    /**
     * True only after bind created the helper and its asynchronous setup reported success;
     * QueryProductInfo, Purchase and onActivityResult return early while this is false.
     */
    public static boolean IsAvailable()
    {
        return (helper != null) && isHelperSetup;
    }

    static Activity activity;
    static OpenIabHelper helper;
    /**
     * Set by the setup listener, cleared by unbind, read by IsAvailable.
     */
    private static boolean isHelperSetup = false;

    /**
     * Maps SKU to details from the last successful inventory query and is replaced whole each
     * time; verifyDeveloperPayload skips purchases whose SKU is absent here.
     */
    private static Map<String, SkuDetails> productDetails = new HashMap<String, SkuDetails>();
    /**
     * Stays null until the first successful inventory query; the purchase and consume listeners
     * add and remove entries under purchasesLock, and processPurchases always works from the last
     * element.
     */
    private static List<Purchase> ownedPurchases = null;
    private static final Object purchasesLock = new Object();


    /**
     * Must run before any other billing call: stores the activity used for purchase flows and
     * UI-thread posts, builds a helper limited to the Google Play store and starts setup, whose
     * outcome arrives only later in the listener.
     */
    public static void bind(Activity _activity)
    {
        activity = _activity;

// Create the helper, passing it our context
        Log.d(TAG, "Creating IAB helper.");

        OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder().setVerifyMode(1).addAvailableStoreNames("com.google.play").setStoreSearchStrategy(1);
        helper = new OpenIabHelper(activity, builder.build());
        // enable debug logging (for a production application, you should set this to false).
        OpenIabHelper.enableDebugLogging(false);

// Start setup. This is asynchronous and the specified listener
// will be called once setup completes.
        Log.d(TAG, "Starting in-app billing setup.");

        // The returned id is discarded here; Purchase reads it again when building the developer
        // payload.
        GameApp.getAdvertisingId();

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished. Result: " + result);
                if (result.isSuccess()) {
                    Log.d(TAG, "Setup successful.");
                    isHelperSetup = true;
                }
                else {
                    isHelperSetup = false;
                }
            }
        });
    }

    /**
     * Disposes the helper and resets state so IsAvailable turns false; ownedPurchases and
     * productDetails are left untouched.
     */
    public static void unbind()
    {
        if (helper != null) helper.dispose();
        helper = null;
        activity = null;
        isHelperSetup = false;
    }


    // Listener that's called when we finish querying the items and subscriptions we own
    private static IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // On failure nothing reaches native code, and the cached details and owned purchases stay
        // as they were.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished. Result: " + result);

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Lookups in verifyDeveloperPayload depend on this cache, so a purchase can only be
            // verified once its SKU has been queried.
            productDetails = inventory.getSkuMap();

            String productInfos = "";
            Set<Entry<String, SkuDetails>> jsonSet = inventory.getSkuMap().entrySet();

            // Each product adds six fields, each followed by '#': sku, title, plain-text
            // description, formatted price, price in micros and currency code. For example a
            // product 'coins' at 0.99 USD yields 'coins#Coins#desc#$0.99#990000#USD#'.
            for (Entry<String, SkuDetails> entity : jsonSet) {
                SkuDetails d = entity.getValue();
                JSONObject root;
                long price_amount_micros = 0;
                String price_currency_code = "";
                // A field that fails to parse keeps its default of 0 or an empty string, and the
                // product is still listed.
                try {
                    root = new JSONObject(d.getJson());
                    price_amount_micros = root.getLong("price_amount_micros");
                    price_currency_code = root.getString("price_currency_code");
                } catch (JSONException e) {
                }

                String description = Html.fromHtml(d.getDescription()).toString();

                productInfos += d.getSku() + "#" + d.getTitle() + "#" + description + "#" + d.getPrice() + "#" + price_amount_micros + "#" + price_currency_code  + "#";
            }

            // Native code receives a call either way, with an empty string when the store returned
            // no products.
            if (productInfos.length() > 0) {
                Log.d(TAG, "Query inventory " + productInfos);
                GL_nativeSetProducts(productInfos);
            }
            else {
                Log.d(TAG, "Query inventory empty.");
                GL_nativeSetProducts("");
            }


            // Do we have the items we own?
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                // Replaces the owned list with every purchase the store reports, then starts
                // processing from the last one.
                ownedPurchases = inventory.getAllPurchases();

                processPurchases(ownedPurchases);

        }
    };


    /**
     * Handles one purchase per call, the last in the list; later calls from the consume listener
     * or CheckUnprovidedProducts reach the rest once consumption removes it. A null list, as
     * before the first inventory query, is logged and ignored.
     */
    public static void processPurchases(final List<Purchase> purchases) {
        if (purchases == null) {
            Log.d(TAG, "No owned purchases for verification & consume");
            return;
        }

        synchronized (purchasesLock) {
            if (!purchases.isEmpty()) {
                // Taking the last element means a purchase just appended by the purchase listener
                // is handled first.
                final Purchase p = purchases.get(purchases.size() - 1);

                Log.d(TAG, "Trying to process purchase " + p.getSku());
                verifyDeveloperPayload(p);
            }
        }
    }

    /**
     * Failures are reported to native code; response 7, which the log treats as already owned,
     * also reruns processing so the owned purchase can be verified and consumed. On success the
     * purchase joins the owned list and processing restarts.
     */
    static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure())
            {
                if(result.getResponse() == 7)
                {
                    Log.d(TAG, "Purchase failed: already owned. " + "Fail and try to consume");
                    GL_nativePurchaseFailed();
                    CheckUnprovidedProducts();
                }
                else
                {
                    Log.d(TAG, "Purchase failed.");
                    GL_nativePurchaseFailed();
                }
                return;
            }

            // Skips adding the purchase when the list already contains it, so it is not queued
            // twice.
            synchronized (purchasesLock) {
                if (!ownedPurchases.contains(purchase))
                    ownedPurchases.add(purchase);
            }

            processPurchases(ownedPurchases);
        }
    };

    /**
     * After a successful consume native code is told to grant the item and the purchase leaves
     * ownedPurchases; a failed consume is reported as a failure. In both cases
     * CheckUnprovidedProducts posts another processPurchases run, which moves to the next
     * remaining purchase or stops on an empty list.
     */
    static IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                // successfully consumed, so the native side can provide the item
                GL_nativePurchaseSuccessful(purchase);
                synchronized (purchasesLock) {
                    ownedPurchases.remove(purchase);
                    Log.d(TAG, "Removed owned purchase: " + purchase.getSku());
                }
            } else {
                GL_nativePurchaseFailed();
            }
            Log.d(TAG, "End consumption flow.");
            CheckUnprovidedProducts();
        }
    };

    /**
     * skuList is '#'-separated: 'coins#gems' queries both SKUs, while an empty string splits to
     * one empty element and returns early, as does any list starting with '#'. Results arrive in
     * queryInventoryFinishedListener.
     */
    public static void QueryProductInfo(String skuList)
    {
        Log.d(TAG, "QueryProductInfo called: ");

        if(!IsAvailable())
            return;

        String[] skus = skuList.split("#");

        if(skus.length == 0 || skus[0] == null || skus[0].isEmpty()) {
            return;
        }

        List<String> additionalSkuList = Arrays.asList(skus);
        Log.d(TAG, "Querying inventory: " + skuList);
        helper.queryInventoryAsync(true, additionalSkuList, queryInventoryFinishedListener);
    }


    /**
     * Returns true once the flow is launched, not when it completes; the outcome arrives in
     * purchaseFinishedListener. The developer payload is the advertising id, or empty when that id
     * is empty.
     */
    public static boolean Purchase(String product)
    {
        Log.d(TAG, "Start purchase " + product );

        if(!IsAvailable())
            return false;

        String generatedPayload = "";
        String advertiserId = GameApp.getAdvertisingId();

        if (!advertiserId.isEmpty()) {
            generatedPayload = advertiserId;
        }


        helper.launchPurchaseFlow(activity, product, RC_REQUEST, purchaseFinishedListener, generatedPayload);

        return true;
    }

    /**
     * Must be forwarded from the activity's onActivityResult so the helper can finish a purchase
     * flow; returns false when billing is unavailable or the helper did not handle the result.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(!IsAvailable())
            return false;

        Log.d(TAG, "onActivityResult() requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        return helper.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * Posts processPurchases to the UI thread; needs bind to have set activity first.
     */
    public static void CheckUnprovidedProducts() {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                processPurchases(ownedPurchases);
            }

        });

    }

    /**
     * Takes native verification results. The status text only feeds the log. Unverified results
     * stop after storing the new-purchase flag, invalid ones are only logged, and valid ones are
     * consumed if the SKU is still owned; otherwise native code is told the order was already
     * consumed.
     */
    public static void VerificationFinished(final String sku, final String order, final boolean verified, final boolean valid, final boolean consumed, final boolean newPurchase)
    {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                String verStatus;
                if(!verified)
                    verStatus ="can't verify now";
                else
                if(!valid)
                    verStatus ="invalid";
                else
                if(consumed)
                    verStatus ="valid consumed";
                else
                    verStatus ="valid not consumed";

                Log.d(TAG, "Verification finished. Result: " + verStatus);

                if(sku.isEmpty()) {
                    Log.d(TAG, "Empty sku");
                    return;
                }

                if(ownedPurchases == null){
                    Log.d(TAG, "Empty purchase list");
                    return;
                }

                Purchase savedPurchase = null;

                synchronized (purchasesLock) {
                    // Only the first owned purchase with this SKU matches, and the order's
                    // new-purchase flag is written to the 'IS_NEW_PURCHASE' preferences only then;
                    // TrackPurchase reads that flag by order id.
                    for (Purchase p : ownedPurchases) {
                        Log.d(TAG, "OwnedPurchase '" + p.getSku() + "' while searching sku '" + sku + "'");
                        if(p == null)
                            continue;
                        if (p.getSku().equals(sku)) {
                            savedPurchase = p;
                            SharedPreferences sharPref = GameApp.instance().getSharedPreferences("IS_NEW_PURCHASE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharPref.edit();
                            editor.putBoolean(order, newPurchase);
                            // commit writes the flag synchronously before the loop exits.
                            editor.commit();
                            break;
                        }
                    }
                }

                if(!verified)
                    return;

                if(!valid)
                {
                    Log.d(TAG, "Verification finished " + sku + ". Purchase verification failed.");
                }
                else {

                    if (savedPurchase != null) {

                        final Purchase purchaseToConsume = savedPurchase;

                        // Consumption runs as a separate UI task; its result arrives in
                        // consumeFinishedListener.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                Log.d(TAG, "Verification finished " + purchaseToConsume.getSku() + ". -> consume");
                                helper.consumeAsync(purchaseToConsume, consumeFinishedListener);
                            }

                        });

                    } else {
                        // No owned purchase with this SKU is taken to mean it was consumed
                        // earlier, and native code is told so with the order id.
                        Log.d(TAG, "Verification finished " + sku + ". Purchase not found -> already consumed");
                        GL_nativeAlreadyConsumed(sku, order);
                    }
                }
            }

        });
    }


    /**
     * Returns silently for a null purchase or a SKU missing from productDetails. For OM builds the
     * receipt is also sent to AppsFlyer validation before native verification is posted to the GL
     * thread.
     */
    static void verifyDeveloperPayload(Purchase p) {

        if(p == null)
            return;

        Log.d(TAG, "verifyDeveloperPayload() start " + p.getSku());

        final SkuDetails skuDetails = productDetails.get(p.getSku());
        if(skuDetails == null)
            return;

        Log.d(TAG, "PURCHASE originaljson:\n" + p.getOriginalJson() + "\n\nskuDetails:\n" + skuDetails.getJson()
        		+"\n\n");

        // call native method for purchase verification
        final String skuStr = skuDetails.getSku();
        final String skuDetailsStr = skuDetails.getJson();
        final String receiptStr = p.getOriginalJson();
        final String signatureStr = p.getSignature();

        final String rsaKeyMarket = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

        if(AppActivity.isBuildType(AppActivity.BuildType.OM)) {
            // The validator listener only logs; its outcome does not affect native verification.
            AppsFlyerLib.getInstance().registerValidatorListener(AppActivity.getContext(), new AppsFlyerInAppPurchaseValidatorListener() {
                @Override
                public void onValidateInApp() {
                    Log.d(TAG, "PURCHASE validation success:\n");
                }

                @Override
                public void onValidateInAppFailure(String errorMessage) {
                    Log.d(TAG, "PURCHASE validation failure:\n");
                }

            });
            try {
                JSONObject root = new JSONObject(skuDetailsStr);
                Long price_amount_micros = root.getLong("price_amount_micros");
                // Converts micros to units, e.g. 990000 / 1000000 gives 0.99.
                Float price = (float) price_amount_micros / 1000000;
                String price_currency_code = root.getString("price_currency_code");

                AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(AppActivity.getContext(), rsaKeyMarket, signatureStr, p.getOriginalJson(), price.toString(), price_currency_code, null);
            } catch (JSONException e) {
                Log.d(TAG, "PURCHASE wrong data:\n");
            }
        }
        GL_nativeVerify(skuStr, skuDetailsStr, receiptStr, signatureStr);
    }

	/**
	 * @param orderId (String) - person-readable order id, can be used as transaction id
	 * @param sku (String) - product sku
	 * @param price - purchase transaction price
	 * @param currency (String) - transaction currency (like USD, RUR)
	 * @param additionalInfo (String) - additional information to track
	 *
	 * @return  True if the purchase is new and was tracked, false otherwise.
	 */
    public static boolean TrackPurchase(String orderId, String sku, double price, String currency, String additionalInfo)
    {
        // Tracking happens only when VerificationFinished stored true for this order id and the
        // build is OM or CM; unknown orders default to false and the flag is not cleared here.
        // Facebook logging runs when a Facebook handle exists, and 'OKReferral' also posts a
        // payment event. Any exception, such as an unknown currency code in Currency.getInstance,
        // is logged and yields false.
        boolean trackSuccessfully = false;
        Log.d(TAG, "Track purchase: "+ sku + " price:" + price + " " + currency);
        try {
            SharedPreferences sharPref = GameApp.instance().getSharedPreferences("IS_NEW_PURCHASE", Context.MODE_PRIVATE);
            if(sharPref.getBoolean(orderId, false) && (AppActivity.isBuildType(AppActivity.BuildType.OM) || AppActivity.isBuildType(AppActivity.BuildType.CM))) {


                if (GameApp.getFacebookSC() != null) {

                    AppEventsLogger logger = AppEventsLogger.newLogger(AppActivity.instance());
                    logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
                    logger.flush();
                }
                if(additionalInfo.equals("OKReferral")){
                    GameApp.getOdnoklassnikiSC().PostPaymentEvent(orderId, (float)price, currency);
                }


                trackSuccessfully = true;
            }
        }
        catch(Exception ex) {
            Log.d(TAG, "Exception while tracking purchase: ", ex);
        }
        return trackSuccessfully;
    }

    /**
     * Each GL_ method posts its native call to the GL thread through AppActivity.RunInGL instead
     * of calling native code from the current thread.
     */
    private static void GL_nativeSetProducts(final String productInfos) {

        AppActivity.RunInGL(new Runnable() {

            @Override
            public void run() {
                nativeSetProducts(productInfos);
            }
        });
    }

    private static void GL_nativeVerify(final String sku, final String skuDetailsStr, final String receiptStr, final String signatureStr) {

        AppActivity.RunInGL(new Runnable() {

            @Override
            public void run() {
                nativeVerify(sku, skuDetailsStr, receiptStr, signatureStr);
            }
        });
    }

    private static void GL_nativePurchaseSuccessful(final Purchase purchase) {

        AppActivity.RunInGL(new Runnable() {

            @Override
            public void run() {
                // The sku and order id are read when the posted task runs, not when it is queued.
                nativePurchaseSuccessful(purchase.getSku(), purchase.getOrderId());
            }
        });
    }

    private static void GL_nativePurchaseFailed() {

        AppActivity.RunInGL(new Runnable() {

            @Override
            public void run() {
                nativePurchaseFailed();
            }
        });
    }

    private static void GL_nativeAlreadyConsumed(final String sku, final String orderId) {

        AppActivity.RunInGL(new Runnable() {

            @Override
            public void run() {
                nativeAlreadyConsumed(sku, orderId);
            }
        });
    }

    /**
     * Implemented in native code and called only through the GL_ wrappers above; the boolean from
     * nativeVerify is not used.
     */
    private static native void nativeSetProducts(String productInfos);
    private static native boolean nativeVerify(String sku, String skuDetailsStr, String receiptStr, String signatureStr);
    private static native void nativePurchaseSuccessful(String sku, String orderId);
    private static native void nativePurchaseFailed();
    private static native void nativeAlreadyConsumed(final String sku, final String orderId);


}
