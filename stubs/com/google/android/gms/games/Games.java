/*
 * Stand-in for Google Play Games (com.google.android.gms.games), written for this repository; not
 * the maker's code. Sends arrive in PlayGamesServer.sent; the screens are intents (actions
 * "com.google.android.gms.games.SHOW_...") for the caller to start for a result.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.Requests;

/**
 * Each call first needs a connected client, or PlayGamesServer.check throws; sends are recorded as
 * text lines in PlayGamesServer.sent instead of reaching a service, and screens are bare intents
 * built from the screen name.
 */
public final class Games {
	public static final Api API = new Api("Games.API");
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final EventsApi Events = new EventsApi();
	public static final PlayersApi Players = new PlayersApi();
	public static final Quests Quests = new Quests();
	public static final Requests Requests = new Requests();

	/**
	 * Returns nothing here, whereas the real signOut returns a PendingResult of Status.
	 */
	public static void signOut(GoogleApiClient client) {
		PlayGamesServer.check(client);
		PlayGamesServer.player = null;
		PlayGamesServer.person = null;
	}

	/** The intent of a games screen. */
	private static Intent screen(GoogleApiClient client, String name) {
		PlayGamesServer.check(client);
		return new Intent("com.google.android.gms.games.SHOW_" + name);
	}

	public static class AchievementsApi {
		public void unlock(GoogleApiClient client, String id) {
			PlayGamesServer.send(client, "unlock " + id);
		}

		public void increment(GoogleApiClient client, String id, int steps) {
			PlayGamesServer.send(client, "increment " + id + " " + steps);
		}

		public void setSteps(GoogleApiClient client, String id, int steps) {
			PlayGamesServer.send(client, "steps " + id + " " + steps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return screen(client, "ACHIEVEMENTS");
		}
	}

	public static class LeaderboardsApi {
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			PlayGamesServer.send(client, "score " + leaderboardId + " " + score);
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return screen(client, "LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
		}
	}

	public static class EventsApi {
		public void increment(GoogleApiClient client, String eventId, int steps) {
			PlayGamesServer.send(client, "event " + eventId + " " + steps);
		}
	}

	public static class PlayersApi {
		public Player getCurrentPlayer(GoogleApiClient client) {
			PlayGamesServer.check(client);
			return PlayGamesServer.player;
		}
	}
}
