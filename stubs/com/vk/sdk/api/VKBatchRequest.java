/*
 * Stand-in for the VK SDK (com.vk.sdk.api), written for this repository; not the maker's code.
 * Sends its requests together: all answers in request order, or the first error.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

public class VKBatchRequest {
	private final VKRequest[] mRequests;

	public VKBatchRequest(VKRequest... requests) {
		mRequests = requests;
	}

	public void executeWithListener(final VKBatchRequestListener listener) {
		final VKResponse[] responses = new VKResponse[mRequests.length];
		VKError firstError = null;
		for (int i = 0; i < mRequests.length; i++) {
			Object answer = mRequests[i].send();
			if (answer instanceof VKResponse)
				responses[i] = (VKResponse) answer;
			else if (firstError == null)
				firstError = (VKError) answer;
		}
		final VKError error = firstError;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error == null)
					listener.onComplete(responses);
				else
					listener.onError(error);
			}
		});
	}

	public static abstract class VKBatchRequestListener {
		public void onComplete(VKResponse[] responses) {
		}

		public void onError(VKError error) {
		}
	}
}
