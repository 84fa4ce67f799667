/*
 * Stand-in for Google Play Games (com.google.android.gms.games.request), written for this
 * repository; not the maker's code. Works on the player's inbox in PlayGamesServer: loading
 * answers its requests with PlayGamesServer.loadStatus; accepting succeeds for each pending
 * request there (which leaves the inbox) and fails for any other id; dismissing removes one.
 */
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works only on PlayGamesServer.inbox: a load copies the inbox when loadStatus is zero, an accept
 * removes matching pending requests and records an outcome for each id, and results reach their
 * callbacks through PendingResult on the main looper.
 */
public class Requests {

	public interface LoadRequestsResult {
		Status getStatus();
		GameRequestBuffer getRequests(int type);
	}

	public interface UpdateRequestsResult {
		Set<String> getRequestIds();
		int getRequestOutcome(String requestId);
	}

	private static final int OUTCOME_SUCCESS = 0;
	private static final int OUTCOME_FAIL = 1;

	public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int lifetimeDays, Bitmap icon,
			String description) {
		PlayGamesServer.check(client);
		return new Intent("com.google.android.gms.games.SHOW_SEND_REQUEST")
				.putExtra("type", type)
				.putExtra("data", data)
				.putExtra("lifetime", lifetimeDays)
				.putExtra("icon", icon)
				.putExtra("description", description);
	}

	public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener listener) {
		PlayGamesServer.check(client);
		PlayGamesServer.requestListener = listener;
	}

	/** Inbound requests of the given types (a mask of TYPE_*). */
	public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int direction, final int types,
			int sortOrder) {
		// direction and sortOrder are ignored here, unlike the real service, so a load always
		// gives the inbox in arrival order.
		PlayGamesServer.check(client);
		final Status status = new Status(PlayGamesServer.loadStatus);
		final List<GameRequest> loaded = new ArrayList<GameRequest>();
		if (status.getStatusCode() == 0) {
			loaded.addAll(PlayGamesServer.inbox);
		}
		return new PendingResult<LoadRequestsResult>(new LoadRequestsResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public GameRequestBuffer getRequests(int type) {
				List<GameRequest> ofType = new ArrayList<GameRequest>();
				for (GameRequest request : loaded) {
					if ((request.getType() & types & type) != 0) {
						ofType.add(request);
					}
				}
				return new GameRequestBuffer(ofType);
			}
		});
	}

	public PendingResult<UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds) {
		PlayGamesServer.check(client);
		final Map<String, Integer> outcomes = new HashMap<String, Integer>();
		for (String id : requestIds) {
			GameRequest request = find(id);
			if (request != null && request.getStatus() == GameRequest.STATUS_PENDING) {
				PlayGamesServer.inbox.remove(request);
				outcomes.put(id, OUTCOME_SUCCESS);
			} else {
				outcomes.put(id, OUTCOME_FAIL);
			}
		}
		return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult() {
			@Override
			public Set<String> getRequestIds() {
				return outcomes.keySet();
			}

			@Override
			public int getRequestOutcome(String requestId) {
				return outcomes.get(requestId);
			}
		});
	}

	public void dismissRequest(GoogleApiClient client, String requestId) {
		PlayGamesServer.check(client);
		PlayGamesServer.inbox.remove(find(requestId));
	}

	private static GameRequest find(String requestId) {
		for (GameRequest request : PlayGamesServer.inbox) {
			if (request.getRequestId() != null && request.getRequestId().equals(requestId)) {
				return request;
			}
		}
		return null;
	}
}
