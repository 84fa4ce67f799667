/*
 * Stand-in for Google Play Games (com.google.android.gms.games.quest), written for this repository;
 * not the maker's code. Claims arrive in PlayGamesServer.sent; the registered listener hears the
 * quests that PlayGamesServer.completeQuest completes.
 */
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.PlayGamesServer;

public class Quests {
	public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
		PlayGamesServer.check(client);
		return new Intent("com.google.android.gms.games.SHOW_QUESTS").putExtra("quest_selectors", questSelectors);
	}

	public void claim(GoogleApiClient client, String questId, String milestoneId) {
		PlayGamesServer.send(client, "claim " + questId + " " + milestoneId);
	}

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
		PlayGamesServer.check(client);
		PlayGamesServer.questListener = listener;
	}
}
