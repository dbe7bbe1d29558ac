/*
 * Robolectric tests that open a lesson through Screens as a guest and check its tabs: intro text
 * in the chosen language, word audio and progress, grouped practice, the hint dialog and the
 * result chart. Each test starts the app afresh through Screens.openLesson on course card 0.
 * Lesson 0 has six exercises, and lesson 1 is long enough to split into groups.
 */
package com.teldaza.hellohsk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.PinyinView;
import com.teldaza.hellohsk.fragment.PracticeFragment;
import com.teldaza.hellohsk.fragment.PracticeResultChartFragment;
import com.teldaza.hellohsk.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LessonDetailActivityTest {
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View currentPage(LessonDetailActivity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// Asks the pager's adapter for the fragment at the current position and returns that
		// page's view.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	@Test
	public void theIntroShowsThePrefaceQuestionsAndCountsInTheUsersLanguage() {
		// The language is stored before the lesson opens, so Utils.getLanguage already returns ja
		// when the intro is built. The Chinese preface is expected alongside the Japanese text.
		RuntimeEnvironment.getApplication().getSharedPreferences("M_PREFERENCES", 0).edit()
				.putString("SYSTEM_LANGUAGE", "ja").commit();
		LessonDetailActivity detail = Screens.openLesson(0, 0);
		View intro = Screens.lessonTab(detail, "0").getView();
		assertTrue(text(intro, R.id.intro_tab_preface).contains("本课学习问路和介绍朋友。"));
		assertTrue(text(intro, R.id.intro_tab_preface).contains("この課では"));
		assertTrue(text(intro, R.id.intro_tab_main_content).contains("まず質問を聞く"));
		// The counts are joined by two tabs each and match the lesson's 3 words, 2 phrases and 6
		// exercises.
		assertEquals("Words: 3\t\tPhrases: 2\t\tExercises: 6", text(intro, R.id.intro_tab_number_desc));
	}

	@Test
	public void wordsShowPinyinPlayWhenTappedAndCountAsStudied() {
		LessonDetailActivity detail = Screens.openLesson(0, 0);
		AtomicBoolean played = new AtomicBoolean();
		// The receiver is registered before the tap, so the completion broadcast cannot arrive
		// unseen. It records the boolean extra of the same name.
		LocalBroadcastManager.getInstance(detail).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				played.set(intent.getBooleanExtra("ACTION_PLAY_COMPLETE", false));
			}
		}, new IntentFilter("ACTION_PLAY_COMPLETE"));
		ListView words = (ListView) Screens.lessonTab(detail, "1").getView().findViewById(R.id.lv_words);
		assertEquals(3, words.getAdapter().getCount());
		assertTrue(words.getChildAt(1).findViewById(R.id.lv_words_item_title) instanceof PinyinView);
		shadowOf(words).performItemClick(1);
		// await runs the main looper until the receiver has seen true, or it fails after its time
		// limit.
		Screens.await(played::get);
		// Once playback finishes, this lesson's entry in COMPLETE_LESSONDETAIL has its words part
		// at 100.
		assertEquals(100, Constants.COMPLETE_LESSONDETAIL.get("111").words);
	}

	@Test
	public void aLongLessonIsPractisedInGroupsOfTwenty() {
		LessonDetailActivity detail = Screens.openLesson(0, 1);
		PracticeFragment practice = (PracticeFragment) Screens.lessonTab(detail, "3");
		// The first group is shown first, so the counter starts at 1/20.
		assertEquals("1/20", text(currentPage(detail), R.id.tv_current_position));
		// The menu handler is called directly with a RoboMenuItem for the group action, which
		// opens a popup listing the groups.
		practice.onOptionsItemSelected(new RoboMenuItem(R.id.action_group));
		Screens.settle();
		ViewGroup groups = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.topic_group_container);
		// Two entries agree with getGroupCount's ceiling of the count divided by 20 for a lesson
		// of more than 35 topics.
		assertEquals(2, groups.getChildCount());
		groups.getChildAt(1).performClick();
		Screens.settle();
		// curGroupId counts from 1, so the second entry selects group 2.
		assertEquals(2, detail.curGroupId);
		assertTrue(text(currentPage(detail), R.id.tv_current_position).endsWith("/20"));
	}

	@Test
	public void theHintShowsTheAnswer() {
		LessonDetailActivity detail = Screens.openLesson(0, 0);
		PracticeFragment practice = (PracticeFragment) Screens.lessonTab(detail, "3");
		practice.onOptionsItemSelected(new RoboMenuItem(R.id.action_hint));
		Screens.settle();
		// The hint is shown as a DialogFragment added under the tag "dialog". Its answer text must
		// name option A together with the expected word.
		DialogFragment tips = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
		String answer = ((TextView) tips.getDialog().findViewById(R.id.tips_text_answer)).getText().toString();
		assertTrue(answer, answer.contains("A") && answer.contains("学校"));
	}

	@Test
	public void theResultChartCountsRightAndWrongAndStartsOver() {
		LessonDetailActivity detail = Screens.openLesson(0, 0);
		Screens.lessonTab(detail, "3");
		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(5);
		Screens.settle();
		currentPage(detail).findViewById(R.id.choice_item_b).performClick();
		Screens.settle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.check_result).getVisibility());
		detail.findViewById(R.id.check_result).performClick();
		Screens.settle();
		Fragment chart = detail.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		assertTrue(chart instanceof PracticeResultChartFragment);
		// Only one answer was given, so PRACTICE_RESULT holds a single entry.
		assertEquals(1, Constants.PRACTICE_RESULT.size());
		// The expected count is read from MyApplication at assertion time, so it follows whatever
		// number the app has recorded.
		assertEquals("Answered: " + MyApplication.getInstance().getProrecordNum(), text(chart.getView(), R.id.answered_times));
		assertTrue(text(chart.getView(), R.id.accuracy).matches("Accuracy: \\d+%"));
		// Lesson 0 has no further group, so the next-group button stays hidden.
		assertEquals(View.GONE, chart.getView().findViewById(R.id.next_group).getVisibility());
		// Starting over must bring back PracticeFragment and empty PRACTICE_RESULT.
		chart.getView().findViewById(R.id.start_over).performClick();
		Screens.settle();
		assertTrue(detail.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof PracticeFragment);
		assertTrue(Constants.PRACTICE_RESULT.isEmpty());
	}
}
