/*
 * Exercises GoogleServicesSC's sign-in, resolution screens, achievements, leaderboard, events,
 * quests and gifts against PlayGamesServer. That fake records outgoing calls in `sent`, holds an
 * inbox of game requests and can be made to fail. Answers to the game are read from Natives'
 * recorded Invoke calls and grouped by JNICallback id through got() and flags(). launch() clears
 * GameApp's static gsWrapper and rebuilds the activity, so a test can see what the next start does
 * with a remembered sign-in.
 */
package org.cocos2dx.cpp.socialconnect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ResolutionActivity;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.request.GameRequest;

import java.util.List;
import java.util.Set;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameApp;
import org.cocos2dx.cpp.GameTestBase;
import org.cocos2dx.cpp.Natives;
import org.cocos2dx.cpp.baselib.JNICallback;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** Google Play Games through GoogleServicesSC, the native game's callbacks seen as JNICallback bundles. */
public class GoogleServicesSCTest extends GameTestBase {
	private GoogleServicesSC gs;

	@Before
	public void setUp() {
		PlayGamesServer.reset();
		gs = GameApp.getGoogleServicesSC();
		while (next() != null) ; // the OK sign-in screen of onStart
	}

	private IntentForResult next() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private List<Bundle> got(long p) {
		// Each Invoke call carries the callback id and then its bundle, and filtering by id lets
		// several callbacks share one log.
		return Natives.named("Invoke").stream().filter(c -> c.args().get(0).equals(p)).map(c -> (Bundle) c.args().get(1)).toList();
	}

	private List<Boolean> flags(long p) {
		return got(p).stream().map(b -> b.getBoolean("PARAM_0")).toList();
	}

	private void login() throws Exception {
		PlayGamesServer.signIn("p1", "g1", "Ann Lee");
		gs.Login();
		idle();
	}

	/** The next launch, as a new process: the game sets its login callback p before onStart. */
	private void launch(long p) throws Exception {
		// Nulling the static wrapper makes getGoogleServicesSC build a new one, as in a new
		// process.
		java.lang.reflect.Field f = GameApp.class.getDeclaredField("gsWrapper");
		f.setAccessible(true);
		f.set(null, null);
		controller = Robolectric.buildActivity(AppActivity.class).create();
		activity = controller.get();
		gs = GameApp.getGoogleServicesSC();
		// The callback is set between create and start, so the automatic sign-in during onStart
		// has somewhere to report.
		gs.SetLoginCallback(new JNICallback(p));
		controller.start();
		idle();
		// Drops any screen that onStart opened, so the test's later next() calls see only what
		// follows.
		next();
	}

	private IntentForResult screen(String action, int code) {
		IntentForResult s = next();
		// Both the action and the request code are checked, because the request code is what
		// routes the screen's result back to the wrapper.
		assertEquals("com.google.android.gms.games.SHOW_" + action, s.intent.getAction());
		assertEquals(code, s.requestCode);
		return s;
	}

	private IntentForResult resolution() throws Exception {
		gs.Login();
		idle();
		IntentForResult s = next();
		// A failed connection opens the library's resolution activity under the wrapper's own
		// request code.
		assertEquals(ResolutionActivity.class.getName(), s.intent.getComponent().getClassName());
		assertEquals(4302694, s.requestCode);
		return s;
	}

	private static GameRequest gift(String id, String data) {
		return new GameRequest(id, GameRequest.TYPE_GIFT, GameRequest.STATUS_PENDING, data.getBytes());
	}

	@Test
	public void loginGivesIdsAndSignsInAgainAtNextStart() throws Exception {
		gs.SetLoginCallback(new JNICallback(1));
		login();
		assertEquals(List.of(true), flags(1));
		assertEquals("g1 Ann Lee", gs.GetPlusId() + " " + gs.GetNickname());
		launch(2);
		// The next start signs in again with no UI and reports success to the callback set before
		// it.
		assertEquals(List.of(true), flags(2));
		assertEquals("g1", gs.GetPlusId());
	}

	@Test
	public void logoutSignsOutAndClearsAutoSignIn() throws Exception {
		login();
		gs.SetLoginCallback(new JNICallback(1));
		gs.Logout();
		idle();
		// The true comes from setting the callback while already connected, and Logout then adds
		// false.
		assertEquals(List.of(true, false), flags(1));
		assertEquals("", gs.GetPlusId());
		PlayGamesServer.signIn("p1", "g1", "Ann Lee");
		launch(2);
		// The server would still accept the player, yet after Logout the next start does not sign
		// in by itself.
		assertFalse(gs.IsAuthorized());
	}

	@Test
	public void failedLoginOpensOneResolutionThenConnects() throws Exception {
		gs.SetLoginCallback(new JNICallback(1));
		IntentForResult s = resolution();
		gs.Login(); // a resolution is pending: no second screen
		idle();
		assertNull(next());
		PlayGamesServer.signIn("p1", "g1", "Ann Lee");
		// An OK result, once the server accepts the player, makes the wrapper connect and report
		// true.
		answer(s.intent, Activity.RESULT_OK, null);
		assertEquals(List.of(true), flags(1));
	}

	@Test
	public void otherResolutionResults() throws Exception {
		gs.SetLoginCallback(new JNICallback(1));
		answer(resolution().intent, Activity.RESULT_CANCELED, null); // disconnected, no retry
		answer(resolution().intent, Activity.RESULT_FIRST_USER + 9, null); // given up: disconnected
		IntentForResult s = resolution();
		PlayGamesServer.signIn("p1", "g1", "Ann Lee");
		// RECONNECT_REQUIRED makes the wrapper try again, and this time the server accepts, which
		// gives the final true.
		answer(s.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertEquals(List.of(false, false, true), flags(1));
	}

	@Test
	public void failedAutoSignInOnlyReportsDisconnected() throws Exception {
		login();
		PlayGamesServer.reset(); // signed out elsewhere
		launch(2);
		// A failed automatic sign-in only reports false and opens no resolution screen.
		assertEquals(List.of(false), flags(2));
		assertNull(next());
	}

	@Test
	public void errorCodesNamedInLog() throws Exception {
		// With a network error forced, the log line names the code with its number. Codes it does
		// not know fall back to the "Unknown error code" text.
		PlayGamesServer.failure = new ConnectionResult(ConnectionResult.NETWORK_ERROR, false);
		gs.Login();
		idle();
		assertTrue(ShadowLog.getLogsForTag("GoogleServicesSC").stream()
				.anyMatch(l -> l.msg.equals("LOG_TAG code: NETWORK_ERROR(" + ConnectionResult.NETWORK_ERROR + ")")));
		assertEquals("Unknown error code 99", GoogleServicesSC.errorCodeToString(99));
	}

	@Test
	public void achievementsSentAndShown() throws Exception {
		login();
		gs.UnlockAchievement("a");
		gs.IncrementAchievement("b", 2);
		// Setting zero steps sends nothing, so only the later five steps appear in `sent`.
		gs.SetAchievementSteps("c", 0);
		gs.SetAchievementSteps("c", 5);
		gs.ShowAchievements();
		assertEquals(List.of("unlock a", "increment b 2", "steps c 5"), PlayGamesServer.sent);
		screen("ACHIEVEMENTS", 8564590);
	}

	@Test
	public void leaderboardScoreAndScreen() throws Exception {
		login();
		gs.SubmitLeaderbordScore(100);
		gs.ShowLeaderbords();
		// One score is sent to leaderboard "1", and the leaderboard screen opens on that same id.
		assertEquals(List.of("score 1 100"), PlayGamesServer.sent);
		assertEquals("1", screen("LEADERBOARD", 7489120).intent.getStringExtra("leaderboard_id"));
	}

	@Test
	public void eventSentOnlyWhenConnected() throws Exception {
		// While disconnected the event is dropped rather than queued, so only the later one is
		// sent.
		gs.SendEvent("e", 1);
		login();
		gs.SendEvent("e", 4);
		assertEquals(List.of("event e 4"), PlayGamesServer.sent);
	}

	@Test
	public void questsShownClaimedAndCompleted() throws Exception {
		login();
		gs.SetQuestCompletedCallback(new JNICallback(3));
		gs.ShowQuests();
		IntentForResult s = screen("QUESTS", 990128);
		assertArrayEquals(new int[] { 2, 101, 3 }, s.intent.getIntArrayExtra("quest_selectors"));
		gs.ClaimQuestReward("q", "m");
		assertEquals(List.of("claim q m"), PlayGamesServer.sent);
		PlayGamesServer.completeQuest(new Quest("q", "m", Quest.STATE_COMPLETED));
		idle();
		answer(s.intent, Activity.RESULT_OK, new Intent().putExtra("quest", new Quest("r", "n", Quest.STATE_COMPLETED)));
		int c = Quest.STATE_COMPLETED;
		// Two completions reach callback 3: one pushed by the server and one returned from the
		// quests screen. Each bundle holds the quest id, the milestone id, the player id and the
		// state.
		assertEquals(List.of("q m p1 " + c, "r n p1 " + c), got(3).stream().map(b -> b.getString("PARAM_0") + " "
				+ b.getString("PARAM_1") + " " + b.getString("PARAM_2") + " " + b.getInt("PARAM_3")).toList());
	}

	@Test
	public void giftSentOneAtATime() throws Exception {
		login();
		gs.SendGift("s1", 7, 3, "hi", new JNICallback(4));
		gs.SendGift("s1", 8, 1, "hi", new JNICallback(5));
		IntentForResult s = screen("SEND_REQUEST", 2);
		// The second gift opens no screen while the first one's screen is pending, and the
		// screen's data is the first gift's JSON.
		assertNull(next());
		JSONObject data = new JSONObject(new String(s.intent.getByteArrayExtra("data")));
		assertEquals("s1 7 3", data.getString("sender_uid") + " " + data.getInt("gift_id") + " " + data.getInt("gift_count"));
		answer(s.intent, Activity.RESULT_OK, null);
		assertEquals(List.of(true), flags(4));
	}

	@Test
	public void giftsReceivedBeforeCallbackAreNotifiedWhenSet() throws Exception {
		PlayGamesServer.inbox.add(gift("r1", "{}"));
		login();
		gs.SetReceivedGiftCallback(new JNICallback(6));
		PlayGamesServer.receive(gift("r2", "{}"));
		idle();
		// A gift already in the inbox before the callback is set and one that arrives afterwards
		// are both reported.
		assertEquals(List.of(true, true), flags(6));
	}

	@Test
	public void pendingGiftsDismissMalformedOne() throws Exception {
		// Not connected, so this answers false with an empty bundle.
		gs.GetPendingGifts(new JNICallback(7)); // not connected
		PlayGamesServer.inbox.addAll(List.of(gift("r1", "{sender_uid:a,gift_id:1,gift_count:2}"), gift("r2", "bad"),
				gift("r3", "{sender_uid:b,gift_id:3,gift_count:4}")));
		login();
		gs.GetPendingGifts(new JNICallback(7));
		idle();
		assertEquals(List.of(false, true), flags(7));
		assertTrue(got(7).get(0).getBundle("PARAM_1").isEmpty());
		Bundle gifts = got(7).get(1).getBundle("PARAM_1");
		assertEquals(Set.of("0", "1"), gifts.keySet());
		Bundle g = gifts.getBundle("1");
		assertEquals("b 3 4 r3", g.getString("sender_uid") + " " + g.getInt("gift_id") + " " + g.getInt("gift_count")
				+ " " + g.getString("request_id"));
		assertEquals("r1", gifts.getBundle("0").getString("request_id"));
		// The malformed gift is skipped and dismissed from the inbox. The valid ones are keyed "0"
		// and "1" in inbox order and stay in the inbox, since reading them does not accept them.
		assertEquals(List.of("r1", "r3"), PlayGamesServer.inbox.stream().map(GameRequest::getRequestId).toList());
	}

	@Test
	public void acceptGiftsFailsOnOneFailedOutcome() throws Exception {
		// An empty set of ids is answered true even before sign-in.
		gs.AcceptGifts(new Bundle(), new JNICallback(8)); // empty: accepted
		PlayGamesServer.inbox.add(gift("r1", "{}"));
		login();
		Bundle ids = new Bundle();
		ids.putString("0", "r1");
		ids.putString("1", "gone");
		gs.AcceptGifts(ids, new JNICallback(8));
		idle();
		// One unknown id turns the whole answer false, although the known request is still
		// accepted and leaves the inbox.
		assertEquals(List.of(true, false), flags(8));
		assertTrue(PlayGamesServer.inbox.isEmpty());
	}
}
