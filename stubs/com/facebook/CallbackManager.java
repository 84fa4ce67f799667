/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 * It hands an activity result to the handler registered for its request code.
 */
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public class CallbackManager {
	/** What a part of the SDK does with the result of the screen it started. */
	public interface ResultHandler {
		void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final SparseArray<ResultHandler> handlers = new SparseArray<>();

	private CallbackManager() {
	}

	public void registerHandler(int requestCode, ResultHandler handler) {
		handlers.put(requestCode, handler);
	}

	/** @return true if the result was for a screen of this SDK. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultHandler handler = handlers.get(requestCode);
		if (handler == null) {
			return false;
		}
		handler.onActivityResult(resultCode, data);
		return true;
	}
}
