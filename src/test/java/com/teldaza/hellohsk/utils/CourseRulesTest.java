/*
 * Robolectric tests of XmlDataReader on the course data shipped with the app, and of the Utils
 * rules for grouping topics, averaging a lesson's progress and deciding whether a lesson must be
 * downloaded.
 */
package com.teldaza.hellohsk.utils;

import static org.junit.Assert.assertEquals;

import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.pojo.Course;
import com.teldaza.hellohsk.pojo.Lesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the course home, lesson list and practice rest on, on the shipped course data. */
@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest {
	@Test
	public void theShippedCoursesAndLessonsAreRead() {
		// The filter "NEED_ALL_COURSES" gives all three courses, while "2" gives a list whose
		// first course is "21".
		List<Course> courses = XmlDataReader.getCourses(RuntimeEnvironment.getApplication(), "NEED_ALL_COURSES");
		assertEquals(3, courses.size());
		assertEquals("11", courses.get(0).getOid());
		assertEquals("Writing", courses.get(2).getName_En());
		List<Course> reading = XmlDataReader.getCourses(RuntimeEnvironment.getApplication(), "2");
		assertEquals("21", reading.get(0).getOid());
		List<Lesson> lessons = XmlDataReader.getLessons(RuntimeEnvironment.getApplication(), "11", null);
		assertEquals(3, lessons.size());
		assertEquals("40", lessons.get(1).getPractice().getCount());
	}

	@Test
	public void topicsAreGroupedByTwentyOnlyAboveThirtyFive() {
		// The cases fit one group up to 35 and ceil(n / 20) above it: 36 and 40 give 2, 41 gives
		// 3.
		assertEquals(1, Utils.getGroupCount(6));
		assertEquals(1, Utils.getGroupCount(35));
		assertEquals(2, Utils.getGroupCount(36));
		assertEquals(2, Utils.getGroupCount(40));
		assertEquals(3, Utils.getGroupCount(41));
	}

	@Test
	public void aLessonsTotalIsTheMeanOfThePartsItHas() {
		CompleteProgress progress = new CompleteProgress();
		progress.intro = 100;
		progress.words = 100;
		progress.phrase = -1;
		progress.practice = 40;
		Utils.calculateProgress(progress);
		// -1 leaves phrase out: (100 + 100 + 40) / 3 = 80; set to 0 it counts: (100 + 100 + 0 +
		// 40) / 4 = 60.
		assertEquals(80, progress.total);
		progress.phrase = 0;
		Utils.calculateProgress(progress);
		assertEquals(60, progress.total);
	}

	@Test
	public void aLessonNeedsDownloadingUntilItsIntroductionAndPracticeAreThere() {
		assertEquals(true, Utils.needDownload(null));
		assertEquals(true, Utils.needDownload(new String[] { "introduction.xml", "words.xml" }));
		// Extra files such as .nomedia do not matter; only introduction.xml and practice.xml have
		// to be there, and null counts as missing.
		assertEquals(false, Utils.needDownload(new String[] { "introduction.xml", "practice.xml", ".nomedia" }));
	}

	@Test
	public void aMissingPracticeFileHasNoTopics() {
		assertEquals(0, XmlDataReader.getPracticeItems("/missing/", "practice.xml").size());
		assertEquals(0, XmlDataReader.getNumOfSubjects("/missing/practice.xml"));
	}
}
