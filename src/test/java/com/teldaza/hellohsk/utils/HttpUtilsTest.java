/*
 * Tests of HttpUtils.getResult, which turns a Call's reply into the given bean class. A repeated
 * guest login for one device gives the same uid, a refused login keeps success false and the
 * server's message, and a failed or null call gives null.
 */
package com.teldaza.hellohsk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.teldaza.hellohsk.pojo.BaseBean;
import com.teldaza.hellohsk.pojo.UserInfoBean;
import com.teldaza.hellohsk.service.NetWorkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs against the server stand-in (stubs/server), which .ci/run starts. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	@Test
	public void readsTheServersReply() {
		NetWorkService service = new NetWorkService();
		UserInfoBean first = HttpUtils.getResult(UserInfoBean.class,
				service.getCallToTouristLogin("device-1", "en", "hsk4", "hellohsk"));
		UserInfoBean again = HttpUtils.getResult(UserInfoBean.class,
				service.getCallToTouristLogin("device-1", "en", "hsk4", "hellohsk"));
		assertTrue(first.isSuccess());
		assertEquals(first.getUser().getUid(), again.getUser().getUid());
	}

	@Test
	public void refusedRequestKeepsTheServersMessage() {
		// The reply is held as BaseBean, so isSuccess and getMessage come from the base type
		// whatever class was asked for.
		BaseBean reply = HttpUtils.getResult(UserInfoBean.class,
				new NetWorkService().getCallToUserLogin("wrong", "nobody@mail.example", "hsk4", "en", "hellohsk"));
		assertFalse(reply.isSuccess());
		assertEquals("Wrong e-mail or password.", reply.getMessage());
	}

	@Test
	public void failedCallGivesNull() {
		OkHttpClient client = new OkHttpClient();
		assertNull(HttpUtils.getResult(BaseBean.class,
				client.newCall(new Request.Builder().url("http://www.lessons.example/app/api/nothing").build())));
		// Callers must check for null before reading isSuccess.
		assertNull(HttpUtils.getResult(BaseBean.class, null));
	}
}
