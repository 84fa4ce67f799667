/*
 * Stand-in for Google+ in Google Play services (com.google.android.gms.plus.model.people), written
 * for this repository; not the maker's code. A person: id and formatted name.
 */
package com.google.android.gms.plus.model.people;

public class Person {
	public static class Name {
		private final String mFormatted;

		Name(String formatted) {
			mFormatted = formatted;
		}

		public String getFormatted() {
			return mFormatted;
		}
	}

	private final String mId;
	private final Name mName;

	public Person(String id, String formattedName) {
		mId = id;
		mName = new Name(formattedName);
	}

	public String getId() {
		return mId;
	}

	public Name getName() {
		return mName;
	}
}
