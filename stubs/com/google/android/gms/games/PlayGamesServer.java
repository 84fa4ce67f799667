/*
 * Stand-in for Google Play services (Play Games and Plus), written for this repository; not the
 * maker's code. The test hook of the whole stand-in: what the service holds (the signed-in player,
 * the connection failure, the player's inbox of requests) and what reached it (achievements,
 * scores, events, quest claims in `sent`). receive and completeQuest play the service's pushes
 * to the registered listeners, on the main looper.
 */
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public final class PlayGamesServer {
	/** The signed-in account; null: nobody is signed in. */
	public static Player player;
	public static Person person;
	/** What connect fails with while nobody is signed in; null: sign-in required, resolvable. */
	public static ConnectionResult failure;
	/** Sends in order: "unlock ID", "increment ID N", "steps ID N", "score BOARD N", "event ID N", "claim QUEST MILESTONE". */
	public static final List<String> sent = new ArrayList<String>();
	/** The player's inbound requests. */
	public static final List<GameRequest> inbox = new ArrayList<GameRequest>();
	/** The status that loading requests answers. */
	public static int loadStatus = GamesStatusCodes.STATUS_OK;
	public static OnRequestReceivedListener requestListener;
	public static QuestUpdateListener questListener;

	public static void signIn(String playerId, String personId, String formattedName) {
		player = new Player(playerId);
		person = new Person(personId, formattedName);
	}

	/** A request arrives in the inbox and the registered listener hears of it. */
	public static void receive(final GameRequest request) {
		inbox.add(request);
		final OnRequestReceivedListener listener = requestListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onRequestReceived(request);
				}
			});
		}
	}

	public static void completeQuest(final Quest quest) {
		final QuestUpdateListener listener = questListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onQuestCompleted(quest);
				}
			});
		}
	}

	public static void reset() {
		player = null;
		person = null;
		failure = null;
		sent.clear();
		inbox.clear();
		loadStatus = GamesStatusCodes.STATUS_OK;
		requestListener = null;
		questListener = null;
	}

	/** A call that needs a connected client, as the service requires. */
	public static void check(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	public static void send(GoogleApiClient client, String what) {
		check(client);
		sent.add(what);
	}
}
