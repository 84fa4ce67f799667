/*
 * Connects the native game side to the VK Android SDK. Each public method checks the login state,
 * builds one or more VK API requests, and reports the outcome through a JNICallback as a Bundle.
 * In that Bundle, PARAM_0 holds the success flag and PARAM_1, when present, holds a message or a
 * data Bundle. onCreate must run first to load properties, set the requested scope and group id,
 * and resume a saved session. The activity must forward onActivityResult so that a pending Login
 * can finish. Several operations chain requests, such as a membership check before joining a group
 * or an image upload before a wall post.
 */
package org.cocos2dx.cpp.socialconnect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.baselib.JNICallback;
import org.cocos2dx.cpp.properties.AppProperties;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkontakteSC {
    private static final String TAG = VkontakteSC.class.getSimpleName();

    /**
     * Keys of the per-user Bundle that getUserInfo builds; RequestFriendsList adds the isAppFriend
     * key to each friend Bundle as well.
     */
    private static final String VKONTAKTE_USER_INFO_NAME_KEY = "name";
    private static final String VKONTAKTE_USER_INFO_ID_KEY = "id";
    private static final String VKONTAKTE_USER_INFO_IS_APP_FRIEND = "isAppFriend";

    /**
     * Static, so every instance shares it; RequestUserInfo overwrites it with whatever id it was
     * last asked for, including an empty string, and getUserId returns that value.
     */
    private static String userId = new String("");
    private static String userName = new String("");

    /**
     * Default permissions requested at login; onCreate replaces them by splitting requiredScope on
     * commas, so "friends,wall" becomes the array {"friends","wall"}.
     */
    private String[] mVkScope = new String[]{"friends", "groups", "messages"};
    /**
     * Holds the callback of the login that is waiting for onActivityResult; a non-null value means
     * a login is in progress, and onActivityResult clears it after reporting.
     */
    private JNICallback mLoginCallback = null;
    /**
     * Group targeted by groups.invite in InviteFriend; onCreate replaces this empty default.
     */
    private String mAppGroupId = new String("");

    /**
     * Reads the SDK's own session state, so it reflects sessions restored by wakeUpSession in
     * onCreate as well as sessions ended by logoutOnPermissionDeniedError.
     */
    public boolean IsAuthorized() {
        return VKSdk.isLoggedIn();
    }

    /**
     * With show_ui false and an existing session, it reports success at once without showing the
     * VK screen; otherwise it starts VKSdk.login and leaves the answer to onActivityResult. A
     * second call while mLoginCallback is set is refused with a failure message instead of
     * replacing the pending callback, so the first caller still gets its result. Nothing is
     * reported when AppActivity.instance() is null.
     */
    public void Login(boolean show_ui, final JNICallback onLogin) {
        AppActivity activityInstance = AppActivity.instance();
        if (activityInstance != null) {
            if (IsAuthorized() && !show_ui) {
                callCallback(onLogin, true, "VK Login success");
            } else {
                if (mLoginCallback != null) {
                    callCallback(onLogin, false, "VK Login is already in progress");
                } else {
                    mLoginCallback = onLogin;
                    VKSdk.login(activityInstance, mVkScope);
                }
            }
        }
    }

    public void Logout() {
        VKSdk.logout();
    }

    /**
     * Makes no VK request; when the activity exists it answers false with no message, and when
     * there is no activity it reports nothing.
     */
    public void CheckInstall(final JNICallback onResult) {
        AppActivity activityInstance = AppActivity.instance();
        if (activityInstance != null) {
            callCallback(onResult, false);
        }
    }

    /**
     * Fetches id, first_name and last_name through users.get and passes the first returned user to
     * the callback as a Bundle with id and name keys. An empty userId sends no user_ids parameter,
     * so the answer is about the token owner. Every failure path reports false with an empty
     * Bundle in PARAM_1, never null.
     */
    public void RequestUserInfo(final String userId, final JNICallback onUserInfo) {
        // 1. checking if user is logged in
        // 2. If NOT => finishing action with 'false' status
        // 3. if success => trying to load attached info
        // 3.1. If success => returning user info
        // 3.2. If failed => finishing action with 'false' status

        this.userId = userId;

        if (!IsAuthorized()) {
            callCallback(onUserInfo, false, new Bundle());
        } else {
            VKRequest request;

            if (userId.isEmpty()) {
                request = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name"));
            } else {
                request = VKApi.users().get(VKParameters.from("user_ids", userId, "fields", "id,first_name,last_name"));
            }

            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    /*
                      Success Response from vk (should look like this):
                      {"response":[{"id":<user_id>,"first_name":"<user_first_name>","last_name":"<user_last_name>"}, ...]}
                      Only the first entry of the response is used.
                     */

                    try {
                        // getJSONArray throws JSONException when the key is missing or is not an
                        // array, which lands in the catch below and reports failure.
                        JSONArray jsonResponseArray = response.json.getJSONArray("response");
                        if (jsonResponseArray == null)
                            throw new JSONException("");

                        // prepare data package
                        Bundle userInfo = new Bundle();
                        // An empty response array makes getJSONObject(0) throw, so an answer with
                        // no users becomes a failure rather than an empty success.
                        JSONObject jsonUserInfo = jsonResponseArray.getJSONObject(0);
                        getUserInfo(jsonUserInfo, userInfo);

                        callCallback(onUserInfo, true, userInfo);

                    } catch (JSONException e) {
                        Log.e(TAG, "Requesting user info has failed. Invalid response.");
                        e.printStackTrace();
                        callCallback(onUserInfo, false, new Bundle());
                    }
                }

                @Override
                public void onError(VKError error) {
                    Log.e(TAG, "Requesting user info from VK has failed.");
                    Log.e(TAG, "Requesting user info error: " + error.toString());

                    // A permission error also ends the SDK session, so later IsAuthorized calls
                    // return false until Login runs again.
                    logoutOnPermissionDeniedError(error);

                    callCallback(onUserInfo, false, new Bundle());
                }
            });
        }
    }

    /**
     * Builds and starts the batch on the UI thread and answers with a Bundle whose keys PARAM_0,
     * PARAM_1 and so on each hold one friend's Bundle, in response order. Without a session it
     * reports false with an empty Bundle; without an activity it reports nothing.
     */
    public void RequestFriendsList(boolean get_app_friends, final JNICallback onFriendsListReady) {
        if (!IsAuthorized()) {
            callCallback(onFriendsListReady, false, new Bundle());
        } else {
            AppActivity activityInstance = AppActivity.instance();
            if (activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /* Batch request:
                            1. Get list of user friends
                            2. Get list of user friends using App
                            3. Manually prepare 'isAppFriend' field value.
                         */

                        VKRequest friendsRequest = VKApi.friends().get(VKParameters.from("fields", "id,first_name,last_name"));
                        VKRequest appFriendsRequest = VKApi.friends().getAppUsers(new VKParameters());

                        // The batch order fixes the response indexes read below: responses[0]
                        // belongs to friends.get and responses[1] to friends.getAppUsers.
                        VKBatchRequest batch = new VKBatchRequest(friendsRequest, appFriendsRequest);
                        batch.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
                            @Override
                            public void onComplete(VKResponse[] responses) {
                                super.onComplete(responses);

                            /*
                              Success Response from vk for friends.getAppUsers (should look like this):
                              {"response":["<user_id>","<user_id>","<user_id>", ...]}
                              - it is the list of all user friends using the app;

                              Success response for friends.get:
                              {"response":{"count":<users_count>,"items":[{"id":<user_id>,"first_name":"<user_first_name>","last_name":"<user_last_name>"}, ...]}}
                             */

                                // getting list of friend ids using the app
                                boolean result = true;
                                // Ids are kept as strings because getUserInfo also stores the
                                // friend id with getString, and contains compares with String
                                // equality; a numeric id 12345 becomes "12345" on both sides.
                                ArrayList<String> parsedIds = new ArrayList<String>();
                                try {
                                    JSONArray jsonAppFriendsArray = responses[1].json.getJSONArray("response");
                                    for (int i = 0; i < jsonAppFriendsArray.length(); i++) {
                                        String currentId = jsonAppFriendsArray.getString(i);
                                        parsedIds.add(currentId);
                                    }
                                } catch (JSONException e) {
                                    // A malformed app-user list only marks the result false;
                                    // friends are still compiled below, with isAppFriend computed
                                    // from whatever ids were parsed before the error.
                                    result = false;
                                    Log.e(TAG, "Requesting user friends list has failed. Invalid response.");
                                    e.printStackTrace();
                                }

                                // compiling friends info
                                Bundle friends = new Bundle();
                                try {
                                    // The friend list is nested under response.items, unlike the
                                    // flat array that getAppUsers returns.
                                    JSONArray jsonFriends = responses[0].json.getJSONObject("response").getJSONArray("items");
                                    int paramIndex = 0;

                                    for (int i = 0; i < jsonFriends.length(); i++) {
                                        // getting friend object
                                        JSONObject jsonFriend = jsonFriends.getJSONObject(i);
                                        Bundle friend = new Bundle();

                                        // parsing friend info
                                        getUserInfo(jsonFriend, friend);

                                        // manually setting 'isAppFriend' value
                                        String strID = friend.getString(VKONTAKTE_USER_INFO_ID_KEY);
                                        // Example: with app ids ["5","9"], friend 9 gets
                                        // isAppFriend true and friend 7 gets false.
                                        boolean isAppFriend = parsedIds.contains(strID);
                                        friend.putBoolean(VKONTAKTE_USER_INFO_IS_APP_FRIEND, isAppFriend);

                                        // adding friend in complete package
                                        friends.putBundle("PARAM_" + Integer.toString(paramIndex), friend);
                                        // paramIndex counts the friends added and stays equal to
                                        // i, because a JSON error aborts the whole loop instead of
                                        // skipping one entry.
                                        paramIndex++;
                                    }
                                } catch (JSONException e) {
                                    // A failure midway leaves the earlier friends in the Bundle,
                                    // so the callback can receive false together with a partial
                                    // list.
                                    result = false;
                                    Log.e(TAG, "Requesting user friends list has failed. Invalid response.");
                                    e.printStackTrace();
                                }

                                // result is true only when both the app-user list and the friend
                                // list parsed without error.
                                callCallback(onFriendsListReady, result, friends);
                            }

                            @Override
                            public void onError(VKError error) {
                                Log.e(TAG, "Requesting user friends from VK has failed.");
                                Log.e(TAG, "Requesting user friends error: " + error.toString());

                                logoutOnPermissionDeniedError(error);

                                callCallback(onFriendsListReady, false, new Bundle());
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Invites through the app's group with the raw groups.invite method, using mAppGroupId from
     * onCreate; on success PARAM_1 carries the invited userId as a string rather than a Bundle.
     */
    public void InviteFriend(final String userId, final JNICallback onInvited) {
        if (!IsAuthorized()) {
            callCallback(onInvited, false, new Bundle());
        } else {
            // trying to invite friend through group
            VKRequest request = new VKRequest("groups.invite", VKParameters.from("group_id", mAppGroupId, "user_id", userId));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    callCallback(onInvited, true, userId);
                }

                @Override
                public void onError(VKError error) {
                    Log.e(TAG, "Requesting user friends from VK has failed.");
                    Log.e(TAG, "Requesting user friends error: " + error.toString());

                    // Matching uses the exact message text, so any other wording of these API
                    // errors falls into the failure branch below.
                    if (error.apiError != null && (error.apiError.errorMessage.equals("Access denied: already in group") || error.apiError.errorMessage.equals("Access denied: already sent"))) {
                        // user is already in the group or already invited - reported as success
                        callCallback(onInvited, true, userId);
                    } else {
                        // invite function has failed
                        callCallback(onInvited, false, new Bundle());
                    }
                }
            });
        }
    }

    /**
     * The callback carries only the success flag. Each failure before the batch (no session, an
     * empty Bundle or a rejected type) reports false without contacting VK.
     */
    public void SendAppRequests(Bundle friends, String type, String message, final JNICallback onRequestSent) {

        // Bundle should have a special format:
        //      key -> index of the friend as string ("0", "1", ...)
        //      value -> id of the friend

        if (!IsAuthorized()) {
            callCallback(onRequestSent, false);
        } else {

            if (friends.isEmpty()) {
                Log.w(TAG, "Sending APP request has been requested for empty friends list.");
                callCallback(onRequestSent, false);
            } else {
                // Accepts exactly "invite" or any type ending in "request", such as "request" or
                // "gift_request"; "Invite" is rejected because equals is case-sensitive.
                if (!type.equals("invite") && !type.endsWith("request")) {
                    Log.e(TAG, "Sending APP request type is invalid. Value = " + type);
                    callCallback(onRequestSent, false);
                } else {
                    // friends.size() sets the request count, so keys "0","1","2" build three
                    // requests; the keys must run contiguously from 0, or getString returns null
                    // for a missing index.
                    int friendsCount = friends.size();
                    final VKRequest[] requests = new VKRequest[friendsCount];
                    // filling out requests array

                    for (int i = 0; i < friendsCount; i++) {
                        String friendId = friends.getString(Integer.toString(i));
                        // type is reused as the name and key fields of every request.
                        requests[i] = new VKRequest("apps.sendRequest", VKParameters.from("user_id", friendId, "text", message, "type", type, "name", type, "key", type));
                    }

                    // running Batch Request
                    VKBatchRequest batch = new VKBatchRequest(requests);
                    batch.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
                        @Override
                        public void onComplete(VKResponse[] responses) {
                            // Success is reported once the batch completes, without inspecting the
                            // individual responses.
                            callCallback(onRequestSent, true);
                        }

                        @Override
                        public void onError(VKError error) {
                            Log.e(TAG, "Sending app requests to VK users has failed.");
                            Log.e(TAG, "Sending app requests error: " + error.toString());
                            callCallback(onRequestSent, false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts to the wall of userId, or of the token owner when userId is empty, with any mix of
     * message, image and link; if all three are empty it reports false without a request. imageUrl
     * is either a web address, which is downloaded and uploaded before posting, or a string
     * starting with "photo" that names an already uploaded photo and is attached directly.
     */
    public void PostOnTheWall(String userId, String message, String imageUrl, String link, final JNICallback onWallPostCompleted) {
        if (!IsAuthorized()) {
            callCallback(onWallPostCompleted, false);
        } else {
            boolean requiredParamsIsSet = false;
            VKParameters wallPostParams = new VKParameters();
            long lUserId = 0;
            // userId must parse as a long because the image upload needs a numeric owner; an id
            // such as "abc" fails here before any request is built, while wall.post still receives
            // the original string as owner_id.
            if (!userId.isEmpty()) {
                try {
                    lUserId = Long.parseLong(userId);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Uploading the image onto the VK wall has failed due to invalid user ID.");
                    e.printStackTrace();

                    callCallback(onWallPostCompleted, false);
                    return;
                }

                wallPostParams.put("owner_id", userId);
            }

            // need to set either message or image to post onto the wall
            if (!message.isEmpty()) {
                wallPostParams.put("message", message);
                requiredParamsIsSet = true;
            }

            if (!imageUrl.isEmpty()) {
                // The image alone satisfies the requirement even though it is attached later, in
                // the upload listener or in the else branch below.
                requiredParamsIsSet = true;
            }

            // One attachments list is shared by the link added here and the photo added later, so
            // a post with both carries the link first and the photo second; it is final so the
            // async listeners can append to it.
            final VKAttachments attachements = new VKAttachments();
            if (!link.isEmpty()) {
                VKApiLink lk = new VKApiLink(link);
                attachements.add(lk);
                // When an image follows, the photo branches later pass this same list again
                // through addExtraParameter once the photo is appended.
                wallPostParams.put("attachments", attachements);
                requiredParamsIsSet = true;
            }

            if (!requiredParamsIsSet) {
                callCallback(onWallPostCompleted, false);
            } else {
                // Built before the optional upload so both branches send the same parameters; it
                // runs only once the attachments are complete.
                final VKRequest wallPostRequest = VKApi.wall().post(wallPostParams);
                final VKRequest.VKRequestListener wallPostRequestListener = new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        callCallback(onWallPostCompleted, true);
                    }

                    @Override
                    public void onError(VKError error) {
                        Log.e(TAG, "Posting onto VK wall has failed.");
                        Log.e(TAG, "Posting error: " + error.toString());

                        logoutOnPermissionDeniedError(error);

                        callCallback(onWallPostCompleted, false);
                    }
                };

                // Copied into a final local so the AsyncTask can pass it to the upload request; it
                // stays 0 when userId was empty.
                final long saveImageUserId = lUserId;

                // trim applies only to the prefix test, so " photo1_2" takes the attached-photo
                // branch while VKApiPhoto receives the untrimmed string.
                if (!imageUrl.isEmpty() && !imageUrl.trim().startsWith("photo")) {
                    // attaching an image to wall post
                    new AsyncTask<String, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(String... params) {
                            // Runs off the UI thread and reads imageUrl from the enclosing method;
                            // params holds the same value through execute(imageUrl).
                            try {
                                InputStream imageStream = new URL(imageUrl).openStream();
                                try {
                                    // decodeStream returns null for data that is not a decodable
                                    // image, which onPostExecute handles the same way as a
                                    // download failure.
                                    return BitmapFactory.decodeStream(imageStream);
                                } finally {
                                    imageStream.close();
                                }
                            } catch (MalformedURLException e) {
                                Log.e(TAG, "Uploading the image onto the VK wall has failed due to malformed url.");
                                e.printStackTrace();
                            } catch (IOException e) {
                                Log.e(TAG, "Uploading the image onto the VK wall has failed due to IO errors.");
                                e.printStackTrace();
                            }

                            // null signals any download failure to onPostExecute.
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Bitmap image) {

                            if (image == null) {
                                callCallback(onWallPostCompleted, false);
                            } else {

                                // trying to upload image onto the wall
                                final VKRequest uploadImageRequest = VKApi.uploadWallPhotoRequest(new VKUploadImage(image, VKImageParameters.pngImage()), saveImageUserId, 0);
                                // The photo is uploaded as PNG to the wall of saveImageUserId, so
                                // it has the same owner as the post.
                                uploadImageRequest.executeWithListener(new VKRequest.VKRequestListener() {
                                    @Override
                                    public void onComplete(VKResponse response) {
                                        // Only the first photo of the parsed VKPhotoArray is
                                        // attached; the wall post is sent only from here, so a
                                        // failed upload means no post.
                                        VKApiPhoto photo = ((VKPhotoArray) response.parsedModel).get(0);
                                        attachements.add(photo);
                                        wallPostRequest.addExtraParameter("attachments", attachements);
                                        wallPostRequest.executeWithListener(wallPostRequestListener);
                                    }

                                    @Override
                                    public void onError(VKError error) {
                                        Log.e(TAG, "Uploading the image onto the VK wall has failed.");
                                        Log.e(TAG, "Uploading error: " + error.toString());

                                        logoutOnPermissionDeniedError(error);

                                        callCallback(onWallPostCompleted, false);
                                    }
                                });
                            }
                        }
                    }.execute(imageUrl);
                } else {
                    // attaching an image that is already uploaded to Vkontakte (e.g. "photo<owner>_<id>")
                    if (!imageUrl.isEmpty()) {
                        // Builds the attachment from the string as given, such as
                        // "photo<owner>_<id>", without contacting VK first.
                        VKApiPhoto photo = new VKApiPhoto(imageUrl);
                        attachements.add(photo);

                        wallPostRequest.addExtraParameter("attachments", attachements);
                    }

                    // Also runs for text-only or link-only posts, which have no image step.
                    wallPostRequest.executeWithListener(wallPostRequestListener);
                }
            }
        }
    }

    /**
     * Without a session it opens the group's public page and still reports false. With a session
     * it asks groups.isMember about the token owner, opens the page when the answer is 1, and
     * otherwise calls groups.join. An empty groupId reports false at once, and a missing activity
     * reports nothing.
     */
    public void JoinGroup(String groupId, final JNICallback onJoinCompleted) {
        AppActivity activityInstance = AppActivity.instance();
        if (activityInstance != null) {
            if (groupId.isEmpty()) {
                callCallback(onJoinCompleted, false);
            } else {
                if (!IsAuthorized()) {
                    // Appends groupId to the public-page prefix, unlike GoToGroup, which appends
                    // it to the bare site root.
                    final String PUBLIC_URL = "https://vk.com/public" + groupId;
                    final Intent showIntent = new Intent(Intent.ACTION_VIEW);
                    showIntent.setData(Uri.parse(PUBLIC_URL));

                    activityInstance.startActivity(showIntent);
                    callCallback(onJoinCompleted, false);
                } else {
                    // Membership is checked for the signed-in user, whoever RequestUserInfo asked for last.
                    VKRequest memberRequest = VKApi.groups().isMember(VKParameters.from("group_id", groupId, "user_id", VKAccessToken.currentToken().userId));
                    memberRequest.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            /* if user is a member - response "1"
                                       NOT a member - response "0"
                             */
                            try {
                                // getInt throws when the response is missing or not numeric; the
                                // catch then falls through to the join attempt.
                                Integer isMember = response.json.getInt("response");
                                if (isMember == 1) {
                                    final String PUBLIC_URL = "https://vk.com/public" + groupId;
                                    final Intent showIntent = new Intent(Intent.ACTION_VIEW);
                                    showIntent.setData(Uri.parse(PUBLIC_URL));

                                    activityInstance.startActivity(showIntent);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // if user is not member of group
                            VKRequest request = VKApi.groups().join(VKParameters.from("group_id", groupId));
                            // Both join success and join failure reach the callback; a permission
                            // error also ends the session.
                            request.executeWithListener(new VKRequest.VKRequestListener() {
                                @Override
                                public void onComplete(VKResponse response) {
                                    callCallback(onJoinCompleted, true);
                                }

                                @Override
                                public void onError(VKError error) {
                                    Log.e(TAG, "Requesting user info from VK has failed.");
                                    Log.e(TAG, "Requesting user info error: " + error.toString());

                                    logoutOnPermissionDeniedError(error);

                                    callCallback(onJoinCompleted, false);
                                }
                            });
                        }

                        @Override
                        public void onError(VKError error) {
                            Log.e(TAG, "Requesting user info from VK has failed.");
                            Log.e(TAG, "Requesting user info error: " + error.toString());

                            logoutOnPermissionDeniedError(error);

                            callCallback(onJoinCompleted, false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Unlike JoinGroup, it needs no session, gives no callback, and appends groupId straight to
     * the site root; an empty id or a missing activity does nothing.
     */
    public void GoToGroup(String groupId) {
        AppActivity activityInstance = AppActivity.instance();

        if (activityInstance != null && !groupId.isEmpty()) {
            final String PUBLIC_URL = "https://vk.com/" + groupId;
            final Intent showIntent = new Intent(Intent.ACTION_VIEW);
            showIntent.setData(Uri.parse(PUBLIC_URL));

            activityInstance.startActivity(showIntent);
        }
    }

    /**
     * Fills userInfo from one VK user object. The id is read with getString, so a numeric id
     * becomes its decimal text. The name is first and last name joined by a space and then
     * trimmed, so an empty last name leaves only the first name. A missing field throws
     * JSONException to the caller, which treats the request as failed.
     */
    private void getUserInfo(JSONObject jsonUserInfo, Bundle userInfo) throws JSONException {
        String firstName = jsonUserInfo.getString("first_name");
        String lastName = jsonUserInfo.getString("last_name");

        String fullName = firstName + " " + lastName;

        userInfo.putString(VKONTAKTE_USER_INFO_ID_KEY, jsonUserInfo.getString("id"));
        userInfo.putString(VKONTAKTE_USER_INFO_NAME_KEY, fullName.trim());
    }

    /**
     * Must run before the other methods rely on the scope or group id; appId is only logged here.
     * When wakeUpSession restores a stored token, requestUserId sends a users.get request.
     */
    public void onCreate(Bundle savedInstanceState, final String appId, final String requiredScope, final String appGroupId) {
        AppActivity activityInstance = AppActivity.instance();
        if (activityInstance != null) {
            AppProperties.loadProperties(activityInstance);

            // Nothing is trimmed, so "friends, wall" yields " wall" with a leading space.
            mVkScope = requiredScope.split(",");
            mAppGroupId = appGroupId;

            Log.d(TAG, "App id " + appId + " Group id " + mAppGroupId);

            if (VKSdk.wakeUpSession(AppActivity.getContext())) {
                requestUserId();
            }
        }
    }

    /**
     * The SDK decides whether the result belongs to its login flow and, if so, runs one of the
     * listeners below. Each listener reports only when a Login is pending, then clears
     * mLoginCallback so Login can be called again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // User passed Authorization
                if (mLoginCallback != null) {
                    callCallback(mLoginCallback, true, "VK Login success");
                    mLoginCallback = null;
                }
            }

            @Override
            public void onError(VKError error) {
                // User didn't pass Authorization
                if (mLoginCallback != null) {
                    callCallback(mLoginCallback, false, "VK Login failed with error: " + error.toString());
                    mLoginCallback = null;
                }
            }
        });
    }

    /**
     * Asks only for the id field of the token owner over a secure request; the listener logs
     * errors and exhausted attempts and takes no action on progress or success.
     */
    private void requestUserId() {
        VKRequest request = VKApi.users().get(VKParameters.from("fields", "id"));
        request.secure = true;

        request.executeWithListener(
                new VKRequest.VKRequestListener() {

                    @Override
                    public void onError(VKError error) {
                        Log.e(TAG, "Requesting user ID has finished with the error: " + error.toString());
                    }

                    @Override
                    public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                        Log.e(TAG, "Requesting user ID attempts has ran out");
                    }

                    @Override
                    public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                    }

                    @Override
                    public void onComplete(VKResponse response) {

                    }
                }
        );
    }

    /**
     * Only API-level errors are examined; network and other errors keep the session. After a
     * logout here, IsAuthorized returns false in later calls.
     */
    private void logoutOnPermissionDeniedError(VKError error) {
        if (error.errorCode == VKError.VK_API_ERROR) {
            // check if we got 'Permission denied' error
            if (error.apiError.errorCode == 7) {
                VKSdk.logout();
            }
        }
    }

    /**
     * All three overloads share the same layout, PARAM_0 for the flag and PARAM_1 for an optional
     * payload, and do nothing when the callback is null.
     */
    private static void callCallback(JNICallback callback, boolean success) {
        if (callback != null) {
            Bundle values = new Bundle();
            values.putBoolean("PARAM_0", success);
            callback.InvokeMe(values);
        }
    }

    /**
     * Used for login replies, where PARAM_1 carries a readable status text, and for InviteFriend,
     * where it carries the user id.
     */
    private static void callCallback(JNICallback callback, boolean success, String message) {
        if (callback != null) {
            Bundle values = new Bundle();
            values.putBoolean("PARAM_0", success);
            values.putString("PARAM_1", message);
            callback.InvokeMe(values);
        }
    }

    /**
     * PARAM_1 nests the data Bundle, which can itself hold PARAM_n entries, as in
     * RequestFriendsList.
     */
    private static void callCallback(JNICallback callback, boolean success, Bundle data) {
        if (callback != null) {
            Bundle values = new Bundle();
            values.putBoolean("PARAM_0", success);
            values.putBundle("PARAM_1", data);
            callback.InvokeMe(values);
        }
    }

    /**
     * Returns the static id last passed to RequestUserInfo; it is empty until that method runs.
     */
    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
