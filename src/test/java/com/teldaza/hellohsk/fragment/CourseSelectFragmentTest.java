/*
 * Tests of the home tab ("main") of MainTabActivity: the course card list, the continue button,
 * the daily task rows and the shop button. The continue button's intent depends on study history.
 * With nothing studied it carries CONTINUE_FLAG 2 and OrgId "1". After a lesson has been opened it
 * carries CONTINUE_FLAG 1 and the last study record. The daily task test checks the app's gold
 * count against claims made through the app and claims made straight on the server.
 */
package com.teldaza.hellohsk.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.LessonsActivity;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.activity.membership.BuyCombosActivity;
import com.teldaza.hellohsk.pojo.UserStudyRecord;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.pojo.GetBalanceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseSelectFragmentTest {
	/**
	 * Returns the root view of the home tab.
	 */
	private static View home(MainTabActivity main) {
		return Screens.tab(main, "main").getView();
	}

	@Test
	public void showsTheCourseCardsAndStartsWithTheFirstLessonThenTheLastStudied() {
		MainTabActivity main = Screens.signInAsGuest();
		ListView cards = (ListView) home(main).findViewById(R.id.task_lv_items);
		// The cards fill in after loading, so the test waits for all three before reading them.
		Screens.await(() -> cards.getChildCount() == 3);
		assertEquals("Listening", ((TextView) cards.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
		assertEquals("Writing", ((TextView) cards.getChildAt(2).findViewById(R.id.item_name)).getText().toString());
		assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.start_tv).getVisibility());

		// A new guest has studied nothing, so continue starts at the first course from the
		// beginning (flag 2, OrgId "1").
		home(main).findViewById(R.id.course_select_continue_btn).performClick();
		Intent first = Screens.next(LessonsActivity.class).getIntent();
		assertEquals(2, first.getIntExtra("CONTINUE_FLAG", 0));
		assertEquals("1", first.getStringExtra("OrgId"));

		// Opens the card at index 1 and its first lesson. settle lets pending work finish before
		// the continue button is tapped again.
		LessonsActivity reading = Screens.openCourse(main, 1);
		Screens.tapLesson(reading, 0);
		Screens.next(LessonDetailActivity.class);
		Screens.settle();
		home(main).findViewById(R.id.course_select_continue_btn).performClick();
		LessonsActivity again = Screens.next(LessonsActivity.class);
		// Now the button resumes the last study record, lesson "211", and the lessons screen goes
		// on to that lesson's detail.
		assertEquals(1, again.getIntent().getIntExtra("CONTINUE_FLAG", 0));
		assertEquals("211", ((UserStudyRecord) again.getIntent().getSerializableExtra("course_record")).getLessonId());
		Screens.next(LessonDetailActivity.class);
	}

	@Test
	public void claimingADailyTaskAddsItsIncomeAndATaskDoneIsRefused() {
		String email = Screens.newAccount("pw");
		MainTabActivity main = Screens.signIn(email, "pw");
		LinearLayout tasks = (LinearLayout) home(main).findViewById(R.id.task_lin_items);
		// The task rows load later; a new account sees two.
		Screens.await(() -> tasks.getChildCount() == 2);
		tasks.getChildAt(0).findViewById(R.id.task_lin).performClick();
		// Claiming the first task shows "+10 HSC" and adds 10 to the stored gold.
		Screens.await(() -> "+10 HSC".equals(Screens.lastToast()));
		assertEquals(10, UserInfoUtil.getInstance(main).getGoldNum());

		// Claims task "2" straight on the server. The balance rises from 10 to 30, so that task is
		// worth 20.
		GetBalanceBean elsewhere = HttpUtils.getResult(GetBalanceBean.class,
				new NetWorkService().getCallToDoEveryDayTask(email, "en", "hsk4", "2"));
		assertEquals("30", elsewhere.getBalance());
		// The claimed row drops out, and the row left is the task just claimed on the server.
		// Tapping it is refused by the server, and the local gold stays at 10 because no income
		// was added.
		Screens.await(() -> tasks.getChildCount() == 1);
		tasks.getChildAt(0).findViewById(R.id.task_lin).performClick();
		Screens.await(() -> "You have already done this task today.".equals(Screens.lastToast()));
		assertEquals(10, UserInfoUtil.getInstance(main).getGoldNum());
	}

	@Test
	public void theShopButtonOpensTheCombos() {
		// The top bar's right button opens the combo shop.
		home(Screens.signInAsGuest()).findViewById(R.id.topbar_right_btn).performClick();
		Screens.next(BuyCombosActivity.class);
	}
}
