/*
 * Stand-in for Google Play Games (com.google.android.gms.games.quest), written for this repository;
 * not the maker's code.
 */
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {
	void onQuestCompleted(Quest quest);
}
