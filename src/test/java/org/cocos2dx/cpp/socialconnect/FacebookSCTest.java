/*
 * Drives FacebookSC through login, authorization checks, profile and friends requests and page
 * opening. A fake LoginActivity is answered through receiveResult, and the FacebookServer fake
 * holds friends and an offline switch. Answers reach the game through JNICallback, and
 * Natives.bundles() returns them in order, with PARAM_0 a success flag and PARAM_1 a message or
 * data. Each test starts signed out, with FacebookServer reset and both started-activity queues
 * drained.
 */
package org.cocos2dx.cpp.socialconnect;

import static com.facebook.login.LoginActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.FacebookServer;
import com.facebook.login.LoginActivity;
import java.util.List;
import org.cocos2dx.cpp.GameApp;
import org.cocos2dx.cpp.GameTestBase;
import org.cocos2dx.cpp.Natives;
import org.cocos2dx.cpp.baselib.JNICallback;
import org.junit.Before;
import org.junit.Test;

/** Facebook through GameApp.getFacebookSC(), answers seen at JNICallback's native side. */
public class FacebookSCTest extends GameTestBase {
	private FacebookSC fb;
	/**
	 * Every call shares callback id 1, so answers are told apart only by their order in Natives.
	 */
	private final JNICallback cb = new JNICallback(1);

	@Before
	public void signedOut() {
		fb = GameApp.getFacebookSC();
		fb.Logout();
		FacebookServer.reset();
		// Forget what the start opened (the OK sign-in screen).
		while (shadowOf(activity).getNextStartedActivityForResult() != null || shadowOf(activity).getNextStartedActivity() != null);
	}

	/** The login screen started last answers (the profile's load is left on the main looper). */
	private Intent answer(int result, Intent data) throws Exception {
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, result, data);
		gl();
		return screen;
	}

	private Intent user(long expires) {
		return new Intent().putExtra(EXTRA_TOKEN, "t").putExtra(EXTRA_USER_ID, "u1")
				.putExtra(EXTRA_FIRST_NAME, "Ann").putExtra(EXTRA_LAST_NAME, "Lee").putExtra(EXTRA_EXPIRES, expires);
	}

	private void signIn() throws Exception {
		fb.Login(true, cb);
		// A Long.MAX_VALUE expiry keeps the token valid for the whole test.
		answer(Activity.RESULT_OK, user(Long.MAX_VALUE));
		idle();
		// Clearing the recorded calls means assertAnswers counts only what the test itself
		// triggers.
		Natives.calls.clear();
	}

	private void assertAnswers(Object... flagAndParam) {
		List<Bundle> got = Natives.bundles();
		// Arguments come in flag and parameter pairs, and the number of answers must match the
		// pair count exactly.
		assertEquals(flagAndParam.length / 2, got.size());
		for (int i = 0; i < got.size(); i++) {
			assertEquals(flagAndParam[2 * i], got.get(i).getBoolean("PARAM_0"));
			assertEquals(flagAndParam[2 * i + 1], got.get(i).get("PARAM_1"));
		}
	}

	@Test
	public void loginOneAtATimeThenWithoutUi() throws Exception {
		fb.Login(false, cb);
		// While the first screen is open, a second Login is rejected at once. That is why "already
		// in progress" is the first answer, ahead of the first login's success.
		fb.Login(true, cb);
		Intent screen = answer(Activity.RESULT_OK, user(Long.MAX_VALUE));
		assertEquals(LoginActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals(List.of("public_profile", "user_friends"), screen.getStringArrayListExtra(EXTRA_PERMISSIONS));
		// With a valid token, Login(false) answers success without starting any screen, as the
		// null check below shows.
		fb.Login(false, cb);
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertAnswers(false, "Facebook Login is already in progress", true, "Facebook Login success",
				true, "Facebook Login success");
	}

	@Test
	public void loginCancelledThenFailed() throws Exception {
		fb.Login(true, cb);
		answer(Activity.RESULT_CANCELED, null);
		fb.Login(true, cb);
		// An error extra under RESULT_OK is reported as a failure that carries the exception's
		// text.
		answer(Activity.RESULT_OK, new Intent().putExtra(EXTRA_ERROR, "denied"));
		assertAnswers(false, "Facebook Login cancelled",
				false, "Facebook Login failed with error: com.facebook.FacebookException: denied");
		assertFalse(fb.IsAuthorized());
	}

	@Test
	public void logoutAndExpiredTokenAreNotAuthorized() throws Exception {
		signIn();
		assertTrue(fb.IsAuthorized());
		fb.Logout();
		assertFalse(fb.IsAuthorized());
		fb.Login(true, cb);
		// An expiry one millisecond in the past yields a token that IsAuthorized rejects.
		answer(Activity.RESULT_OK, user(System.currentTimeMillis() - 1));
		assertFalse(fb.IsAuthorized());
	}

	@Test
	public void userInfoWhenProfileArrivesThenAtOnce() throws Exception {
		fb.RequestUserInfo(cb);
		gl();
		assertFalse(Natives.bundles().get(0).getBoolean("PARAM_0"));
		assertTrue(Natives.bundles().get(0).getBundle("PARAM_1").isEmpty());
		fb.Login(true, cb);
		answer(Activity.RESULT_OK, user(Long.MAX_VALUE));
		Natives.calls.clear();
		// The profile load still waits on the main looper, so this request is held and nothing is
		// answered yet.
		fb.RequestUserInfo(cb);
		gl();
		assertTrue(Natives.bundles().isEmpty());
		idle();
		// After idle() the held request is answered. This new one is answered at once from the
		// loaded profile, which makes two bundles with the same id and name.
		fb.RequestUserInfo(cb);
		gl();
		for (Bundle b : Natives.bundles()) {
			assertTrue(b.getBoolean("PARAM_0"));
			assertEquals("u1", b.getBundle("PARAM_1").getString("id"));
			assertEquals("Ann Lee", b.getBundle("PARAM_1").getString("name"));
		}
		assertEquals(2, Natives.bundles().size());
	}

	@Test
	public void friendsListNoneSeveralThenFailed() throws Exception {
		signIn();
		fb.RequestFriendsList(cb);
		idle();
		// With no friends, the bundle keeps the raw response but has no friendsNumber key.
		Bundle none = Natives.bundles().get(0).getBundle("PARAM_1");
		assertFalse(none.containsKey("friendsNumber"));
		assertEquals("{\"data\":[]}", none.getString("response"));
		FacebookServer.putFriend("u1", "f1", "Bob", true);
		FacebookServer.putFriend("u1", "f2", "Eve", false);
		fb.RequestFriendsList(cb);
		idle();
		Bundle two = Natives.bundles().get(1).getBundle("PARAM_1");
		assertEquals(2, two.getInt("friendsNumber"));
		// Each friend is packed as id, name and flag separated by tabs, under player0, player1 and
		// so on.
		assertEquals("f1\tBob\ttrue", two.getString("player0"));
		assertEquals("f2\tEve\tfalse", two.getString("player1"));
		// Going offline makes the request fail, so its answer's flag is false.
		FacebookServer.offline = true;
		fb.RequestFriendsList(cb);
		idle();
		assertFalse(Natives.bundles().get(2).getBoolean("PARAM_0"));
	}

	@Test
	public void userInfoAndFriendsWaitingTogetherEachGetTheirOwn() throws Exception {
		fb.Login(true, cb);
		answer(Activity.RESULT_OK, user(Long.MAX_VALUE));
		Natives.calls.clear();
		fb.RequestUserInfo(cb);
		// Both requests wait for the same profile load, and each is answered on its own callback
		// in request order: 1, then 2.
		fb.RequestFriendsList(new JNICallback(2));
		idle();
		List<Natives.Call> got = Natives.named("Invoke");
		assertEquals(List.of(1L, 2L), got.stream().map(c -> c.args().get(0)).toList());
		assertEquals("Ann Lee", Natives.bundles().get(0).getBundle("PARAM_1").getString("name"));
		assertEquals("{\"data\":[]}", Natives.bundles().get(1).getBundle("PARAM_1").getString("response"));
	}

	@Test
	public void openGroupPages() {
		fb.OpenFacebookGroup();
		assertPage("https://www.facebook.com/example.game/");
		fb.OpenInstagramGroup();
		assertPage("https://www.instagram.com/example.game/");
	}

	private void assertPage(String page) {
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(page, view.getDataString());
	}
}
