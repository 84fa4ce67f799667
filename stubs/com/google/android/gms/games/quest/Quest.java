/*
 * Stand-in for Google Play Games (com.google.android.gms.games.quest), written for this repository;
 * not the maker's code. A quest as the service or the quests screen hands it: id, current
 * milestone and state.
 */
package com.google.android.gms.games.quest;

import android.os.Parcel;
import android.os.Parcelable;

public class Quest implements Parcelable {
	public static final int STATE_ACCEPTED = 3;
	public static final int STATE_COMPLETED = 4;

	public static class Milestone {
		private final String mMilestoneId;

		Milestone(String milestoneId) {
			mMilestoneId = milestoneId;
		}

		public String getMilestoneId() {
			return mMilestoneId;
		}
	}

	private final String mQuestId;
	private final Milestone mMilestone;
	private final int mState;

	public Quest(String questId, String milestoneId, int state) {
		mQuestId = questId;
		mMilestone = new Milestone(milestoneId);
		mState = state;
	}

	public String getQuestId() {
		return mQuestId;
	}

	public Milestone getCurrentMilestone() {
		return mMilestone;
	}

	public int getState() {
		return mState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mQuestId);
		out.writeString(mMilestone.getMilestoneId());
		out.writeInt(mState);
	}

	public static final Parcelable.Creator<Quest> CREATOR = new Parcelable.Creator<Quest>() {
		@Override
		public Quest createFromParcel(Parcel in) {
			return new Quest(in.readString(), in.readString(), in.readInt());
		}

		@Override
		public Quest[] newArray(int size) {
			return new Quest[size];
		}
	};
}
