/*
 * Reacts to push-notification callbacks, and only notification clicks do anything. A click of
 * action type 0 opens the start page in a new task, but only when the app has no usable screen in
 * front. That covers the app not showing, the application's activity list being null or empty, or
 * the start page being the last activity. The other callbacks are empty overrides.
 */
package com.teldaza.hellohsk.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.activity.frame.StartPageActivity;
import com.teldaza.hellohsk.utils.Utils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.LinkedList;

public class MessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		
		// Both arguments are used below, so a missing one ends handling with no action.
		if (context == null || message == null) {
			return;
		}
		
		// action type 0: the notification was clicked
		if (message.getActionType() == 0L) {
			
				LinkedList<Activity> acts = MyApplication.getInstance().getAllAtys();
				// If a normal screen is already the last activity and the app is showing, the
				// click is ignored so that screen is not replaced.
				if (!Utils.isApplicationShowing(context.getPackageName(), context) || acts == null || acts.size() == 0 || acts.getLast() instanceof StartPageActivity) {

					// Only clicks whose target name is exactly "defaultActivity" open the start
					// page, and any other name does nothing.
					if (message.getActivityName().equals("defaultActivity")) {
						Intent it = new Intent(context, StartPageActivity.class);
						// A receiver's context is not an Activity, and Android requires NEW_TASK
						// to start an activity from such a context.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}
				}
		}
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode,
			String tagName) {

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {

	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {

	}

}
