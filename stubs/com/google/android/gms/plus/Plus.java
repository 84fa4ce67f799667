/*
 * Stand-in for Google+ in Google Play services (com.google.android.gms.plus), written for this
 * repository; not the maker's code. The current person is the one signed in at PlayGamesServer.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final PeopleApi PeopleApi = new PeopleApi();

	public static class PeopleApi {
		public Person getCurrentPerson(GoogleApiClient client) {
			PlayGamesServer.check(client);
			return PlayGamesServer.person;
		}
	}
}
