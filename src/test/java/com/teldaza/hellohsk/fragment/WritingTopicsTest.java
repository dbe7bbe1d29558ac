/*
 * Robolectric tests that drive the practice tab of a writing lesson's detail screen. They type
 * into a topic page, press save or commit, answer dialogs and the help popup, then check drafts,
 * the purchase screens, records read through ReplyRecorDBHelper, toasts and started activities.
 * The helpers build on one another: practice picks the tab, page moves the pager and returns that
 * topic's view, and confirm presses the positive button of the newest dialog. commitATitledText
 * joins them with serverGrantsACredit. Every test calls practice before page.
 */
package com.teldaza.hellohsk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.LessonsActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.activity.membership.BuyCombosActivity;
import com.teldaza.hellohsk.activity.membership.BuyCompositionActivity;
import com.teldaza.hellohsk.activity.membership.PaymentFailedActivity;
import com.teldaza.hellohsk.db.ReplyRecorDBHelper;
import com.teldaza.hellohsk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Writing topics, paid corrections and asking a teacher, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WritingTopicsTest {
	private static PracticeFragment practice(LessonDetailActivity detail) {
		// Casts whatever fragment tab "3" gives, so a different fragment there fails with
		// ClassCastException; most callers ignore the result, and only the help tests keep it.
		return (PracticeFragment) Screens.lessonTab(detail, "3");
	}

	private static View page(LessonDetailActivity detail, int index) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		pager.setCurrentItem(index);
		Screens.settle();
		// Once the pager sits on index, asking its adapter for that item reaches the page's
		// fragment; getView gives null if that fragment has not made its view yet.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
	}

	private static LessonDetailActivity open(LessonsActivity lessons) {
		// Always the first lesson of the shown list, so calling open twice on one LessonsActivity
		// reopens the same lesson.
		Screens.tapLesson(lessons, 0);
		LessonDetailActivity detail = Screens.next(LessonDetailActivity.class);
		Screens.settle();
		return detail;
	}

	private static void confirm() {
		// Waiting for a showing dialog keeps the click from landing on null or on an older dialog
		// that is already dismissed.
		Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
	}

	/** Test-only: the server holds a correction credit for the user and takes the text with it. */
	private static void serverGrantsACredit() {
		// The interceptor changes only calls made through the client object this returns, and
		// commitATitledText adds it after openLesson, so replies fetched while opening are left as
		// they were.
		MyApplication.getInstance().getOkHttpClient(20000, 30000).interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws java.io.IOException {
				Response response = chain.proceed(chain.request());
				String url = chain.request().urlString();
				String body;
				// "/faq/pay/consummation" does not end with "/faq/pay", so the two branches never
				// overlap; a URL carrying a query string matches neither.
				if (url.endsWith("/faq/pay")) {
					// string() consumes the body, which is why a new body is built below; a reply
					// written as "Remain": 0, with a space, keeps its zero.
					body = response.body().string().replace("\"Remain\":0", "\"Remain\":1");
				} else if (url.endsWith("/faq/pay/consummation")) {
					body = "{\"Success\":true,\"Message\":\"\",\"Results\":{\"Records\":[{\"contents\":\"sent\","
							+ "\"creatorId\":\"me\",\"creatorName\":\"me\",\"timeStamp\":\"1\",\"subject\":\"sent\"}]}}";
				} else {
					return response;
				}
				return response.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
			}
		});
	}

	/** With a credit on the server, commits a titled text on the writing lesson's third topic; the confirmation shows. */
	private static LessonDetailActivity commitATitledText() {
		LessonDetailActivity detail = Screens.openLesson(2, 0);
		serverGrantsACredit();
		practice(detail);
		View sxt = page(detail, 2);
		((EditText) sxt.findViewById(R.id.write_title)).setText("小王的一天");
		((EditText) sxt.findViewById(R.id.write_content)).setText("小王每天去学校。");
		sxt.findViewById(R.id.write_commit).performClick();
		// The dialog is left open: one caller confirms it at once, the other first holds AsyncTask
		// work.
		Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return detail;
	}

	@Test
	public void aDraftIsKeptForItsTopicAndComesBack() {
		LessonsActivity lessons = Screens.openCourse(Screens.signInAsGuest(), 2);
		LessonDetailActivity detail = open(lessons);
		practice(detail);
		// Saved on topic 0, while topic 1 must still be empty: drafts are kept per topic, not per
		// lesson.
		View ktyczj = page(detail, 0);
		((EditText) ktyczj.findViewById(R.id.write_content)).setText("他在打篮球。");
		ktyczj.findViewById(R.id.write_save).performClick();
		Screens.settle();
		View xdw = page(detail, 1);
		assertEquals("", ((EditText) xdw.findViewById(R.id.write_content)).getText().toString());
		Screens.leave(detail);

		LessonDetailActivity again = open(lessons);
		practice(again);
		assertEquals("他在打篮球。", ((EditText) page(again, 0).findViewById(R.id.write_content)).getText().toString());
	}

	@Test
	public void withoutCreditsTheCorrectionIsBoughtFirstAndNothingIsSent() {
		// No serverGrantsACredit here, so the pay reply keeps its zero and confirming the commit
		// opens the shop instead of sending.
		LessonDetailActivity detail = Screens.openLesson(2, 0);
		practice(detail);
		View xdw = page(detail, 1);
		((EditText) xdw.findViewById(R.id.write_content)).setText("周末我和朋友去公园。");
		xdw.findViewById(R.id.write_commit).performClick();
		confirm();
		BuyCompositionActivity shop = Screens.next(BuyCompositionActivity.class);
		ListView goods = (ListView) shop.findViewById(R.id.goods_lv);
		Screens.await(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
		goods.setItemChecked(0, true);
		Screens.click(shop, R.id.bt_pay);
		// Picks the first entry of the dialog that bt_pay raised; the payment fails here, so the
		// flow ends on the failure screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.next(PaymentFailedActivity.class);

		// A second commit goes straight back to the shop, and no record is stored for the topic,
		// so nothing was sent.
		xdw.findViewById(R.id.write_commit).performClick();
		confirm();
		Screens.next(BuyCompositionActivity.class);
		assertEquals(null, new ReplyRecorDBHelper(detail).querySingleRecord(Utils.getUid(detail), "3112"));
	}

	@Test
	public void leavingWhileTheTextIsSentStopsNothing() {
		LessonDetailActivity detail = commitATitledText();
		// Queued AsyncTask work waits in this executor until runAll, so the send confirmed below
		// finishes only after the activity has been left; the test passes as long as nothing
		// throws.
		org.robolectric.android.util.concurrent.PausedExecutorService held = new org.robolectric.android.util.concurrent.PausedExecutorService();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		Screens.leave(detail);
		held.runAll();
		Screens.settle();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
	}

	@Test
	public void withACreditTheTextIsSentKeptAndItsThreadOpens() {
		LessonDetailActivity detail = commitATitledText();
		confirm();
		Screens.await(() -> new ReplyRecorDBHelper(detail).querySingleRecord(Utils.getUid(detail), "3113") != null);
		assertEquals(detail.getString(R.string.buy_success), Screens.lastToast());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void askingATeacherIsFreeForWritingAndShowsInTheThread() {
		// A newly made account asks here, and unlike the test below, no dialog is confirmed before
		// the thread shows one entry.
		LessonDetailActivity detail = open(Screens.openCourse(Screens.signIn(Screens.newAccount("pw"), "pw"), 2));
		PracticeFragment practice = practice(detail);
		page(detail, 2);
		practice.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
		Screens.settle();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.question)).setText("Is my title good?");
		popup.findViewById(R.id.send).performClick();
		ListView thread = (ListView) popup.findViewById(R.id.faq_list);
		Screens.await(() -> thread.getAdapter().getCount() == 1);
	}

	@Test
	public void askingAboutOtherTopicsNeedsHelpTimeElseOffersAPlan() {
		// Lesson 0 of course 0, not the writing course: sending the question raises a dialog, and
		// confirming it starts BuyCombosActivity.
		LessonDetailActivity detail = Screens.openLesson(0, 0);
		PracticeFragment practice = practice(detail);
		practice.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
		Screens.settle();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.question)).setText("Why?");
		popup.findViewById(R.id.send).performClick();
		confirm();
		assertEquals(BuyCombosActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}
