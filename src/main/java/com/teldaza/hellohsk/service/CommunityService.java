/*
 * Builds unexecuted OkHttp form POST calls for the forum endpoints: topic detail, topic list,
 * categories, more replies, new post, reply and like. Every method signs its request the same way.
 * It sets apkey to the uppercased MD5Utils.getMD5 of an identity string, productId and a fixed
 * suffix, then form-encodes the fields and gets a Call from the application's shared client.
 * Detail, category, more-replies and like sign with email, while list, post and reply sign with
 * uid. A NoSuchAlgorithmException is printed and turns into a null Call, so every caller must
 * null-check. Post and reply pass 60000 as the first client argument and the rest pass 20000.
 */
package com.teldaza.hellohsk.service;

import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.utils.MD5Utils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.security.NoSuchAlgorithmException;

public class CommunityService {

    /**
     * Sends both email and uID, but only email goes into the signature.
     */
    public Call getCallToCommunityDetail(final String uid, String email, String language,
                                         final String productId, String topicId) {
        try {
            // Changing email or productId changes the key, so the body must carry the same values
            // used here.
            String apkey = MD5Utils.getMD5(email + productId + "YOUR_API_SALT").toUpperCase();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("email", email)
                    .add("uID", uid)
                    .add("language", language)
                    .add("topicID", topicId)
                    .add("productID", productId)
                    .add("apkey", apkey)
                    .build();
            Request request = new Request.Builder()
                    .url("http://www.studyapp.example/app/api/bbs/detail")
                    .post(requestBody)
                    .build();

            Call call = MyApplication.getInstance().getOkHttpClient
                    (20000, 30000).newCall(request);
            return call;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pages through topics with mid and length, which pass through as strings. filter, boardID and
     * keyWords narrow the list.
     */
    public Call getCommunityList(final String uid, String language, final String productId,
                               String mid, String length, String filter, String boardID, String keyWords) {
        try {
            String apkey = MD5Utils.getMD5(uid + productId + "YOUR_API_SALT").toUpperCase();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("language", language)
                    .add("productID", productId)
                    .add("mid", mid)
                    .add("length", length)
                    .add("filter", filter)
                    .add("boardID", boardID == null ? "" : boardID)
                    .add("keyWords", keyWords == null ? "" : keyWords)
                    .build();
            Request request = new Request.Builder()
                    .url("http://www.studyapp.example/app/api/bbs/list")
                    .post(requestBody)
                    .build();

            Call call = MyApplication.getInstance().getOkHttpClient
                    (20000, 30000).newCall(request);
            return call;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after the MD5 failure was printed.
        return null;
    }

    /**
     * Needs only email, language and productID, and the same email signs the request.
     */
    public Call getCommunityCategory(final String email, String language, final String productId) {
        try {
            String apkey = MD5Utils.getMD5(email + productId + "YOUR_API_SALT").toUpperCase();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("email", email)
                    .add("language", language)
                    .add("productID", productId)
                    .build();
            Request request = new Request.Builder()
                    .url("http://www.studyapp.example/app/api/bbs/category")
                    .post(requestBody)
                    .build();

            Call call = MyApplication.getInstance().getOkHttpClient
                    (20000, 30000).newCall(request);
            return call;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pages through a topic's replies with mid and length, in the same style as the list call.
     */
    public Call getCallToMoreReply(final String email, String language, final String productId,
                                   String topicId, String mid, String length) {
        try {
            String apkey = MD5Utils.getMD5(email + productId + "YOUR_API_SALT").toUpperCase();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("email", email)
                    .add("language", language)
                    .add("mid", mid)
                    .add("productID", productId)
                    .add("length", length)
                    .add("topicID", topicId)
                    .add("apkey", apkey)
                    .build();
            Request request = new Request.Builder()
                    .url("http://www.studyapp.example/app/api/bbs/moreReply")
                    .post(requestBody)
                    .build();

            Call call = MyApplication.getInstance().getOkHttpClient
                    (20000, 30000).newCall(request);
            return call;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parameter names differ from the field names: imgStr is sent as picture, audioStr as audio,
     * boardId as borderID and during as duration. thumbnail is always empty.
     */
    public Call getOkSendCommunity(String uid, String language, String productId,
                                   String title, String content, String imgStr,
                                   String posted, String boardId, String audioStr, String during) {
        try {
            String apkey = MD5Utils.getMD5(uid + productId + "YOUR_API_SALT").toUpperCase();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("language", language)
                    .add("productID", productId)
                    .add("content", content)
                    .add("title", title)
                    .add("posted", posted)
                    .add("picture", imgStr)
                    .add("audio", audioStr)
                    .add("thumbnail", "")
                    .add("borderID", boardId)
                    .add("duration", during)
                    .build();
            Request request = new Request.Builder()
                    .url("http://www.studyapp.example/app/api/bbs/post")
                    .post(requestBody)
                    .build();

            // The first client argument here is 60000, three times the 20000 used by the smaller
            // forum calls.
            Call call = MyApplication.getInstance().
                    getOkHttpClient(60000,
                            30000).newCall(request);

            return call;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * topicID, targetID and targetType pass through as given. picture and thumbnail are always
     * empty and borderID is always "18", whatever the caller passes.
     */
    public Call getOkSendReply(final String uid, String language, final String productId,
                               String content, String posted, String topicId,
                               String targetID, String targetType, String audioStr, String duration) {
        try {
            String apkey = MD5Utils.getMD5(uid + productId + "YOUR_API_SALT").toUpperCase();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("apkey", apkey)
                    .add("uID", uid)
                    .add("language", language)
                    .add("productID", productId)
                    .add("topicID", topicId)
                    .add("targetID", targetID)
                    .add("targetType", targetType)
                    .add("content", content)
                    .add("posted", posted)
                    .add("picture", "")
                    .add("audio", audioStr)
                    .add("thumbnail", "")
                    .add("borderID", "18")
                    .add("duration", duration)
                    .build();
            Request request = new Request.Builder()
                    .url("http://www.studyapp.example/app/api/bbs/reply")
                    .post(requestBody)
                    .build();

            // Uses the same 60000 and 30000 client arguments as getOkSendCommunity.
            Call call = MyApplication.getInstance().
                    getOkHttpClient(60000,
                            30000).newCall(request);
            return call;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes the action string through unchanged with the topic and target fields, and signs with
     * email like the other read-style calls.
     */
    public Call getCallToPraiseCommunity(String email, String language, String productId,
                                         String action, String topicId, String targetID,
                                         String targetType) {
        try {
            String apkey = MD5Utils.getMD5(email + productId + "YOUR_API_SALT").toUpperCase();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("email", email)
                    .add("language", language)
                    .add("topicID", topicId)
                    .add("targetID", targetID)
                    .add("targetType", targetType)
                    .add("productID", productId)
                    .add("action", action)
                    .add("apkey", apkey)
                    .build();
            Request request = new Request.Builder()
                    .url("http://www.studyapp.example/app/api/bbs/like")
                    .post(requestBody)
                    .build();

            Call call = MyApplication.getInstance().getOkHttpClient
                    (20000, 30000).newCall(request);
            return call;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

}
