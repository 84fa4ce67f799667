/*
 * Stand-in for the VK SDK (com.vk.sdk.api.model), written for this repository; not the maker's code.
 * Attachments of a wall post; toString is the "attachments" value as VK takes it, comma-separated.
 */
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKAttachments extends ArrayList<VKAttachments.VKApiAttachment> {
	public static abstract class VKApiAttachment {
		public abstract String toAttachmentString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (VKApiAttachment attachment : this) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(attachment.toAttachmentString());
		}
		return sb.toString();
	}
}
