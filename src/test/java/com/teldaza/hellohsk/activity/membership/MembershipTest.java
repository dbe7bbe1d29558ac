/*
 * Covers the plan shop, paying part of a price with coins, orders that stay unpaid, the
 * problem-order and my-order lists, and the pages that the shop links to. Accounts get coins by
 * doing a daily task through NetWorkService before signing in. In these tests a payment ends on
 * the payment-failed screen with the order kept in the local payment table. Kept orders are asked
 * about again when the lessons screen opens. Only serverSettlesOrders, which adds an interceptor
 * to the OkHttp client that MyApplication returns, makes an order paid and the lessons unlocked.
 */
package com.teldaza.hellohsk.activity.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.LessonsActivity;
import com.teldaza.hellohsk.activity.ShowUrlActivity;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.db.PaymentDBHelper;
import com.teldaza.hellohsk.pojo.OrderDataBean;
import com.teldaza.hellohsk.pojo.PayMent;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Plans, orders and payments on the server stand-in, which never settles an order. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
	/** Signs in with an account that has earned HSC from a daily task. */
	private static MainTabActivity signInWithCoins() {
		String email = Screens.newAccount("pw");
		// Task "1" is done for the new email before sign-in, so the coins are in place when the
		// user info loads; the returned balance is not checked.
		HttpUtils.getResult(com.teldaza.hellohsk.pojo.GetBalanceBean.class,
				new NetWorkService().getCallToDoEveryDayTask(email, "en", "hsk4", "1"));
		return Screens.signIn(email, "pw");
	}

	/**
	 * Opens the shop from the main tab's right top-bar button and waits for two plans and at least
	 * one laid-out row, because the tests read rows by child index.
	 */
	private static BuyCombosActivity shop(MainTabActivity main) {
		Screens.tab(main, "main").getView().findViewById(R.id.topbar_right_btn).performClick();
		BuyCombosActivity shop = Screens.next(BuyCombosActivity.class);
		ListView plans = (ListView) shop.findViewById(R.id.vip_list_container);
		Screens.await(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 2 && plans.getChildCount() > 0);
		return shop;
	}

	/** The page that a screen's web view loads, as the server gives it. */
	static String served(android.app.Activity screen) throws java.io.IOException {
		// Fetches the last URL the web view loaded with a new OkHttp client, synchronously. The
		// URL is the assertion message, so a status other than 200 names the page.
		String url = shadowOf((android.webkit.WebView) screen.findViewById(R.id.wv_message)).getLastLoadedUrl();
		Response page = new com.squareup.okhttp.OkHttpClient().newCall(new com.squareup.okhttp.Request.Builder().url(url)
				.build()).execute();
		assertEquals(url, 200, page.code());
		return page.body().string();
	}

	/**
	 * The channel is the item's index in the payment dialog that the pay button opens.
	 */
	private static void payWithChannel(BuyCombosActivity shop, int channel) {
		Screens.click(shop, R.id.bt_pay);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(channel);
	}

	/** Test-only: the server answers that the order is paid, and its user info grants the lessons from then on. */
	private static void serverSettlesOrders() {
		// Adds an interceptor that changes two answers and lets all other requests pass. User info
		// has "Lock":0 replaced with "Lock":1. An order update is answered with a success whose
		// permissions carry Lock 1.
		MyApplication.getInstance().getOkHttpClient(20000, 30000).interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws java.io.IOException {
				Response response = chain.proceed(chain.request());
				if (chain.request().urlString().endsWith("/hellohsk/user/info")) {
					// string() uses up the response body, so a new body built from the edited text
					// must take its place in the response.
					String info = response.body().string().replace("\"Lock\":0", "\"Lock\":1");
					return response.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), info)).build();
				}
				if (!chain.request().urlString().endsWith("/pay/order/update")) {
					return response;
				}
				String paid = "{\"Success\":true,\"Message\":\"\",\"Result\":{\"Balance\":0,\"Role\":\"\",\"EndTime\":\"0\","
						+ "\"Permission\":{\"Lock\":1,\"TimeLimitForHelp\":0,\"Skype\":0,\"MockTest\":0}}}";
				return response.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), paid)).build();
			}
		});
	}

	@Test
	public void theShopListsPlansAndOffsetsThePriceWithCoinsWithinTheMinimum() throws Exception {
		BuyCombosActivity shop = shop(signInWithCoins());
		ListView plans = (ListView) shop.findViewById(R.id.vip_list_container);
		assertEquals("Lesson pass", ((TextView) plans.getChildAt(0).findViewById(R.id.tv_card_title)).getText());
		assertEquals("$9.99", ((TextView) plans.getChildAt(0).findViewById(R.id.tv_price)).getText());
		CheckBox exchange = (CheckBox) shop.findViewById(R.id.cb_exchange);
		// Ten coins offset $0.14, so ticking the box lowers $9.99 to $9.85, and unticking brings
		// it back to $9.99.
		assertEquals("Use 10 HSC to pay $0.14", exchange.getText().toString());
		Screens.click(shop, R.id.cb_exchange);
		assertTrue(((TextView) shop.findViewById(R.id.tv_actual_price)).getText().toString().endsWith("$9.85"));
		Screens.click(shop, R.id.cb_exchange);
		assertTrue(((TextView) shop.findViewById(R.id.tv_actual_price)).getText().toString().endsWith("$9.99"));
		// Choosing the second plan keeps the same ten-coin offset text.
		plans.performItemClick(null, 1, 1);
		assertEquals("Use 10 HSC to pay $0.14", exchange.getText().toString());
		// The privilege link opens a URL screen, and the page it loads must mention all lessons.
		Screens.click(shop, R.id.vip_privilege);
		assertTrue(served(Screens.next(ShowUrlActivity.class)).contains("All lessons"));
	}

	@Test
	public void cancellingTheLoadingOffersAReload() {
		MainTabActivity main = signInWithCoins();
		// AsyncTasks are queued on a paused executor, so the loading dialog is still up when it is
		// cancelled. Running the queued tasks afterwards lets the screen show its reload area.
		org.robolectric.android.util.concurrent.PausedExecutorService held = new org.robolectric.android.util.concurrent.PausedExecutorService();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held);
		Screens.tab(main, "main").getView().findViewById(R.id.topbar_right_btn).performClick();
		BuyCombosActivity shop = Screens.next(BuyCombosActivity.class);
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		shadowOf(loading).getOnCancelListener().onCancel(loading);
		held.runAll();
		Screens.await(() -> shop.findViewById(R.id.lin_loading).getVisibility() == View.VISIBLE);
		// Restores the default executor so that the reload's task runs normally.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
		Screens.click(shop, R.id.lin_loading);
		ListView plans = (ListView) shop.findViewById(R.id.vip_list_container);
		Screens.await(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 2);
	}

	@Test
	public void anUnpaidOrderIsKeptAndShownWithResubmitWhichLeavesItUnpaid() {
		MainTabActivity main = signInWithCoins();
		BuyCombosActivity shop = shop(main);
		// Channel 0 leads to the failed screen with the order as a serialized extra, and the first
		// saved row in the payment table is that same order.
		payWithChannel(shop, 0);
		PaymentFailedActivity failed = Screens.next(PaymentFailedActivity.class);
		PayMent order = (PayMent) failed.getIntent().getSerializableExtra("payment");
		List<PayMent> saved = new PaymentDBHelper(failed).getPaymentMsg(Utils.getUid(failed));
		assertEquals(order.getOrderID(), saved.get(0).getOrderID());
		assertEquals("Lesson pass", ((TextView) failed.findViewById(R.id.order_name_txt)).getText());

		// Resubmit asks the server again and gets "not received". The order stays in the table
		// with a count of 1, and the lessons stay locked.
		Screens.click(failed, R.id.payment_resubmit);
		Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("The payment has not been received.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, new PaymentDBHelper(failed).getPaymentMsgCount(Utils.getUid(failed)));
		assertFalse(UserInfoUtil.getInstance(failed).canUnlock());
	}

	@Test
	public void payingWithCoinsAloneIsNotSettledEither() {
		String email = Screens.newAccount("pw");
		// Two daily tasks earn enough coins to cover the second plan in full, so the actual price
		// shows $0.0.
		for (String task : new String[] { "1", "2" }) {
			HttpUtils.getResult(com.teldaza.hellohsk.pojo.GetBalanceBean.class,
					new NetWorkService().getCallToDoEveryDayTask(email, "en", "hsk4", task));
		}
		BuyCombosActivity shop = shop(Screens.signIn(email, "pw"));
		ListView plans = (ListView) shop.findViewById(R.id.vip_list_container);
		shadowOf(plans).performItemClick(1);
		Screens.click(shop, R.id.cb_exchange);
		assertTrue(((TextView) shop.findViewById(R.id.tv_actual_price)).getText().toString().endsWith("$0.0"));
		Screens.click(shop, R.id.bt_pay);
		// Confirming pays with coins alone, and the server still leaves the order waiting. Nothing
		// is added to the local table, which keeps a count of 0, and asking for help is not
		// granted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.await(() -> "Your order is waiting for payment.".equals(Screens.lastToast()));
		assertFalse(UserInfoUtil.getInstance(shop).canAskForHelp());
		assertEquals(0, new PaymentDBHelper(shop).getPaymentMsgCount(Utils.getUid(shop)));
	}

	@Test
	public void unfinishedOrdersAreAskedAgainWhenTheLessonsOpenAndNothingUnlocks() {
		MainTabActivity main = signInWithCoins();
		// Channel 1 fails the same way. Opening the lessons asks about the kept order, which
		// stays, and the locked lesson 2 still asks for a plan.
		payWithChannel(shop(main), 1);
		Screens.next(PaymentFailedActivity.class);
		LessonsActivity lessons = Screens.openCourse(main, 0);
		Screens.settle();
		assertEquals(1, new PaymentDBHelper(lessons).getPaymentMsgCount(Utils.getUid(lessons)));
		Screens.tapLesson(lessons, 2);
		assertEquals(lessons.getString(R.string.combos_needed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void anOrderPaidUnlocksTheLessons() {
		MainTabActivity main = signInWithCoins();
		payWithChannel(shop(main), 0);
		Screens.next(PaymentFailedActivity.class);
		// The interceptor must be added before the lessons open, so that their check of the kept
		// order receives the paid answer.
		serverSettlesOrders();
		LessonsActivity lessons = Screens.openCourse(main, 0);

		// The check removes the kept order and unlocks the lessons, so lesson 2 now opens its
		// detail screen instead of the plan dialog.
		Screens.await(() -> UserInfoUtil.getInstance(lessons).canUnlock());
		Screens.await(() -> new PaymentDBHelper(lessons).getPaymentMsgCount(Utils.getUid(lessons)) == 0);
		Screens.tapLesson(lessons, 2);
		Screens.next(com.teldaza.hellohsk.activity.LessonDetailActivity.class);
	}

	@Test
	public void problemOrdersListTheSavedOrdersWithTryAgain() {
		MainTabActivity main = signInWithCoins();
		payWithChannel(shop(main), 0);
		Screens.next(PaymentFailedActivity.class);
		// Built directly with Robolectric, it lists the one kept order, and tapping that order
		// starts the problem-detail screen.
		PaymentQuestionActivity problems = Robolectric.buildActivity(PaymentQuestionActivity.class).setup().get();
		ListView list = (ListView) problems.findViewById(R.id.payment_question_lv);
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		assertEquals(PaymentQuestionDetailActivity.class.getName(),
				shadowOf(problems).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myOrdersShowTheServersOrdersAndPayNowActsOnOne() {
		MainTabActivity main = signInWithCoins();
		payWithChannel(shop(main), 0);
		Screens.next(PaymentFailedActivity.class);
		// My orders come from the server: one order with status code 1 and a Pay now button.
		// Pressing the button asks the server, which answers that the payment has not been
		// received.
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.order_lv);
		Screens.await(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		OrderDataBean order = (OrderDataBean) list.getAdapter().getItem(0);
		assertEquals(1, order.getStatusCode());
		assertEquals("Pay now", ((TextView) list.getChildAt(0).findViewById(R.id.status_btn)).getText());
		list.getChildAt(0).findViewById(R.id.status_btn).performClick();
		Screens.await(() -> "The payment has not been received.".equals(Screens.lastToast()));

		// A status code of 9 with no name shows "Unknown" on a freshly built row.
		order.setStatusCode(9);
		order.setStatusName(null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Unknown", ((TextView) row.findViewById(R.id.order_status)).getText().toString());
	}

	@Test
	public void theVipPlansAndTheInfoPagesShow() throws Exception {
		signInWithCoins();
		// The VIP screen lists one plan and hides the date view for this account.
		BuyVipActivity vip = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
		ListView plans = (ListView) vip.findViewById(R.id.vip_buy_lv);
		Screens.await(() -> plans.getAdapter().getCount() == 1);
		assertEquals(View.GONE, vip.findViewById(R.id.vip_date_of_time).getVisibility());
		Screens.click(vip, R.id.vip_privilege);
		Intent page = shadowOf(vip).getNextStartedActivity();
		// The intent started by the privilege link is handed to a built URL screen, whose first
		// load must begin with the site's address.
		ShowUrlActivity show = Robolectric.buildActivity(ShowUrlActivity.class, page).setup().get();
		assertTrue(shadowOf((android.webkit.WebView) show.findViewById(R.id.wv_message)).getLastLoadedUrl()
				.startsWith("http://www.teldaza.com/"));
		// The top-up page the screen loads must mention HSC.
		TopUpEffectActivity topUp = Robolectric.buildActivity(TopUpEffectActivity.class).setup().get();
		assertTrue(served(topUp).contains("HSC"));
	}
}
