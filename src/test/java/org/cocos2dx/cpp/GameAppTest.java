/*
 * Checks GameApp's static helpers with the program started by GameTestBase: ids and device
 * strings, the advertising id lookup, the referral postback, held native callbacks,
 * install-referrer UTM values, query parsing and push registration. GameApp keeps this state in
 * static fields, which the tests reset by reflection to act as a new process. Background work runs
 * on AsyncTask's serial executor, so queuing one more task and awaiting it waits for everything
 * queued before.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseServer;
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.cocos2dx.cpp.baselib.JNICallback;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import ru.ok.android.sdk.OkServer;

/** Ids, advertising id, referral postback, native callbacks, install referrer, push. */
public class GameAppTest extends GameTestBase {
	/**
	 * The cached advertising id and the fake OK server's answers are cleared after each test, so
	 * no test sees another's.
	 */
	@After
	public void newProcess() throws Exception {
		set("adsIdString", "");
		OkServer.reset();
	}

	/**
	 * Writes a private static field of GameApp by name; the null target works because the field is
	 * static.
	 */
	static void set(String field, Object value) throws Exception {
		var f = GameApp.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Waits for the background queries. */
	static void bg() throws Exception {
		var done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// If the background queue has not drained within ten seconds, the test fails here.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/**
	 * Registers the Play services package with the shadow package manager; without it the
	 * advertising id lookup finds nothing, as the first launch below shows.
	 */
	void installPlayServices() {
		var gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
	}

	@Test
	public void uuidPersisted() throws Exception {
		set("uniqueID", null);
		// The first call makes and stores an id; after the cached field is cleared, the second
		// call must read back the same id.
		String id = GameApp.GetUUID();
		set("uniqueID", null); // a later launch
		assertEquals(id, GameApp.GetUUID());
	}

	@Test
	public void deviceIds() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("imei1");
		ShadowBuild.setManufacturer("m");
		ShadowBuild.setModel("x");
		ShadowBuild.setDevice("d");
		assertEquals("a1", GameApp.instance().getUDID());
		assertEquals("imei1", GameApp.instance().getIMEI());
		assertEquals("m: x, d", GameApp.getDeviceString());
	}

	@Test
	public void advertisingIdUnlessMissingOrLimited() throws Exception {
		AdvertisingIdClient.setDeviceAdId("ad-1", false);
		launch(); // no Play services
		installPlayServices();
		AdvertisingIdClient.setDeviceAdId("ad-1", true);
		// getAdvertisingId answers at once with the cached value, still empty here, and the lookup
		// runs in the background.
		assertEquals("", GameApp.getAdvertisingId());
		bg();
		AdvertisingIdClient.setDeviceAdId("ad-1", false);
		assertEquals("", GameApp.getAdvertisingId()); // limited
		bg();
		// Only after an unlimited lookup has finished does the cached id become ad-1.
		assertEquals("ad-1", GameApp.getAdvertisingId());
	}

	@Test
	public void referralPostbackUntilAnswered() throws Exception {
		installPlayServices();
		AdvertisingIdClient.setDeviceAdId("ad-1", false);
		var hits = new ArrayList<String>();
		int[] code = { 500 };
		// A local server on the loopback address, port 80, records each request path and answers
		// with the status in code[0], which the test changes mid-way.
		var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", x -> {
			hits.add(x.getRequestURI().toString());
			x.sendResponseHeaders(code[0], -1);
			x.close();
		});
		server.start();
		try {
			// With install source 0 the launch sends no postback; with 1 it does.
			OkServer.put("sdk.getInstallSource", "0");
			launch();
			OkServer.put("sdk.getInstallSource", "1");
			launch();
			// A 500 answer leaves TRACK_DONE at 0, so the next launch tries again. A 302 counts as
			// answered and sets it to 1, and the launch after that sends nothing, which gives
			// exactly two hits.
			assertEquals(0, trackDone());
			code[0] = 302;
			launch();
			assertEquals(1, trackDone());
			launch();
		} finally {
			server.stop(0);
		}
		// Both recorded requests carry the same path, with the advertising id ad-1 set above.
		String url = "/APPSFLYER_APP_ID?pid=OKReferral&af_installpostback=false&advertising_id=ad-1";
		assertEquals(List.of(url, url), hits);
	}

	/**
	 * Acts as a fresh start: clears the cached id, triggers the lookup and what follows it, and
	 * waits for the background work.
	 */
	void launch() throws Exception {
		set("adsIdString", "");
		GameApp.getAdvertisingId();
		bg();
	}

	int trackDone() {
		return activity.getSharedPreferences("TRACK_PREFS", 0).getInt("TRACK_DONE", 0);
	}

	@Test
	public void callbacksHeldThenPostedInOrderOnce() throws Exception {
		// With callbacks disallowed, callbacks 1 and 2 are held; nothing reaches the native side
		// even after the GL thread drains.
		GameApp.allowNativeCallbacks(false);
		new JNICallback(1).InvokeMe(new Bundle());
		new JNICallback(2).InvokeMe(new Bundle());
		gl();
		assertTrue(Natives.calls.isEmpty());
		GameApp.allowNativeCallbacks(true);
		new JNICallback(3).InvokeMe(new Bundle());
		// Allowing twice still delivers each held callback once, and callback 3 comes after them,
		// giving 1, 2, 3.
		GameApp.allowNativeCallbacks(true);
		gl();
		assertEquals(List.of(1L, 2L, 3L), Natives.named("Invoke").stream().map(c -> c.args().get(0)).toList());
	}

	/**
	 * Sends the install-referrer broadcast to this package, then runs the main looper so the
	 * receiver handles it.
	 */
	void refer(String referrer) {
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(activity.getPackageName()).putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
	}

	String utm() {
		String s = "";
		// Joins the five values in this order, each followed by a bar; a missing value leaves two
		// bars together.
		for (String k : new String[] { "utm_source", "utm_medium", "utm_campaign", "utm_content", "utm_term" })
			s += GameApp.retrieveUTMValue(k) + "|";
		return s;
	}

	@Test
	public void installReferrerUtmValuesAndFallbacks() {
		refer("utm_source=s&utm_medium=m&utm_campaign=c&utm_content=n&utm_term=t&pid=p&campaign=x");
		assertEquals("s|m|c|n|t|", utm());
		GameApp.clearUTMValues();
		// Without utm_ keys the source falls back to pid ahead of media_source, and the campaign
		// to campaign ahead of c; the other three stay empty.
		refer("pid=p&media_source=x&campaign=c&c=y");
		assertEquals("p||c|||", utm());
		// Here the second fallbacks are taken, and they replace the earlier values.
		refer("media_source=x&c=y");
		assertEquals("x||y|||", utm());
		// A bare key with no value changes nothing.
		refer("utm_source");
		assertEquals("x||y|||", utm());
	}

	@Test
	public void queryRules() {
		assertTrue(InstallReceiver.getHashMapFromQuery(null).isEmpty());
		// null gives an empty map. A later a replaces the earlier one, b without a value is
		// dropped, and k splits at its first equals sign only. The bad escape %zz drops that pair,
		// and + decodes to a space.
		assertEquals("{a=x y, k=b=c}", InstallReceiver.getHashMapFromQuery("a=1&b&k=b=c&bad=%zz&a=x+y").toString());
	}

	@Test
	public void pushServicesRegistered() throws Exception {
		FirebaseServer.subscribedTopics.clear();
		String services = "";
		for (String action : new String[] { "INSTANCE_ID_EVENT", "MESSAGING_EVENT" }) {
			var intent = new Intent("com.google.firebase." + action).setPackage(activity.getPackageName());
			String name = activity.getPackageManager().resolveService(intent, 0).serviceInfo.name;
			// substring(17) cuts the package prefix org.cocos2dx.cpp., leaving the class names.
			services += name.substring(17) + " ";
			Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
		}
		assertEquals("FCMIDService FCMMessagingService ", services);
		// Starting the two services subscribes the tournament start and finish topics, in that
		// order.
		assertEquals(List.of("/topics/startWeeklyTournament_ru", "/topics/finishWeeklyTournament_ru"), FirebaseServer.subscribedTopics);
	}
}
