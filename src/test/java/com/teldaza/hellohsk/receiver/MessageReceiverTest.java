/*
 * Robolectric tests for a tap on a push notification. clickNotification sends the feedback
 * broadcast to the app's own package, and showing first makes ActivityManager report the app's
 * process as foreground or background. Whether a start page is launched depends on that
 * importance. The last test opens MyWebViewActivity directly and checks the URL it loads and the
 * screen that follows close.
 */
package com.teldaza.hellohsk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.activity.frame.MyWebViewActivity;
import com.teldaza.hellohsk.activity.frame.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {
	private static void clickNotification() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("actionType", 0L)
				.putExtra("activityName", "defaultActivity"));
		Screens.settle();
	}

	private static void showing(boolean foreground) {
		// The shadowed process list holds only this entry, named after the package, so no other
		// process can decide the answer.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = RuntimeEnvironment.getApplication().getPackageName();
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	@Test
	public void aClickWhileTheAppIsNotShowingOpensIt() {
		Screens.signInAsGuest();
		showing(false);
		clickNotification();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartPageActivity.class.getName(), started.getComponent().getClassName());
		// Masking checks that FLAG_ACTIVITY_NEW_TASK is set whatever other flags come with it;
		// Android needs it to start an activity from a context that is not an activity.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void aClickWhileTheAppShowsLeavesIt() {
		MainTabActivity main = Screens.signInAsGuest();
		showing(true);
		clickNotification();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(false, main.isFinishing());
	}

	@Test
	public void theAdPageShowsTheStandInsPageAndGoesOnToTheApp() {
		MyWebViewActivity ad = Robolectric.buildActivity(MyWebViewActivity.class).setup().get();
		String url = shadowOf((android.webkit.WebView) ad.findViewById(com.teldaza.hellohsk.R.id.wv)).getLastLoadedUrl();
		assertEquals("http://api.vendor.example/common/start/page?language=en&productID=hsk4&browser=1", url);
		ad.close(null);
		Screens.next(StartPageActivity.class);
	}
}
