/*
 * Robolectric tests of progress sync with a server reached by plain OkHttp. post sends a form with
 * the e-mail, fixed organization and course IDs and a record field, and returns the reply as text.
 * One test answers a practice item, leaves the lesson and polls both the lesson grid and the
 * server's replies. The other posts a record before signing in and waits for the grid to show it.
 */
package com.teldaza.hellohsk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.LessonsActivity;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Progress and practice records going up to the sync service and coming down from it. */
@RunWith(RobolectricTestRunner.class)
public class SynchProgressTest {
	private static String post(String path, String email, String record) throws Exception {
		// execute() blocks until the reply arrives, and a non-2xx reply is still returned as text
		// rather than thrown.
		return new OkHttpClient().newCall(new Request.Builder().url("http://www.sync-service.example/app/api/" + path)
				.post(new FormEncodingBuilder().add("email", email).add("organizationID", "1").add("courseID", "11")
						.add("record", record).build())
				.build()).execute().body().string();
	}

	private static String progress(LessonsActivity lessons, int cell) {
		return ((TextView) Screens.lessonGrid(lessons).getChildAt(cell).findViewById(R.id.lesson_progress_prec))
				.getText().toString();
	}

	@Test
	public void leavingALessonSendsItsRecordsAndShowsItsProgress() throws Exception {
		String email = Screens.newAccount("pw");
		MainTabActivity main = Screens.signIn(email, "pw");
		LessonsActivity lessons = Screens.openCourse(main, 0);
		Screens.tapLesson(lessons, 0);
		LessonDetailActivity detail = Screens.next(LessonDetailActivity.class);
		Screens.settle();
		Screens.lessonTab(detail, "3");
		detail.findViewById(R.id.choice_item_a).performClick();
		Screens.leave(detail);
		// Any value but "0%" passes, since only a change is checked.
		Screens.await(() -> !"0%".equals(progress(lessons, 0)));
		Screens.await(() -> post("lesson/progress", email, "").contains("\"LessonID\":\"111\""));
		// The match is on exact JSON text, so field order and spacing in the reply matter.
		Screens.await(() -> post("practice/record", email, "").contains("\"TopicID\":\"1111\",\"RightTimes\":1"));
	}

	@Test
	public void progressKeptByTheServerComesDownToTheLessonGrid() throws Exception {
		String email = Screens.newAccount("pw");
		assertTrue(post("lesson/progress", email, "1|11|112|100|100|100|100").contains("\"Total\":100"));
		LessonsActivity lessons = Screens.openCourse(Screens.signIn(email, "pw"), 0);
		Screens.await(() -> "100%".equals(progress(lessons, 1)));
		// Cell 1 is the only cell this record changes.
		assertEquals("0%", progress(lessons, 0));
	}
}
