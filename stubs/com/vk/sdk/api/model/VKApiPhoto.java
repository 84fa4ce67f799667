/*
 * Stand-in for the VK SDK (com.vk.sdk.api.model), written for this repository; not the maker's code.
 * A photo on VK, named as an attachment "photo<owner_id>_<id>".
 */
package com.vk.sdk.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VKApiPhoto extends VKAttachments.VKApiAttachment {
	private final String mAttachment;

	/** An existing photo, by its attachment name. */
	public VKApiPhoto(String attachment) {
		mAttachment = attachment;
	}

	/** A photo as the API answers it (owner_id and id). */
	public VKApiPhoto(JSONObject json) throws JSONException {
		mAttachment = "photo" + json.getLong("owner_id") + "_" + json.getLong("id");
	}

	@Override
	public String toAttachmentString() {
		return mAttachment;
	}
}
