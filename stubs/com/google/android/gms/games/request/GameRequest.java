/*
 * Stand-in for Google Play Games (com.google.android.gms.games.request), written for this
 * repository; not the maker's code. A request (gift or wish) in a player's inbox.
 */
package com.google.android.gms.games.request;

public class GameRequest {
	public static final int TYPE_GIFT = 1;
	public static final int STATUS_PENDING = 0;

	private final String mRequestId;
	private final int mType;
	private final int mStatus;
	private final byte[] mData;

	public GameRequest(String requestId, int type, int status, byte[] data) {
		mRequestId = requestId;
		mType = type;
		mStatus = status;
		mData = data;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public int getType() {
		return mType;
	}

	public int getStatus() {
		return mStatus;
	}

	public byte[] getData() {
		return mData;
	}
}
