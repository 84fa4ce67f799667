/*
 * Stand-in for the VK SDK (com.vk.sdk.api.model), written for this repository; not the maker's code.
 */
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKPhotoArray extends ArrayList<VKApiPhoto> {
}
