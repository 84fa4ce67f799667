/*
 * Stand-in for the VK SDK (com.vk.sdk.api), written for this repository; not the maker's code.
 * The VK API methods that the project calls, each a VKRequest named "section.method".
 */
package com.vk.sdk.api;

import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKUploadImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKApi {
	public static Users users() {
		return new Users();
	}

	public static Friends friends() {
		return new Friends();
	}

	public static Groups groups() {
		return new Groups();
	}

	public static Wall wall() {
		return new Wall();
	}

	/**
	 * Uploads the image for the wall of userId (or of groupId) and saves it as
	 * "photos.saveWallPhoto"; parsedModel is the VKPhotoArray of the saved photos.
	 */
	public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId) {
		VKParameters params = VKParameters.from("photo", image, "user_id", userId, "group_id", groupId);
		return new VKRequest("photos.saveWallPhoto", params) {
			@Override
			protected Object parse(JSONObject json) throws JSONException {
				JSONArray items = json.getJSONArray("response");
				VKPhotoArray photos = new VKPhotoArray();
				for (int i = 0; i < items.length(); i++)
					photos.add(new VKApiPhoto(items.getJSONObject(i)));
				return photos;
			}
		};
	}

	public static class Users {
		public VKRequest get(VKParameters params) {
			return new VKRequest("users.get", params);
		}
	}

	public static class Friends {
		public VKRequest get(VKParameters params) {
			return new VKRequest("friends.get", params);
		}

		public VKRequest getAppUsers(VKParameters params) {
			return new VKRequest("friends.getAppUsers", params);
		}
	}

	public static class Groups {
		public VKRequest isMember(VKParameters params) {
			return new VKRequest("groups.isMember", params);
		}

		public VKRequest join(VKParameters params) {
			return new VKRequest("groups.join", params);
		}
	}

	public static class Wall {
		public VKRequest post(VKParameters params) {
			return new VKRequest("wall.post", params);
		}
	}
}
