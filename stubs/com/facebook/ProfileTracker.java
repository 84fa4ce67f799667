/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 * A tracker hears of each change of the current profile from its creation until stopTracking.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
	private static final List<ProfileTracker> trackers = new ArrayList<>();

	public ProfileTracker() {
		synchronized (trackers) {
			trackers.add(this);
		}
	}

	public void stopTracking() {
		synchronized (trackers) {
			trackers.remove(this);
		}
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	static void profileChanged(Profile oldProfile, Profile currentProfile) {
		List<ProfileTracker> copy;
		synchronized (trackers) {
			copy = new ArrayList<>(trackers);
		}
		for (ProfileTracker tracker : copy) {
			tracker.onCurrentProfileChanged(oldProfile, currentProfile);
		}
	}
}
