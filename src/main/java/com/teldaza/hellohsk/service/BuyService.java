/*
 * Builds unexecuted OkHttp form POST calls for the purchase endpoints: package combos, the VIP
 * list and buying a VIP item. The caller decides whether to run or queue each call. All three use
 * the application's shared client factory with arguments 20000 and 30000. Only the VIP purchase is
 * signed. Its apkey is the uppercased MD5Utils.getMD5 of uID, productID and a fixed suffix, and it
 * returns null if the MD5 algorithm is unavailable.
 */
package com.teldaza.hellohsk.service;

import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.utils.MD5Utils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.security.NoSuchAlgorithmException;

public class BuyService {

	/**
	 * Sends productCode along with the common identity fields.
	 */
	public Call getCallToCombos(String language, String productID, String uID,
			String version, String productCode) {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("apkey", "")
				.add("language", language)
				.add("productID", productID)
				.add("uID", uID)
				.add("version", version)
				.add("productCode", productCode)
				.build();
		Request request = new Request.Builder().url("http://www.studyapp.example/app/api/pay/combos")
				.post(requestBody).build();
		Call call = MyApplication
				.getInstance()
				.getOkHttpClient(20000,
						30000).newCall(request);
		return call;
	}
	
	/**
	 * Same shape as the combos call, but carries type and targets the VIP list endpoint.
	 */
	public Call getCallToBuyVip(String language, String productID, String uID,
			String version, String type) {
		RequestBody requestBody = new FormEncodingBuilder()
				.add("apkey", "")
				.add("language", language)
				.add("productID", productID)
				.add("uID", uID)
				.add("version", version)
				.add("type", type)
				.build();
		Request request = new Request.Builder().url("http://www.studyapp.example/app/api/vip/list")
				.post(requestBody).build();
		Call call = MyApplication
				.getInstance()
				.getOkHttpClient(20000,
						30000).newCall(request);
		return call;
	}

	/**
	 * The chosen VIP item goes out as itemID. A null return means no MD5 was available, so callers
	 * must check before use.
	 */
	public Call getOkVipBuy(String uid, String language, String productId,
			String vid) {
		try {
			// The concatenation order (uid, then productId, then the suffix) defines the key, so
			// reordering changes every signature.
			String apkey = MD5Utils.getMD5(uid + productId + "YOUR_API_SALT")
					.toUpperCase();
			RequestBody requestBody = new FormEncodingBuilder()
					.add("apkey", apkey)
					.add("uID", uid)
					.add("language", language)
					.add("productID", productId)
					.add("itemID", vid)
					.build();
			Request request = new Request.Builder()
					.url("http://www.studyapp.example/app/api/vip/buy").post(requestBody)
					.build();
			Call call = MyApplication
					.getInstance()
					.getOkHttpClient(20000,
							30000).newCall(request);
			return call;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
