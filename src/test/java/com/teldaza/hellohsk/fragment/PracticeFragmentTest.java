/*
 * Robolectric tests that answer each kind of practice topic in a lesson's practice tab and check
 * the marks kept for it. A topic's PracticeRecord in Constants.PRACTICE_RECORDS is keyed by its
 * oid. In it, right and wrong count the attempts of each kind, and result is 1 when the latest
 * answer was right and 0 when it was wrong. Constants.PRACTICE_RESULT holds the oids whose latest
 * answer was right. Pages are reached by card, lesson 0, tab "3" and pager index, and one final
 * test measures PinyinView directly.
 */
package com.teldaza.hellohsk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.custom.PinyinView;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Each kind of practice topic, answered right and wrong, as a user does it in a downloaded lesson. */
@RunWith(RobolectricTestRunner.class)
public class PracticeFragmentTest {
	/**
	 * Opens lesson 0 of the given card and switches to tab "3", the practice pages.
	 */
	private static LessonDetailActivity practice(int card) {
		LessonDetailActivity detail = Screens.openLesson(card, 0);
		Screens.lessonTab(detail, "3");
		return detail;
	}

	/**
	 * Moves the pager to the page and lets it settle so its fragment has a view. The adapter is
	 * then asked for the fragment at that position to reach that view.
	 */
	private static View page(LessonDetailActivity detail, int index) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		pager.setCurrentItem(index);
		Screens.settle();
		return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
	}

	private static PracticeRecord record(String oid) {
		return Constants.PRACTICE_RECORDS.get(oid);
	}

	/**
	 * Each message names the oid, so a failure shows which topic and which counter were off.
	 */
	private static void assertMarked(String oid, int right, int wrong, int result) {
		assertEquals("right " + oid, right, record(oid).right);
		assertEquals("wrong " + oid, wrong, record(oid).wrong);
		assertEquals("result " + oid, result, record(oid).result);
	}

	@Test
	public void aSingleChoiceTopicIsMarkedRightThenWrong() {
		View page = page(practice(0), 0);
		// "1/6" shows this is the first of six topics.
		assertEquals("1/6", ((TextView) page.findViewById(R.id.tv_current_position)).getText().toString());
		page.findViewById(R.id.choice_item_a).performClick();
		// Choice a is right: right becomes 1, result 1, and the oid goes into PRACTICE_RESULT.
		assertMarked("1111", 1, 0, 1);
		assertTrue(Constants.PRACTICE_RESULT.contains("1111"));
		page.findViewById(R.id.choice_item_b).performClick();
		// A wrong answer after that adds to wrong but keeps right at 1, and result drops to 0.
		assertMarked("1111", 1, 1, 0);
	}

	@Test
	public void thePassageQuestionsAreMarkedEach() {
		View page = page(practice(0), 1);
		// Each question under the passage has its own oid; the same choice a is right for the
		// first and wrong for the second.
		page.findViewById(R.id.subject_0).findViewById(R.id.choice_item_a).performClick();
		page.findViewById(R.id.subject_1).findViewById(R.id.choice_item_a).performClick();
		assertMarked("11121", 1, 0, 1);
		assertMarked("11122", 0, 1, 0);
	}

	@Test
	public void picturesAreMatchedToWhatIsHeard() {
		View page = page(practice(0), 2);
		// getSubjectResId gives the id of the container for the subject at that index.
		page.findViewById(Utils.getSubjectResId(0)).findViewById(R.id.choice_item_b).performClick();
		page.findViewById(Utils.getSubjectResId(1)).findViewById(R.id.choice_item_b).performClick();
		assertMarked("11131", 1, 0, 1);
		assertMarked("11132", 0, 1, 0);
	}

	@Test
	public void sentencesArePutInOrder() {
		View page = page(practice(1), 0);
		ViewGroup items = (ViewGroup) page.findViewById(R.id.main_container);
		// Tapping items 1, 0, 2 is the right order. redo clears the placed items, and 0, 1, 2 then
		// marks the topic wrong.
		items.getChildAt(1).performClick();
		items.getChildAt(0).performClick();
		items.getChildAt(2).performClick();
		assertMarked("2111", 1, 0, 1);
		page.findViewById(R.id.redo).performClick();
		items.getChildAt(0).performClick();
		items.getChildAt(1).performClick();
		items.getChildAt(2).performClick();
		assertEquals(0, record("2111").result);
	}

	@Test
	public void blanksAreFilledFromTheWordBank() {
		View page = page(practice(1), 1);
		// A blank is selected first and then filled from the word bank; choice a is right for
		// blank 0 and wrong for blank 1.
		page.findViewById(R.id.subject_0).performClick();
		page.findViewById(R.id.choice_item_a).performClick();
		page.findViewById(R.id.subject_1).performClick();
		page.findViewById(R.id.choice_item_a).performClick();
		assertEquals(1, record("21121").result);
		assertEquals(0, record("21122").result);
	}

	@Test
	public void aSentenceIsBuiltFromWordTiles() {
		View page = page(practice(1), 2);
		ViewGroup tiles = (ViewGroup) page.findViewById(R.id.choosable_items);
		// Each word's tile is searched for by its text, and only the first match is tapped.
		for (String word : new String[] { "我", "是", "学生" }) {
			for (int i = 0; i < tiles.getChildCount(); i++) {
				if (word.equals(((TextView) tiles.getChildAt(i)).getText().toString())) {
					tiles.getChildAt(i).performClick();
					break;
				}
			}
		}
		assertMarked("2113", 1, 0, 1);
	}

	@Test
	public void theCharactersAreWrittenForThePinyin() {
		LessonDetailActivity detail = practice(1);
		View page = page(detail, 5);
		((EditText) page.findViewById(R.id.et_py)).setText("学习");
		// The typed characters are only checked when check_btn is tapped; "学习" marks the topic
		// wrong and "学校" marks it right.
		page.findViewById(R.id.check_btn).performClick();
		assertEquals(0, record("2116").result);
		((EditText) page.findViewById(R.id.et_py)).setText("学校");
		page.findViewById(R.id.check_btn).performClick();
		assertEquals(1, record("2116").result);
		TextView hint = (TextView) page.findViewById(R.id.tips_title_correct_answer);
		// The answer hint stays hidden until the hint menu item is chosen, then shows text ending
		// in the right answer.
		assertEquals(View.GONE, hint.getVisibility());
		((PracticeFragment) detail.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent))
				.onOptionsItemSelected(new RoboMenuItem(R.id.action_hint));
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertTrue(hint.getText().toString().endsWith("学校"));
	}

	@Test
	public void sentencesForTheGapsCountWhenRight() {
		View page = page(practice(1), 4);
		page.findViewById(Utils.getSubjectResId(0)).findViewById(R.id.choice_item_a).performClick();
		page.findViewById(Utils.getSubjectResId(1)).findViewById(R.id.choice_item_b).performClick();
		assertMarked("21151", 1, 0, 1);
		// After subject 1 is answered with b, both oids are in PRACTICE_RESULT. Answering it again
		// with a takes 21152 back out, so the set follows the latest answer.
		assertTrue(Constants.PRACTICE_RESULT.contains("21151") && Constants.PRACTICE_RESULT.contains("21152"));
		page.findViewById(Utils.getSubjectResId(1)).findViewById(R.id.choice_item_a).performClick();
		assertTrue(Constants.PRACTICE_RESULT.contains("21151") && !Constants.PRACTICE_RESULT.contains("21152"));
	}

	@Test
	public void repliesAreMatchedToTheirQuestions() {
		View page = page(practice(2), 3);
		// A question is selected first and then a reply is chosen for it; both pairs here are
		// right.
		page.findViewById(Utils.getSubjectResId(0)).performClick();
		page.findViewById(R.id.choice_item_a).performClick();
		page.findViewById(Utils.getSubjectResId(1)).performClick();
		page.findViewById(R.id.choice_item_b).performClick();
		assertMarked("31141", 1, 0, 1);
		assertMarked("31142", 1, 0, 1);
	}

	@Test
	public void theChosenWordFillsTheGapAboveThePinyin() {
		View page = page(practice(1), 8);
		// The chosen word is written into the gap as "（A）". Choice b is then tapped without
		// selecting subject 1 and still marks 21192, so the next gap is targeted once one is
		// filled.
		page.findViewById(Utils.getSubjectResId(0)).performClick();
		page.findViewById(R.id.choice_item_a).performClick();
		assertTrue(((TextView) page.findViewById(Utils.getSubjectResId(0)).findViewById(R.id.subject_text)).getText()
				.toString().startsWith("我 （A）"));
		page.findViewById(R.id.choice_item_b).performClick();
		assertMarked("21191", 1, 0, 1);
		assertMarked("21192", 1, 0, 1);
	}

	@Test
	public void thePassageAndQuestionsAreResizedByDragging() {
		View page = page(practice(1), 3);
		View handle = page.findViewById(R.id.handler_drag);
		View passage = page.findViewById(R.id.primary_container);
		// Drags the handle down by 120 px (from y 200 to y 320). The passage then has weight 0 and
		// a positive fixed height, so its size is set by height instead of weight.
		long now = android.os.SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 200, 0));
		handle.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_MOVE, 10, 320, 0));
		handle.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, 10, 320, 0));
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) passage.getLayoutParams();
		assertEquals(0f, params.weight, 0f);
		assertTrue(params.height > 0);
	}

	@Test
	public void pinyinViewsShowPlainTextAndLinesWithoutPinyin() {
		// Width is fixed at 480 and height is left open, so the measured height is what the text
		// needs.
		int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// One text is plain; the other has pinyin after '^' and a second line without any.
		for (String text : new String[] { "你好", "你好^nǐ hǎo\n再见" }) {
			PinyinView view = new PinyinView(RuntimeEnvironment.getApplication());
			view.setText(text);
			view.measure(width, height);
			view.measure(width, height);
			assertTrue(text, view.getMeasuredHeight() > 0);
		}
	}
}
