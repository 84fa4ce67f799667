/*
 * Drives VkontakteSC through each call the game makes and reads the answers as JNICallback bundles
 * from Natives, where PARAM_0 is the success flag and PARAM_1 carries the data. VKTestServer
 * records every request and is given a canned answer or error per method before a call. sent()
 * renders those requests so that methods and parameters can be compared as one string. Login is
 * answered by taking the started VKLoginActivity intent and replying with an activity result, and
 * pages opened as ACTION_VIEW are read the same way.
 */
package org.cocos2dx.cpp.socialconnect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.vk.sdk.VKLoginActivity;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKTestServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.cocos2dx.cpp.*;
import org.cocos2dx.cpp.baselib.JNICallback;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** VK through VkontakteSC, answers reaching the game as JNICallback bundles. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VkontakteSCTest extends GameTestBase {
	VkontakteSC vk;
	/**
	 * Most calls share this callback with id 1; a test passes a callback with id 2 when it must
	 * tell two answers apart.
	 */
	JNICallback cb = new JNICallback(1);

	@Before
	public void vk() {
		// Clears recorded requests and canned answers, so nothing carries over from an earlier
		// test.
		VKTestServer.reset();
		vk = GameApp.getVkontakteSC();
		// Pops both queues of started activities until each is empty, so screen() and page() later
		// see only what this test starts; the loop's condition does the popping.
		ShadowActivity s = shadowOf(activity);
		while (s.getNextStartedActivity() != null || s.getNextStartedActivityForResult() != null);
	}

	List<Bundle> results() throws Exception {
		// Calls idle() before reading; the list holds every bundle since Natives.calls was last
		// cleared, which is why login() clears it.
		idle();
		return Natives.bundles();
	}

	Bundle last() throws Exception {
		List<Bundle> b = results();
		// With no bundle yet, get(-1) throws and the test fails.
		return b.get(b.size() - 1);
	}

	boolean ok() throws Exception {
		return last().getBoolean("PARAM_0");
	}

	/** Each request sent, as "method {params}". */
	String sent() {
		StringBuilder sb = new StringBuilder();
		// The TreeMap sorts parameters by key so the text doesn't depend on map order, e.g.
		// "users.get {fields=id};".
		for (VKRequest r : VKTestServer.requests())
			sb.append(r.methodName).append(' ').append(new java.util.TreeMap<>(r.getMethodParameters())).append(';');
		return sb.toString();
	}

	Intent screen() {
		// Takes the next activity started for a result and fails unless it is the VK login screen.
		Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(VKLoginActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	void login() throws Exception {
		vk.Login(true, cb);
		// Signs in as user 9 with token "t"; joinGroup relies on that id appearing in
		// groups.isMember.
		answer(screen(), Activity.RESULT_OK, new Intent().putExtra(VKLoginActivity.EXTRA_ACCESS_TOKEN, "t")
				.putExtra(VKLoginActivity.EXTRA_USER_ID, "9"));
		// Drops login's own success bundle so later results() start empty.
		Natives.calls.clear();
	}

	String page() {
		// Takes the next activity started without a result, which must be a view intent; its URL
		// is returned.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	@Test
	public void loginAsksTheScopeOnceThenNeedsNoScreen() throws Exception {
		vk.Login(true, cb);
		Intent screen = screen();
		assertArrayEquals(new String[] { "friends", "wall", "photos", "groups" },
				screen.getStringArrayExtra(VKLoginActivity.EXTRA_SCOPE));
		answer(screen, Activity.RESULT_OK, new Intent().putExtra(VKLoginActivity.EXTRA_ACCESS_TOKEN, "t"));
		assertTrue(ok());
		assertEquals("VK Login success", last().getString("PARAM_1"));
		assertTrue(vk.IsAuthorized());
		// Once authorized, Login(false) answers at once and starts no new screen.
		vk.Login(false, cb);
		assertTrue(ok());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void loginWhilePendingIsRefusedAndCancelFails() throws Exception {
		vk.Login(true, cb);
		// A second login while the first screen is pending is refused, and its answer is the first
		// Invoke, carrying id 2.
		vk.Login(true, new JNICallback(2));
		assertFalse(ok());
		assertEquals(2L, Natives.named("Invoke").get(0).args().get(0));
		// A cancel gives the second bundle, also a failure.
		answer(screen(), Activity.RESULT_CANCELED, null);
		assertEquals(2, results().size());
		assertFalse(ok());
		assertFalse(vk.IsAuthorized());
		// Without a session, even Login(false) opens the screen.
		vk.Login(false, cb);
		screen();
	}

	@Test
	public void sessionWokenAtStartThenLogout() throws Exception {
		login();
		// A new AppActivity with a stored session sends one secure users.get with fields=id.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals("users.get {fields=id};", sent());
		assertTrue(VKTestServer.requests().get(0).secure);
		assertTrue(vk.IsAuthorized());
		vk.Logout();
		assertFalse(vk.IsAuthorized());
		// After Logout a new start sends nothing, so the count stays at 1.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals(1, VKTestServer.requests().size());
	}

	@Test
	public void checkInstall() throws Exception {
		vk.CheckInstall(cb);
		assertFalse(ok());
	}

	@Test
	public void notAuthorizedFailsWithoutRequests() throws Exception {
		Bundle one = new Bundle();
		one.putString("0", "11");
		// Signed out, all five calls fail and none sends a request.
		vk.RequestUserInfo("1", cb);
		vk.RequestFriendsList(true, cb);
		vk.InviteFriend("5", cb);
		vk.SendAppRequests(one, "invite", "hi", cb);
		vk.PostOnTheWall("", "hi", "", "", cb);
		assertEquals(5, results().size());
		for (Bundle b : results())
			assertFalse(b.getBoolean("PARAM_0"));
		assertEquals("", sent());
	}

	@Test
	public void requestUserInfo() throws Exception {
		login();
		VKTestServer.put("users.get", "{\"response\":[{\"id\":1,\"first_name\":\"Ann\",\"last_name\":\"Lee\"}]}");
		vk.RequestUserInfo("1", cb);
		assertTrue(ok());
		assertEquals("1", last().getBundle("PARAM_1").getString("id"));
		assertEquals("Ann Lee", last().getBundle("PARAM_1").getString("name"));
		// user_ids goes out only for a non-empty id; compare the empty id in emptyUserArrayFails.
		assertEquals("users.get {fields=id,first_name,last_name, user_ids=1};", sent());
	}

	@Test
	public void emptyUserArrayFails() throws Exception {
		login();
		VKTestServer.put("users.get", "{\"response\":[]}");
		vk.RequestUserInfo("", cb);
		assertFalse(ok());
		assertEquals("users.get {fields=id,first_name,last_name};", sent());
	}

	/**
	 * Two friends; Bob's last name is empty.
	 */
	static final String FRIENDS = "{\"response\":{\"count\":2,\"items\":[{\"id\":1,\"first_name\":\"Ann\",\"last_name\":\"Lee\"},"
			+ "{\"id\":2,\"first_name\":\"Bob\",\"last_name\":\"\"}]}}";

	@Test
	public void requestFriendsList() throws Exception {
		login();
		VKTestServer.put("friends.get", FRIENDS);
		// Only id 2 is an app user, so only the second friend is flagged isAppFriend.
		VKTestServer.put("friends.getAppUsers", "{\"response\":[2]}");
		vk.RequestFriendsList(true, cb);
		assertTrue(ok());
		Bundle friends = last().getBundle("PARAM_1");
		assertFalse(friends.getBundle("PARAM_0").getBoolean("isAppFriend"));
		// An empty last name gives "Bob" with no trailing space.
		assertEquals("Bob", friends.getBundle("PARAM_1").getString("name"));
		assertTrue(friends.getBundle("PARAM_1").getBoolean("isAppFriend"));
	}

	@Test
	public void failedAppUsersStillListsFriends() throws Exception {
		login();
		VKTestServer.put("friends.get", FRIENDS);
		// An object where a list is expected makes the call fail, yet both friends still come
		// back, unflagged.
		VKTestServer.put("friends.getAppUsers", "{\"response\":{}}");
		vk.RequestFriendsList(true, cb);
		assertFalse(ok());
		Bundle friends = last().getBundle("PARAM_1");
		assertEquals(2, friends.size());
		assertFalse(friends.getBundle("PARAM_1").getBoolean("isAppFriend"));
	}

	@Test
	public void inviteFriend() throws Exception {
		login();
		VKTestServer.put("groups.invite", "{\"response\":1}");
		vk.InviteFriend("5", cb);
		assertTrue(ok());
		assertEquals("5", last().getString("PARAM_1"));
		assertEquals("groups.invite {group_id=VK_GROUP_ID, user_id=5};", sent());
	}

	@Test
	public void inviteAlreadyInGroupOrSentSucceedsOtherErrorsFail() throws Exception {
		login();
		// Error 15 counts as success when its message says already in group or already sent; plain
		// "Access denied" fails.
		for (String m : new String[] { "Access denied: already in group", "Access denied: already sent", "Access denied" }) {
			VKTestServer.putError("groups.invite", 15, m);
			vk.InviteFriend("5", cb);
		}
		List<Bundle> r = results();
		assertTrue(r.get(0).getBoolean("PARAM_0") && r.get(1).getBoolean("PARAM_0"));
		assertFalse(r.get(2).getBoolean("PARAM_0"));
	}

	@Test
	public void sendAppRequests() throws Exception {
		login();
		VKTestServer.put("apps.sendRequest", "{\"response\":1}");
		Bundle friends = new Bundle();
		friends.putString("0", "11");
		friends.putString("1", "12");
		vk.SendAppRequests(friends, "invite", "hi", cb);
		assertTrue(ok());
		// One apps.sendRequest goes out per entry of the friends bundle.
		assertEquals("apps.sendRequest {key=invite, name=invite, text=hi, type=invite, user_id=11};"
				+ "apps.sendRequest {key=invite, name=invite, text=hi, type=invite, user_id=12};", sent());
	}

	@Test
	public void sendAppRequestsTypeRuleAndEmptyBundle() throws Exception {
		login();
		VKTestServer.put("apps.sendRequest", "{\"response\":1}");
		Bundle one = new Bundle();
		one.putString("0", "11");
		vk.SendAppRequests(new Bundle(), "invite", "hi", cb);
		vk.SendAppRequests(one, "gift", "hi", cb);
		vk.SendAppRequests(one, "apprequest", "hi", cb);
		List<Bundle> r = results();
		// An empty bundle fails, and so does type "gift", neither sending a request; "apprequest"
		// succeeds with the one request.
		assertFalse(r.get(0).getBoolean("PARAM_0") || r.get(1).getBoolean("PARAM_0"));
		assertTrue(r.get(2).getBoolean("PARAM_0"));
		assertEquals(1, VKTestServer.requests().size());
	}

	/** Posts with an image served on loopback; the result once it has come. */
	Bundle postImage(byte[] body) throws Exception {
		// Port 0 lets the system pick a free port, read back for the image URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			vk.PostOnTheWall("3", "hi", "http://cdn.example:" + server.getAddress().getPort() + "/a.png", "https://l.example", cb);
			// Polls at most 200 rounds of idle() and a 20 ms sleep, about four seconds, stopping
			// as soon as a bundle arrives.
			for (int i = 0; i < 200 && Natives.bundles().isEmpty(); i++) {
				idle();
				Thread.sleep(20);
			}
			return last();
		} finally {
			// Stops at once, even when the post throws.
			server.stop(0);
		}
	}

	@Test
	public void postOnTheWallUploadsTheImage() throws Exception {
		login();
		VKTestServer.put("photos.saveWallPhoto", "{\"response\":[{\"id\":7,\"owner_id\":3}]}");
		VKTestServer.put("wall.post", "{\"response\":{\"post_id\":1}}");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		assertTrue(postImage(png.toByteArray()).getBoolean("PARAM_0"));
		assertEquals("photos.saveWallPhoto", VKTestServer.requests().get(0).methodName);
		assertEquals(3L, VKTestServer.requests().get(0).getMethodParameters().get("user_id"));
		// split(";", 2)[1] skips the first request, the photo save, and keeps wall.post; the saved
		// id 7 with owner 3 becomes attachment photo3_7 after the link.
		assertEquals("wall.post {attachments=https://l.example,photo3_7, message=hi, owner_id=3};", sent().split(";", 2)[1]);
	}

	@Test
	public void undecodableImageFailsWithoutPost() throws Exception {
		login();
		// Bytes that don't decode as an image fail before any request.
		assertFalse(postImage("not an image".getBytes()).getBoolean("PARAM_0"));
		assertEquals("", sent());
	}

	@Test
	public void postNothingBadIdOrExistingPhoto() throws Exception {
		login();
		VKTestServer.put("wall.post", "{\"response\":{\"post_id\":1}}");
		vk.PostOnTheWall("", "", "", "", cb);
		vk.PostOnTheWall("me", "hi", "", "", cb);
		vk.PostOnTheWall("", "", "photo1_2", "", cb);
		List<Bundle> r = results();
		// Nothing to post fails, and so does the non-numeric id "me"; an existing photo id posts
		// with no owner_id or message.
		assertFalse(r.get(0).getBoolean("PARAM_0") || r.get(1).getBoolean("PARAM_0"));
		assertTrue(r.get(2).getBoolean("PARAM_0"));
		assertEquals("wall.post {attachments=photo1_2};", sent());
	}

	@Test
	public void joinGroup() throws Exception {
		login();
		VKTestServer.put("groups.isMember", "{\"response\":0}");
		VKTestServer.put("groups.join", "{\"response\":1}");
		vk.RequestUserInfo("1", cb); // a friend's
		vk.JoinGroup("42", cb);
		assertTrue(ok());
		// The membership check uses the signed-in id 9, not the friend's 1; endsWith skips the
		// earlier users.get.
		assertTrue(sent().endsWith("groups.isMember {group_id=42, user_id=9};groups.join {group_id=42};"));
	}

	@Test
	public void joinGroupOpensThePageForMemberOrNotSignedIn() throws Exception {
		vk.JoinGroup("42", cb);
		// Signed out, the call fails and opens the group page instead.
		assertFalse(ok());
		assertEquals("https://vk.com/public42", page());
		login();
		VKTestServer.put("groups.isMember", "{\"response\":1}");
		vk.JoinGroup("42", cb);
		// Already a member: no callback at all, the page opens and only groups.isMember was sent.
		assertEquals(0, results().size());
		assertEquals("https://vk.com/public42", page());
		assertEquals(1, VKTestServer.requests().size());
	}

	@Test
	public void goToGroup() throws Exception {
		vk.GoToGroup("public42");
		assertEquals("https://vk.com/public42", page());
	}

	@Test
	public void permissionDeniedLogsOut() throws Exception {
		login();
		VKTestServer.putError("users.get", 15, "Access denied");
		vk.RequestUserInfo("1", cb);
		assertFalse(ok());
		// Error 15 leaves the session in place; error 7 below ends it.
		assertTrue(vk.IsAuthorized());
		VKTestServer.putError("users.get", 7, "Permission to perform this action is denied");
		vk.RequestUserInfo("1", cb);
		assertFalse(ok());
		assertFalse(vk.IsAuthorized());
	}
}
