/*
 * Shows a long toast with a fixed text whenever a broadcast reaches this receiver, whatever the
 * intent holds.
 */
package com.teldaza.hellohsk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class UpgradeBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "aha", Toast.LENGTH_LONG).show();
	}
}
