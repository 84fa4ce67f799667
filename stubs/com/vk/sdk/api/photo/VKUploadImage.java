/*
 * Stand-in for the VK SDK (com.vk.sdk.api.photo), written for this repository; not the maker's code.
 * An image to upload, with the format to send it in.
 */
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
	public final Bitmap image;
	public final VKImageParameters parameters;

	public VKUploadImage(Bitmap image, VKImageParameters parameters) {
		this.image = image;
		this.parameters = parameters;
	}
}
