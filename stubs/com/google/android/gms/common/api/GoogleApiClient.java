/*
 * Stand-in for Google Play services (com.google.android.gms.common.api), written for this
 * repository; not the maker's code. connect() answers on the main looper: connected when a player
 * is signed in at PlayGamesServer, else failed with the result chosen there (sign-in required,
 * with a resolution, when none was chosen).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.PlayGamesServer;

/**
 * Holds the callbacks given to the builder and answers connect() through them on the main looper,
 * reading PlayGamesServer to choose success or failure; disconnect also drops the request and
 * quest listeners registered there.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private ConnectionCallbacks mCallbacks;
		private OnConnectionFailedListener mFailedListener;

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder setGravityForPopups(int gravity) {
			return this;
		}

		/**
		 * Replaces any callbacks added before; the real builder keeps each one added.
		 */
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mCallbacks, mFailedListener);
		}
	}

	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private boolean mConnected = false;

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mConnected) {
					return;
				}
				if (PlayGamesServer.player != null) {
					mConnected = true;
					if (mCallbacks != null) {
						mCallbacks.onConnected(null);
					}
				} else if (mFailedListener != null) {
					ConnectionResult failure = PlayGamesServer.failure;
					mFailedListener.onConnectionFailed(failure != null ? failure
							: new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, true));
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
		PlayGamesServer.requestListener = null;
		PlayGamesServer.questListener = null;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
