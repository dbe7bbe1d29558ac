/*
 * Builds form-encoded POST requests for the app's web API, covering help queries and replies,
 * daily tasks, messages, products and orders, payments, account login and registration, version
 * checks, file addresses, lesson attributes and device registration. Every request uses the OkHttp
 * client handed out by the MyApplication singleton, and this class keeps no state of its own
 * between calls. Most methods only wrap the request in a Call, which the caller must execute or
 * enqueue. sendWriteReply and sendNewWriteReply instead execute their request on the calling
 * thread, parse the JSON reply and update the ReplyRecord they were given. Signed requests carry
 * an apkey that is the MD5 of selected field values followed by a fixed salt suffix; most other
 * requests send an empty apkey, and the version check sends none.
 */
package com.teldaza.hellohsk.service;

import android.text.TextUtils;

import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.pojo.MessageList;
import com.teldaza.hellohsk.pojo.PayMent;
import com.teldaza.hellohsk.pojo.PlaceOrderParamBean;
import com.teldaza.hellohsk.pojo.ReplyRecord;
import com.teldaza.hellohsk.pojo.User;
import com.teldaza.hellohsk.utils.MD5Utils;
import com.teldaza.hellohsk.utils.StringUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkService {
	/**
	 * Signs the request with the MD5 of email + productId + salt, upper-cased; only this method
	 * upper-cases the digest, and every other signed method sends getMD5's output unchanged.
	 * Nothing is sent here. If the MD5 algorithm is unavailable the exception is only logged and
	 * null is returned, so callers must check the result before executing it.
	 */
	public Call getCallToHelpQuery(String productId , String topicId , String language , String email, String version){
		String temp  = null ;
		String code = email + productId + "APKEY_SALT";
		Call mcall = null;
		try {
			temp = MD5Utils.getMD5(code).toUpperCase();
			RequestBody formBody = new FormEncodingBuilder()
				    .add("email" , email)
				    .add("language", language)
				    .add("productID", productId)
				    .add("topicID", topicId)
				    .add("version", version)
				    .add("apkey", temp)
				    .build();
	        Request request = new Request.Builder()
	                .url("http://www.lessons.example/app/api/faq/point")
	                .post(formBody)
	                .build();
	        mcall = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return mcall;
	}

	/**
	 * Variant keyed by user id instead of email: the key hashes uid + productId + salt without
	 * upper-casing, and no version field is sent. It returns null when MD5 is unavailable.
	 */
	public Call getCallToNewHelpQuery(String productId , String topicId , String language ,String uid){
		String temp  = null ;
		String code = uid + productId + "APKEY_SALT";
		Call mcall = null;
		try {
			temp = MD5Utils.getMD5(code);
			RequestBody formBody = new FormEncodingBuilder()
					.add("uID" , uid)
					.add("language", language)
					.add("productID", productId)
					.add("topicID", topicId)
					.add("apkey", temp)
					.build();
			Request request = new Request.Builder()
					.url("http://www.lessons.example/app/api/faq/pay")
					.post(formBody)
					.build();
			// Asks getOkHttpClient for the values 2000 and 2000, where most methods here pass
			// 20000 and 30000.
			mcall = MyApplication.getInstance().getOkHttpClient(2000, 2000).newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return mcall;
	}

	/**
	 * Posts a new reply and returns a result map. It returns null on an IOException, a non-2xx
	 * status or an empty body. On success the map holds Success true, Balance and the updated
	 * replyRecord; on failure it holds Success false and the server's Message. call.execute
	 * blocks, so on Android this must run off the main thread.
	 */
	public HashMap<String, Object> sendWriteReply(ReplyRecord replyRecord, String productId, String lang,String email,String version){
		HashMap<String, Object> resultMap = null;
		String temp; 
		// email must not be null, because the StringBuffer constructor throws on a null string.
		StringBuffer sb = new StringBuffer(email);
		sb.append(productId).append("APKEY_SALT");
		temp = sb.toString();
		// If MD5 is unavailable the exception is only logged, and temp stays the unhashed email +
		// productId + salt text, which is then sent as apkey.
		try {
			temp = MD5Utils.getMD5(temp);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// subject and contents both carry getNewContent's text. They are read here, before a
		// successful reply clears it below. A null timestamp is sent as an empty field.
		RequestBody fb = new FormEncodingBuilder()
		    .add("organizationID", replyRecord.getOrgId())
		    .add("courseID", replyRecord.getCourseId())
		    .add("lessonID", replyRecord.getLessonId())
		    .add("topicID", replyRecord.getTopicId())
			.add("subject", replyRecord.getNewContent())
			.add("contents", replyRecord.getNewContent())
			.add("timeStamp", replyRecord.getTimeStamp() != null ? replyRecord.getTimeStamp().toString() : "")
			.add("language", lang)
			.add("productID", productId)
			.add("email", email)
			.add("version", version)
		    .add("apkey", temp)
		    .build();
		
		 Request request = new Request.Builder()
		                .url("http://www.lessons.example/app/api/faq/consummation")
		                .post(fb)
		                .build();
		 Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
		 try {
			// Blocks until the response arrives or the request fails; an IOException makes the
			// whole method return null.
			Response response = call.execute();
			if (response.isSuccessful()){
				// body().string() reads the entire body into memory, and the body can be consumed
				// only once.
				String result = response.body().string();
				if (!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObject;
						// The map is created before parsing, so a JSONException anywhere below
						// returns an empty map rather than null. A missing Success key therefore
						// means the reply could not be read.
						resultMap = new HashMap<String, Object>();
						jsonObject = new JSONObject(result);
						// Success is compared as text, and getString renders a numeric 1 or a
						// boolean true as "1" or "true", so both count as success.
						if ("1".equals(jsonObject.getString("Success")) || "true".equals(jsonObject.getString("Success"))) {
							// The record is marked as coming from the server and its draft text is
							// cleared before Results is read. If Results or Records is missing,
							// the record has already changed while the returned map stays empty.
							replyRecord.setFromServer(true);
							replyRecord.setNewContent(null);
							JSONObject jobj = jsonObject.getJSONObject("Results");
							JSONArray jArray = jobj.getJSONArray("Records");
							if (jArray != null && jArray.length() > 0) {
								// Records is stored on the record as its JSON text; an empty array
								// leaves the previous contents in place.
								replyRecord.setContents(jArray.toString());
								replyRecord.setFromServer(true);
							}
							resultMap.put("Success", true);
							// Only this method reads Balance; sendNewWriteReply puts no Balance in
							// its map.
							resultMap.put("Balance", jobj.getString("Balance"));
							resultMap.put("replyRecord", replyRecord);
							
						} else {
							resultMap.put("Success", false);
							// get keeps Message's JSON type. If Message is absent, get throws,
							// leaving a map that holds only Success false.
							resultMap.put("Message", jsonObject.get("Message"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return resultMap;
	}

	/**
	 * Counterpart of sendWriteReply for another endpoint, identified by the record's uid instead
	 * of an email. The key hashes uid + productId + salt, and a successful map holds Success and
	 * replyRecord but no Balance. The null, empty-map and failure cases match sendWriteReply, and
	 * this method also blocks the calling thread.
	 */
	public HashMap<String, Object> sendNewWriteReply(ReplyRecord replyRecord, String productId, String lang,String version){
		HashMap<String, Object> resultMap = null;
		String uid  = replyRecord.getUid();
		String temp;
		// getUid() must not return null, because the StringBuffer constructor throws on a null
		// string.
		StringBuffer sb = new StringBuffer(uid);
		sb.append(productId).append("APKEY_SALT");
		temp = sb.toString();
		try {
			temp = MD5Utils.getMD5(temp);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		RequestBody fb = new FormEncodingBuilder()
				.add("organizationID", replyRecord.getOrgId())
				.add("courseID", replyRecord.getCourseId())
				.add("lessonID", replyRecord.getLessonId())
				.add("topicID", replyRecord.getTopicId())
				.add("subject", replyRecord.getNewContent())
				.add("contents", replyRecord.getNewContent())
				.add("timeStamp", replyRecord.getTimeStamp() != null ? replyRecord.getTimeStamp().toString() : "")
				.add("language", lang)
				.add("productID", productId)
				.add("uID", uid)
				.add("version", version)
				.add("apkey", temp)
				.build();

		Request request = new Request.Builder()
				.url("http://www.lessons.example/app/api/faq/pay/consummation")
				.post(fb)
				.build();
		Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
		try {
			Response response = call.execute();
			if (response.isSuccessful()){
				String result = response.body().string();
				if (!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObject;
						resultMap = new HashMap<String, Object>();
						jsonObject = new JSONObject(result);
						// Same text comparison as sendWriteReply: a numeric 1 or a boolean true
						// both count as success.
						if ("1".equals(jsonObject.getString("Success")) || "true".equals(jsonObject.getString("Success"))) {
							replyRecord.setFromServer(true);
							replyRecord.setNewContent(null);
							JSONObject jobj = jsonObject.getJSONObject("Results");
							JSONArray jArray = jobj.getJSONArray("Records");
							if (jArray != null && jArray.length() > 0) {
								replyRecord.setContents(jArray.toString());
							}
							resultMap.put("Success", true);
							resultMap.put("replyRecord", replyRecord);

						} else {
							resultMap.put("Success", false);
							resultMap.put("Message", jsonObject.get("Message"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return resultMap;
	}




	/**
	 * Unsigned task-list request; only email, language and productId identify the user.
	 */
	public Call getCallToEveryDayTask(String email , String language , String productId){
    	RequestBody formBody = new FormEncodingBuilder()
    		    .add("email" , email)
    		    .add("language", language)
    		    .add("productID", productId)
    		    .add("apkey", "")
    		    .build();
        Request request = new Request.Builder()
                .url("http://www.lessons.example/app/api/task/list")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}

	/**
	 * Sends one task, identified by taskId, together with the same user fields as
	 * getCallToEveryDayTask.
	 */
	public Call getCallToDoEveryDayTask(String email , String language , String productId , String taskId){
    	RequestBody formBody = new FormEncodingBuilder()
    		    .add("email" , email)
    		    .add("language", language)
    		    .add("productID", productId)
    		    .add("taskID", taskId)
    		    .add("apkey", "")
    		    .build();
        Request request = new Request.Builder()
                .url("http://www.lessons.example/app/api/task/do")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}
	
	/**
	 * mid and pageCount are forwarded unchanged as the mid and length fields, and messagetype goes
	 * out as type.
	 */
	public Call getCallToMessages(String mid , String pageCount , String email , String language , String productId , String messagetype,String version){
	    	RequestBody formBody = new FormEncodingBuilder()
	    	    	.add("apkey", "")
	    		    .add("email" , email)
	    		    .add("language", language)
	    		    .add("productID", productId)
	    		    .add("mid", mid)
	    		    .add("length", pageCount)
	    		    .add("type", messagetype)
	    		    .add("version", version)
	    		    .build();
	        Request request = new Request.Builder()
	                .url("http://www.lessons.example/app/api/message/list")
	                .post(formBody)
	                .build();
	        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
	        return call;
	}
	
	/**
	 * The messages field encodes one message as id|a|b. A viewed value of 2 gives id|-1|1 and any
	 * other value gives id|0|-1, so message 42 with viewed 2 becomes 42|-1|1.
	 * assemblyUpdateMessage uses the same encoding for a whole list.
	 */
	public Call getCallToUpdateMessageStatus(MessageList msgList , String productId , String email , String language , int viewed,String version){
    	RequestBody formBody = new FormEncodingBuilder()
    	    	.add("apkey", "")
    		    .add("email" , email)
    		    .add("language", language)
    		    .add("productID", productId)
    		    .add("version", version)
    		    .add("messages", viewed == 2 ? msgList.getMessageID()+"|-1|1" : msgList.getMessageID()+"|0|-1")
    		    .build();
        Request request = new Request.Builder()
            .url("http://www.lessons.example/app/api/message/update")
            .post(formBody)
            .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}

	/**
	 * Sends every message in a single messages field built by assemblyUpdateMessage; a null or
	 * empty list sends an empty string.
	 */
	public Call getCallToUpdateMessageCount(List<MessageList> msgLists , String productId , String email , String language , String userId,String version){
    	RequestBody formBody = new FormEncodingBuilder()
    	    	.add("apkey", "")
    		    .add("email" , email)
    		    .add("language", language)
    		    .add("productID", productId)
    		    .add("userID", userId)
    		    .add("version", version)
    		    .add("messages", assemblyUpdateMessage(msgLists))
    		    .build();
        Request request = new Request.Builder()
                .url("http://www.lessons.example/app/api/message/count")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}
	
	/**
	 * Joins the messages with commas, encoding each as id|-1|1 when getViewed() is 2 and as
	 * id|0|-1 otherwise. For message 5 with viewed 2 and message 6 with viewed 1, the buffer
	 * reaches 5|-1|1,6|0|-1, plus a trailing comma, and the result is 5|-1|1,6|0|-1.
	 */
	private String assemblyUpdateMessage(List<MessageList> msgLists){
		String result = "";
		if (msgLists != null && msgLists.size() > 0){
			StringBuffer strBuffer =  new StringBuffer();
			for (MessageList messageList : msgLists){
				strBuffer.append(messageList.getMessageID()).append("|");
				if (messageList.getViewed() == 2){
					strBuffer.append("-1").append("|").append("1");
				}else{
					strBuffer.append("0").append("|").append("-1");
				}
				strBuffer.append(",");
			}
			// The size check guarantees that at least one comma was appended, so deleting the last
			// character removes exactly the trailing separator.
			strBuffer.deleteCharAt(strBuffer.length()-1);
			result = strBuffer.toString();
		}
		return result;
	}

	/**
	 * Unsigned product-list request for the given language and product.
	 */
	public Call getCallToAppCommend(String language , String productID){
    	RequestBody formBody = new FormEncodingBuilder()
    	    	.add("apkey", "")
    		    .add("language", language)
    		    .add("productID", productID)
    		    .build();
        Request request = new Request.Builder()
                .url("http://www.lessons.example/app/api/product/list")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}

	/**
	 * Lists the orders of user uid; unsigned.
	 */
	public Call getCallToMyOrder(String uid , String language , String productID){
    	RequestBody formBody = new FormEncodingBuilder()
    	    	.add("apkey", "")
    		    .add("uID", uid)
    		    .add("language", language)
    		    .add("productID", productID)
    		    .build();
        Request request = new Request.Builder()
                .url("http://www.lessons.example/app/api/pay/order/list")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}

	/**
	 * productID and product are separate fields, and both are forwarded as given; unsigned.
	 */
	public Call getCallToGoods(String language , String productID , String email ,String product){
    	RequestBody formBody = new FormEncodingBuilder()
    	    	.add("apkey", "")
    		    .add("language", language)
    		    .add("productID", productID)
    		    .add("email", email)
    		    .add("product", product)
    		    .build();
        Request request = new Request.Builder()
                .url("http://www.lessons.example/app/api/pay/product")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}

	/**
	 * Sends email and password over HTTPS with an empty apkey.
	 */
	public Call getCallToUserLogin(String pwd, String email, String productId,String language,String productCode){
    	RequestBody formBody = new FormEncodingBuilder()
    		    .add("apkey", "")
    		    .add("language", language)
    		    .add("email", email)
    		    .add("password", pwd)
    		    .add("productID", productId)
    		    .build();
        Request request = new Request.Builder()
                .url("https://api.lessons.example/hellohsk/user/login")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}

	/**
	 * Password recovery, signed with the MD5 of email + productID + salt. It uses the 2000, 2000
	 * client values and returns null when MD5 is unavailable.
	 */
	public Call getCallToForgetPwd(String email , String language , String productID){
		Call call = null ;
		try {
				String temp = new StringBuffer().append(email).append(productID).append("APKEY_SALT").toString();
				String apkey = MD5Utils.getMD5(temp);
		    	RequestBody formBody = new FormEncodingBuilder()
		    		    .add("apkey", apkey)
		    		    .add("language", language)
		    		    .add("email", email)
		    		    .add("productID", productID)
		    		    .build();
	        Request request = new Request.Builder()
	                .url("http://api.lessons.example/hellohsk/user/passwordBack")
	                .post(formBody)
	                .build();
	        call = MyApplication.getInstance().getOkHttpClient(2000, 2000).newCall(request);
	        return call;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return call;
	}
	
	/**
	 * Sends productId in the comefrom field rather than productID, together with mckey; unsigned.
	 */
	public Call getCallToUserReg(String pwd ,String email,String mckey , String productId,String language){
    	RequestBody formBody = new FormEncodingBuilder()
    		    .add("apkey", "")
    		    .add("language", language)
    		    .add("email", email)
    		    .add("password", pwd)
    		    .add("comefrom",productId)
    		    .add("mckey", mckey)
    		    .build();
        Request request = new Request.Builder()
                .url("https://api.lessons.example/hellohsk/user/register")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}
	public Call getCallToUserGuestReg(String pwd ,String email,String nemail , String mckey , String productId,String language,String productCode){
		Call call = null;
		try {
			// The key hashes productId, mckey, nemail, email and pwd in exactly that order, then
			// the salt; changing the order changes the key. The method returns null if MD5 is
			// unavailable.
			String temp = new StringBuffer().append(productId).append(mckey).append(nemail).append(email).append(pwd).append("APKEY_SALT").toString();
			String apkey = MD5Utils.getMD5(temp);
	    	RequestBody formBody = new FormEncodingBuilder()
	    		    .add("apkey", apkey)
	    		    .add("language", language)
	    		    .add("email", email)
	    		    .add("password", pwd)
	    		    .add("productID", productId)
	    		    .add("mckey", mckey)
	    		    .add("nemail", nemail)
	    		    .add("productCode", productCode)
	    		    .build();
	        Request request = new Request.Builder()
	                .url("https://api.lessons.example/hellohsk/user/anonymity/register")
	                .post(formBody)
	                .build();
	        call = MyApplication.getInstance().getOkHttpClient(20000, 20000).newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        return call;
	}
	/**
	 * Passes the User's fields through unchanged, except that a null email or image is replaced by
	 * an empty string; unsigned.
	 */
	public Call getCallToThirdLogin(User user, String productCode){
    	RequestBody formBody = new FormEncodingBuilder()
    		    .add("apkey", "")
    		    .add("userID", user.getUserId())
    		    .add("email", user.getEmail() == null ? "" : user.getEmail())
    		    .add("name", user.getName())
    		    .add("token", user.getToken())
    		    .add("image", user.getImage() == null ? "" : user.getImage())
    		    .add("language", user.getLanguage())
    		    .add("identifier", user.getIdentifier())
    		    .add("productID", user.getProductID())
    		    .add("productCode", productCode)
    		    .build();
        Request request = new Request.Builder()
                .url("https://api.lessons.example/hellohsk/user/thirdLogin")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}
	public Call getCallToThirdGuestReg(User user, String productCode){
		Call call = null;
		try {
			// An email that StringUtil.isEmpty reports empty is replaced by an empty string both
			// in the hashed text and in the email field, so the key and the form agree.
			String temp = new StringBuffer().append(user.getProductID()).append(StringUtil.isEmpty(user.getEmail()) ? "" : user.getEmail()).append("APKEY_SALT").toString();
			String apkey = MD5Utils.getMD5(temp);
			RequestBody formBody = new FormEncodingBuilder()
				    .add("apkey", apkey)
				    .add("language", user.getLanguage())
				    .add("email", (StringUtil.isEmpty(user.getEmail()) ? "" : user.getEmail()))
				    .add("productID", user.getProductID())
				    .add("identifier", user.getIdentifier())
				    .add("name", user.getName())
				    .add("userID", user.getUserId())
				    .add("productCode", productCode)
				    .build();
	        Request request = new Request.Builder()
	                .url("http://api.lessons.example/hellohsk/user/anonymity/thirdRegister")
	                .post(formBody)
	                .build();
	        call = MyApplication.getInstance().getOkHttpClient(20000, 20000).newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        return call;
	}
	/**
	 * Creates an anonymous account from mckey. The key hashes productID + mckey + salt, and the
	 * method returns null if MD5 is unavailable.
	 */
	public Call getCallToTouristLogin( String mckey , String language , String productID, String productCode){
		Call call = null;
		try {
			String temp = new StringBuffer().append(productID).append(mckey).append("APKEY_SALT").toString();
			String apkey = MD5Utils.getMD5(temp);
		    RequestBody formBody = new FormEncodingBuilder()
		    	    .add("apkey", apkey)
		    	    .add("language", language)
		    	    .add("mckey", mckey)
		    	    .add("productID", productID)
		    	    .add("productCode", productCode)
		    	    .build();
	        Request request = new Request.Builder()
	        		.url("http://api.lessons.example/hellohsk/user/anonymity/create")
	        		.post(formBody)
	        		.build();
	        call = MyApplication.getInstance().getOkHttpClient(20000, 20000).newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        return call;
	}
	
	/**
	 * Fetches profile data for uid; unsigned, using the 2000, 2000 client values.
	 */
	public Call getCallToPersonMsg(String uid , String productId , String language,String productCode){
		RequestBody formBody = new FormEncodingBuilder()
	    .add("apkey", "")
	    .add("language", language)
	    .add("uID", uid)
	    .add("productID", productId)
	    .add("productCode", productCode)
	    .build();
		
		Request request = new Request.Builder()
              .url("http://api.lessons.example/hellohsk/user/info")
              .post(formBody)
              .build();
		Call call = MyApplication.getInstance().getOkHttpClient(2000 ,2000).newCall(request);
		return call;
	}

	
	/**
	 * Reports a payment result. The key hashes email, productId, orderID, currency and price, then
	 * the salt. price goes into the form through String.valueOf, which yields the same text
	 * StringBuffer.append put into the key. The method returns null if MD5 is unavailable.
	 */
	public Call getCallTopaymentResult(PayMent payment ,String email ,String productId,String language){
		Call call = null;
		try {
			String temp = new StringBuffer().append(email).append(productId).append(payment.getOrderID()).append(payment.getCurrency()).append(payment.getPrice()).append("APKEY_SALT").toString();
			String apkey = MD5Utils.getMD5(temp);
			FormEncodingBuilder builder = new FormEncodingBuilder();
		    builder.add("apkey", apkey)
				    .add("language", language)
				    .add("email", email)
				    .add("productID", productId)
				    .add("orderID", payment.getOrderID())
				    .add("payOrder", payment.getTypeOrderID())
				    .add("type", payment.getOrderType())
				    .add("currency", payment.getCurrency())
				    .add("price", String.valueOf(payment.getPrice()))
				    .add("product", payment.getProduct())
				    .add("hsc", String.valueOf(payment.getHsc()))
				    .add("uID", String.valueOf(payment.getUserID()));
		    // productCode is added only when non-empty and is not part of the key.
		    if (!StringUtil.isEmpty(payment.getProductCode())){
		    	builder.add("productCode", payment.getProductCode());
		    }
		    RequestBody formBody = builder.build();
	        Request request = new Request.Builder()
	                .url("http://www.lessons.example/app/api/pay/order/update")
	                .post(formBody)
	                .build();
	        call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        return call;
	}
	/**
	 * Sends productId in the name field and is the only request here with no apkey field at all.
	 */
	public Call autoCheckUpdate(String language,String version,String productId){
    	RequestBody formBody = new FormEncodingBuilder()
    		    .add("version", version)
    		    .add("language", language)
				.add("name" , productId)
    		    .build();
        Request request = new Request.Builder()
                .url("http://www.lessons.example/app/api/version/check")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(2000 , 2000).newCall(request);
        return call;
	}
	
	/**
	 * Sends the given url as a single form field with an empty apkey; the caller reads the answer
	 * from the response.
	 */
	public Call getOkDownLoadUrlByCpid(String url){
    	RequestBody formBody = new FormEncodingBuilder()
    		    .add("apkey", "")
    		    .add("url", url)
    		    .build();
        Request request = new Request.Builder()
                .url("http://www.lessons.example/app/api/file/address")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}

	/**
	 * organizationID and type are forwarded unchanged alongside the user and product fields;
	 * unsigned.
	 */
	public Call getCallToLessonAttribute(String uID , String language , String productID , String organizationID , String type){
    	RequestBody formBody = new FormEncodingBuilder()
    	    	.add("apkey", "")
    		    .add("uID", uID)
    		    .add("language", language)
    		    .add("productID", productID)
    		    .add("organizationID", organizationID)
    		    .add("type", type)
    		    .build();
        Request request = new Request.Builder()
                .url("http://api.lessons.example/life/lesson/attribute")
                .post(formBody)
                .build();
        Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
        return call;
	}
   
    /**
     * Sends device_uuid, device_name and device_token together with uid, mail and code in
     * snake_case and lower-case field names; unsigned.
     */
    public Call getCallToSetLabel(String language,String device_uuid,String device_name,String device_token,String mail,String uid,String code){
    	RequestBody formBody = new FormEncodingBuilder()
    	.add("apkey", "")
	    .add("language", language)
	    .add("code", code)
	    .add("device_uuid", device_uuid)
        .add("device_name", device_name)
        .add("device_token", device_token)
        .add("uid", uid)
        .add("mail", mail)
	    .build();
    Request request = new Request.Builder()
            .url("http://api.lessons.example/hpns/device/register")
            .post(formBody)
            .build();
    Call call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
    return call;
    }

	/**
	 * Creates an order signed with email + productId + cardId + salt. hsc is sent as given, while
	 * type and productCode are added only when non-empty. The method returns null if MD5 is
	 * unavailable.
	 */
	public Call getCallForCreateOrder(String email,String productId,String language,String cardId,String hsc,String type,String productCode){
		Call call = null;
		try {
			String temp = new StringBuffer().append(email).append(productId).append(cardId).append("APKEY_SALT").toString();
			String apkey = MD5Utils.getMD5(temp);
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("apkey", apkey)
		    .add("language", language)
		    .add("email", email)
		    .add("productID", productId)
		    .add("cardID", cardId)
		    .add("hsc", hsc);
			if (!StringUtil.isEmpty(type)){
				builder.add("type", type);
			}if (!StringUtil.isEmpty(productCode)){
				builder.add("productCode", productCode);
			}
		    RequestBody formBody = builder.build();
	        Request request = new Request.Builder()
	                .url("http://www.lessons.example/app/api/pay/order/create")
	                .post(formBody)
	                .build();
	        call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        return call;
	}
	
	/**
	 * Bean form of order creation, using the same endpoint and the same key fields as the overload
	 * above. It also sends uID, and hsc comes from getExchangeHSC turned into text by string
	 * concatenation.
	 */
	public Call getCallForCreateOrder(PlaceOrderParamBean param){
		Call call = null;
		try {
			String temp = new StringBuffer().append(param.getEmail()).append(param.getProductId())
					.append(param.getCardId()).append("APKEY_SALT").toString();
			String apkey = MD5Utils.getMD5(temp);
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("apkey", apkey)
		    .add("language", param.getLanguage())
		    .add("email", param.getEmail())
		    .add("productID", param.getProductId())
		    .add("cardID", param.getCardId())
		    .add("hsc", param.getExchangeHSC()+"")
			.add("uID", param.getUserID());
		
			if (!StringUtil.isEmpty(param.getType())){
				builder.add("type", param.getType());
			}
			if (!StringUtil.isEmpty(param.getProductCode())){
				builder.add("productCode", param.getProductCode());
			}
		    RequestBody formBody = builder.build();
	        Request request = new Request.Builder()
	                .url("http://www.lessons.example/app/api/pay/order/create")
	                .post(formBody)
	                .build();
	        call = MyApplication.getInstance().getOkHttpClient(20000, 30000).newCall(request);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        return call;
	}
    
}
