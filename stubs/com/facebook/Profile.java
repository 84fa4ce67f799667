/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 * Setting a different current profile tells every tracking ProfileTracker.
 */
package com.facebook;

public class Profile {
	private static Profile current = null;

	private final String id;
	private final String firstName;
	private final String lastName;

	public Profile(String id, String firstName, String lastName) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public static synchronized Profile getCurrentProfile() {
		return current;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile old;
		synchronized (Profile.class) {
			old = current;
			current = profile;
		}
		if (old != profile) {
			ProfileTracker.profileChanged(old, profile);
		}
	}
}
