/*
 * Stand-in for the VK SDK (com.vk.sdk.api), written for this repository; not the maker's code.
 * A call of a VK API method. It is sent to VKTestServer (which keeps it and gives the answer that a
 * test put for its method); the answer reaches the listener later on the main thread.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {
	public enum VKProgressType { Download, Upload }

	public final String methodName;
	public boolean secure = true;
	private final VKParameters mParameters;

	public VKRequest(String methodName, VKParameters parameters) {
		this.methodName = methodName;
		this.mParameters = parameters != null ? parameters : new VKParameters();
	}

	public VKParameters getMethodParameters() {
		return mParameters;
	}

	public void addExtraParameter(String key, Object value) {
		mParameters.put(key, value);
	}

	public void executeWithListener(final VKRequestListener listener) {
		final Object answer = send();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer instanceof VKResponse)
					listener.onComplete((VKResponse) answer);
				else
					listener.onError((VKError) answer);
			}
		});
	}

	/** Sends the request; a VKResponse or a VKError. */
	Object send() {
		Object answer = VKTestServer.receive(this);
		if (answer instanceof JSONObject) {
			VKResponse response = new VKResponse();
			response.json = (JSONObject) answer;
			try {
				response.parsedModel = parse(response.json);
			} catch (JSONException e) {
				VKError error = new VKError(VKError.VK_JSON_FAILED);
				error.errorMessage = e.getMessage();
				return error;
			}
			return response;
		}
		return answer;
	}

	/** The model a request of this kind makes of its answer; none for a plain method call. */
	protected Object parse(JSONObject json) throws JSONException {
		return null;
	}

	public static abstract class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}

		public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
		}

		public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
		}
	}
}
