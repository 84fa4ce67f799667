/*
 * Tests OdnoklassnikiSC against OkServer, a fake OK API that answers each method with what a test
 * put for it and records each request's method and parameters, plus payments. Work spreads over
 * AsyncTask's pool, the main looper and the GL thread. settle() therefore polls until nothing new
 * runs, and answers() then reads the game's callbacks from Natives as key-sorted strings. The
 * static login callback, and in some tests the static mOdnoklassniki handle, are reset by hand.
 * ready() signs in with a token and an empty sdk.init answer, then clears requests and calls.
 */
package org.cocos2dx.cpp.socialconnect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.cocos2dx.cpp.GameApp;
import org.cocos2dx.cpp.GameTestBase;
import org.cocos2dx.cpp.Natives;
import org.cocos2dx.cpp.baselib.JNICallback;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import ru.ok.android.sdk.OkAppInviteActivity;
import ru.ok.android.sdk.OkAuthActivity;
import ru.ok.android.sdk.OkPostingActivity;
import ru.ok.android.sdk.OkServer;

/** The native game's Odnoklassniki calls; the OK API answers what each test puts. */
public class OdnoklassnikiSCTest extends GameTestBase {
	private OdnoklassnikiSC ok;

	@Before
	public void setUp() throws Exception {
		OkServer.reset();
		// The login callback is static: each test starts without one, as a new process.
		java.lang.reflect.Field login = OdnoklassnikiSC.class.getDeclaredField("mLoginCallback");
		login.setAccessible(true);
		login.set(null, null);
		ok = GameApp.getOdnoklassnikiSC();
	}

	private static JNICallback cb() {
		return new JNICallback(1);
	}

	/** Waits until the background tasks, the main looper and the GL thread stay done. */
	private void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Three quiet rounds in a row, 10 ms apart, are required because a finishing task can
		// schedule further work. After 500 rounds, about five seconds, the test fails.
		for (int i = 0, quiet = 0; quiet < 3; i++, Thread.sleep(10)) {
			long done = pool.getCompletedTaskCount();
			idle();
			// The completed count is read before idle(), so any task started or finished by that
			// idle breaks the equality and resets the run.
			quiet = done == pool.getTaskCount() ? quiet + 1 : 0;
			assertTrue("background work never ends", i < 500);
		}
	}

	private static String str(Bundle b) {
		TreeMap<String, Object> m = new TreeMap<>();
		for (String k : b.keySet())
			m.put(k, b.get(k) instanceof Bundle inner ? str(inner) : b.get(k));
		return m.toString();
	}

	/** What the game has heard so far. */
	private List<String> answers() throws Exception {
		settle();
		return Natives.bundles().stream().map(OdnoklassnikiSCTest::str).toList();
	}

	private String last() throws Exception {
		List<String> all = answers();
		return all.get(all.size() - 1);
	}

	private ShadowActivity.IntentForResult screen(Class<?> type) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/** The latest OK sign-in screen answers these extras (name, value, ...). */
	private void signIn(String... extras) throws Exception {
		settle();
		Intent data = new Intent();
		for (int i = 0; i < extras.length; i += 2)
			data.putExtra(extras[i], extras[i + 1]);
		shadowOf(activity).receiveResult(screen(OkAuthActivity.class).intent, Activity.RESULT_OK, data);
		settle();
	}

	/** Signed in, the REST helper ready; nothing heard or requested yet. */
	private void ready() throws Exception {
		OkServer.put("sdk.init", "{}");
		signIn("access_token", "t");
		OkServer.requests.clear();
		Natives.calls.clear();
	}

	@Test
	public void loginThroughTheSignInScreenGivesTheUser() throws Exception {
		OkServer.put("users.getCurrentUser", "{\"uid\":\"7\",\"name\":\"Ann\"}");
		ok.Login(cb());
		signIn("access_token", "t");
		// After the token, the current user is fetched and the answer is flag, uid and name.
		assertEquals("{PARAM_0=true, PARAM_1=7, PARAM_2=Ann}", last());
		assertTrue(ok.IsAuthorised());
	}

	@Test
	public void loginFailsOnAnAnswerWithoutTokenOrAnErrorMessage() throws Exception {
		OkServer.put("users.getCurrentUser", "{\"error_msg\":\"bad\"}");
		signIn("access_token", "t");
		ok.Login(cb());
		settle();
		ok.Logout();
		ok.Login(cb());
		signIn("session_secret_key", "s");
		// An error_msg answer to the user request yields false with empty id and name. A sign-in
		// result without an access token yields false with an empty bundle.
		assertEquals("[{PARAM_0=false, PARAM_1=, PARAM_2=}, {PARAM_0=false, PARAM_1={}}]", answers().toString());
	}

	@Test
	public void logoutEndsTheSignIn() throws Exception {
		signIn("access_token", "t");
		assertTrue(ok.IsAuthorised());
		ok.Logout();
		assertFalse(ok.IsAuthorised());
		ok.Login(cb());
		signIn("error", "canceled");
		// A cancelled sign-in answers false with an empty bundle, the same shape as a missing
		// token.
		assertEquals("[{PARAM_0=false, PARAM_1={}}]", answers().toString());
	}

	@Test
	public void friendsAreAskedByTheirNonEmptyIds() throws Exception {
		OkServer.put("friends.get", "[\"1\",\"\",\"3\"]");
		OkServer.put("users.getInfo", "[{\"uid\":\"1\",\"name\":\"A\"},{\"uid\":\"3\",\"name\":\"C\"}]");
		ok.GetFriends(cb());
		assertEquals("{PARAM_0={PARAM_0={id=1, name=A}, PARAM_1={id=3, name=C}}}", last());
		// The empty id is dropped and the rest are joined as "1,3" for users.getInfo. Each friend
		// comes back under PARAM_n with its id and name.
		assertEquals("[friends.get {devices=ANDROID}, users.getInfo {fields=uid,name, uids=1,3}]",
				OkServer.requests.toString());
	}

	@Test
	public void appFriendsAreRecipients() throws Exception {
		OkServer.put("friends.getAppUsers", "{\"uids\":[\"5\",\"6\"]}");
		ok.GetAppFriends(cb());
		// App users become recipient keys to[0], to[1] and so on.
		assertEquals("{PARAM_0={to[0]=5, to[1]=6}}", last());
	}

	@Test
	public void friendListsWithoutIdsAnswerEmpty() throws Exception {
		OkServer.put("friends.get", "[\"\"]");
		OkServer.put("friends.getAppUsers", "{}");
		ok.GetFriends(cb());
		settle();
		ok.GetAppFriends(cb());
		assertEquals("[{PARAM_0={}}, {PARAM_0={}}]", answers().toString());
		// Only two requests were made: with no ids, no users.getInfo follow-up is sent and both
		// answers are empty.
		assertEquals(2, OkServer.requests.size());
	}

	@Test
	public void failedRequestsAnswerOnceAndAnErrorObjectAnswersEmpty() throws Exception {
		ok.Login(cb());
		signIn("access_token", "t"); // users.getCurrentUser has no answer: a network error
		ok.GetAppFriends(cb());
		settle();
		OkServer.put("friends.get", "{\"error_code\":100}");
		ok.GetFriends(cb());
		// The failed user request is answered once, in login form. The unanswered app-users
		// request and the error_code object both answer with an empty bundle.
		assertEquals("[{PARAM_0=false, PARAM_1=, PARAM_2=}, {PARAM_0={}}, {PARAM_0={}}]", answers().toString());
	}

	@Test
	public void startWithoutTheSdk() {
		OdnoklassnikiSC.mOdnoklassniki = null; // as after onCreate without an activity
		// Starting with no SDK handle must not throw; the test passes if the call returns.
		ok.onStart();
	}

	@Test
	public void inviteStartsTheInviteScreen() {
		ok.InviteFriends();
		screen(OkAppInviteActivity.class);
	}

	@Test
	public void openGroupOpensItsPage() {
		ok.OpenGroup();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://ok.ru/group/00000000000000", page.getDataString());
	}

	@Test
	public void aReferralInstallIsToldWithTheAdvertisingId() throws Exception {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// With the Play services package installed, the advertising id can be read and is sent as
		// adv_id, followed by sdk.init.
		shadowOf(activity.getPackageManager()).installPackage(gms);
		AdvertisingIdClient.setDeviceAdId("ad-1", false);
		OkServer.put("sdk.getInstallSource", "12");
		// RequestReferralStatus is invoked from the GL thread, as the game calls it.
		activity.runOnGLThread(() -> ok.RequestReferralStatus(cb()));
		assertEquals("[{PARAM_0=true}]", answers().toString());
		assertEquals("[sdk.getInstallSource {adv_id=ad-1}, sdk.init {}]", OkServer.requests.toString());
	}

	@Test
	public void referralIsNotToldForZeroAFailedRequestOrNoSdk() throws Exception {
		List<String> ran = new ArrayList<>();
		// The Runnable form runs its first action for a referral install and its second for a zero
		// source.
		Runnable check = () -> ok.RequestReferralStatus(() -> ran.add("ref"), () -> ran.add("not"));
		OkServer.put("sdk.getInstallSource", "0");
		activity.runOnGLThread(() -> {
			ok.RequestReferralStatus(cb());
			check.run();
			OkServer.put("sdk.getInstallSource", "3");
			check.run();
			// A null answer removes the method's answer, so the request fails.
			OkServer.put("sdk.getInstallSource", null);
			ok.RequestReferralStatus(cb());
			check.run();
			OdnoklassnikiSC.mOdnoklassniki = null;
			ok.RequestReferralStatus(cb());
			check.run();
		});
		assertEquals("[{PARAM_0=false}, {PARAM_0=false}, {PARAM_0=false}]", answers().toString());
		// A failed request or a missing SDK answers false through the callback form but runs
		// neither Runnable, which leaves only two entries.
		assertEquals("[not, ref]", ran.toString());
	}

	@Test
	public void launchEventIsSentWithTheAppVersion() throws Exception {
		ready();
		ok.PostLaunchEvent();
		settle();
		assertEquals("[sdk.sendLaunchEvent {version=1.0}]", OkServer.requests.toString());
	}

	@Test
	public void paymentIsReportedWithTwoDecimalsUnlessItsCurrencyIsUnknown() throws Exception {
		ready();
		ok.PostPaymentEvent("o1", 0.999f, "USD");
		ok.PostPaymentEvent("o2", 1.5f, "XYZ");
		// 0.999 is reported as 1.00 with two decimals. The payment in the unknown currency XYZ is
		// not reported at all.
		assertEquals("[o1 1.00 USD]", OkServer.payments.toString());
	}

	@Test
	public void postingScreenGetsTheAttachment() {
		ok.PostToNewsfeed("hi", "desc");
		// The posting screen gets the message as a text item and the description as the title of
		// an app item's image.
		assertEquals("{\"media\":[{\"text\":\"hi\",\"type\":\"text\"},{\"text\":\" \",\"images\":[{\"title\":\"desc\","
				+ "\"mark\":\"pocket_tower\",\"url\":\"http:\\/\\/cdn.example\\/icons\\/icon_160.png\"}],\"type\":\"app\"}]}",
				screen(OkPostingActivity.class).intent.getStringExtra("attachment"));
	}

	@Test
	public void shortMessageIsPaddedAndSent() throws Exception {
		ready();
		OkServer.put("sdk.sendNote", "{}");
		ok.SendMessage("5", "hi", "Bob", cb());
		assertEquals("{PARAM_0=0}", last());
		// "hi" goes out as 16 characters, with 13 spaces and a dot appended, and the sender goes
		// in the payload. Answer code 0 means sent.
		assertEquals("[sdk.sendNote {image=http://cdn.example/icons/icon_256.png, message=hi" + " ".repeat(13)
				+ "., payload=Qm9i\n, uid=5}]", OkServer.requests.toString());
	}

	@Test
	public void messageOver186BytesIsTooLongAndTheHelpersErrorIsTold() throws Exception {
		ready();
		ok.SendMessage("5", "a".repeat(187), "B", cb());
		ok.SendMessage("5", "a".repeat(186), "B", cb());
		assertEquals("[{PARAM_0=2}, {PARAM_0=1}]", answers().toString());
		// 187 bytes answers code 2 without any request. 186 bytes is sent, and with no answer set
		// for it the result is code 1.
		assertEquals(1, OkServer.requests.size());
	}

	@Test
	public void messagesComeOnceTheHelperIsReadyWithTheirSenders() throws Exception {
		OkServer.put("sdk.init", "{}");
		OkServer.put("sdk.getNotes", "{\"notes\":[{\"message\":\"m\",\"payload\":\"Qm9iAA==\"},{\"message\":\"n\",\"payload\":\"!\"}]}");
		ok.GetMessages(cb());
		settle();
		ok.GetMessages(cb());
		settle();
		OkServer.put("sdk.getNotes", "{}");
		ok.GetMessages(cb());
		// The first call comes before the helper is ready and answers empty. Once it is ready,
		// notes come with their senders read from the payload, and a payload that cannot be read
		// gives the default name. An answer without notes is empty again.
		assertEquals("[{PARAM_0={}}, {PARAM_0={PARAM_0={message=m, user=Bob}, PARAM_1={message=n, user=OK.ru user}}}, "
				+ "{PARAM_0={}}]", answers().toString());
	}

	@Test
	public void resetMessagesReachesTheApi() throws Exception {
		ready();
		ok.ResetMessages();
		settle();
		// Resetting sends sdk.resetNotes with no parameters.
		assertEquals("[sdk.resetNotes {}]", OkServer.requests.toString());
	}
}
