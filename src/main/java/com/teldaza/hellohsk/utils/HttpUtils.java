package com.teldaza.hellohsk.utils;

import android.os.Build;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.pojo.BaseBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.logger.Logger;

public class HttpUtils {
	/** Runs the call and reads its JSON reply as the given type; null when the call fails or the reply can't be read. */
	public static <T> T getResult(Class<T> type, Call call) {
		if (call == null) {
			return null;
		}
		try {
			Response response = call.execute();
			if (!response.isSuccessful()) {
				return null;
			}
			return GsonUtils.getInstance().fromJson(response.body().string(), type);
		} catch (Exception e) {
			Logger.e(e, "request failed");
			return null;
		}
	}

	/** Registers this device for push messages of the account, in the background. */
	public static void registerPush(final String account) {
		final MyApplication app = MyApplication.getInstance();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String device = Utils.getUniqueCode(app);
				String uid = Utils.getUid(app);
				getResult(BaseBean.class, new NetWorkService().getCallToSetLabel(app.getLanguage(), device, Build.MODEL,
						device, account == null ? "" : account, uid, app.getString(R.string.product_code)));
			}
		});
	}
}
