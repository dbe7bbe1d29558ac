/*
 * Drives the lesson grid of the first course after a guest sign-in, using the Screens helpers to
 * open screens, tap cells and wait for results. Each test checks the grid's widgets and also the
 * lesson folders on external storage, so a lesson's download state is judged by the files on disk
 * as well as by the views. Cells 0, 1 and 2 map to the folders 1/11/111, 1/11/112 and 1/11/113.
 * The same path appears as the data path handed to the detail screen.
 */
package com.teldaza.hellohsk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.activity.membership.BuyCombosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LessonsActivityTest {
	/**
	 * Resolves a path under the course's folder in external storage, so tests can check what a
	 * download or a cache clear left on disk.
	 */
	private static File lessonFolder(String path) {
		return new File(Environment.getExternalStorageDirectory(), "hsChinese/hsk4/" + path);
	}

	/**
	 * getChildAt counts only laid-out children, so the index equals the adapter position only
	 * while the grid is scrolled to its first item.
	 */
	private static View cell(LessonsActivity lessons, int index) {
		return Screens.lessonGrid(lessons).getChildAt(index);
	}

	@Test
	public void theGridShowsFreeLockedAndDownloadedLessons() {
		LessonsActivity lessons = Screens.openCourse(Screens.signInAsGuest(), 0);
		GridView grid = Screens.lessonGrid(lessons);
		// Three lessons in this course: two free ones (cells 0 and 1) and a locked one (cell 2)
		// for a guest.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("第一课", ((android.widget.TextView) cell(lessons, 0).findViewById(R.id.lesson_cn_name)).getText());
		// A free lesson that is not yet on disk shows the download icon as the background of its
		// progress view.
		assertEquals(R.drawable.ic_download,
				shadowOf(cell(lessons, 0).findViewById(R.id.lesson_progress_download).getBackground())
						.getCreatedFromResId());
		// The locked lesson shows the VIP background on that same view instead of the download
		// icon.
		assertEquals(R.drawable.lesson_vip_bg,
				shadowOf(cell(lessons, 2).findViewById(R.id.lesson_progress_download).getBackground())
						.getCreatedFromResId());
	}

	@Test
	public void downloadsAFreeLessonAndOpensIt() {
		LessonsActivity lessons = Screens.openCourse(Screens.signInAsGuest(), 0);
		Screens.tapLesson(lessons, 1);
		LessonDetailActivity detail = Screens.next(LessonDetailActivity.class);
		// The detail screen receives the lesson's folder as an extra, and its three-level id ends
		// the path.
		assertTrue(detail.getIntent().getStringExtra("LESSON_DETAIL_DATA_PATH").endsWith("/1/11/112/"));
		// After the download the archive is unpacked: practice.xml is present and data.zip is
		// gone.
		assertTrue(new File(lessonFolder("1/11/112"), "practice.xml").exists());
		assertFalse(new File(lessonFolder("1/11/112"), "data.zip").exists());
		Screens.settle();
		// After settling, the downloaded cell swaps its download view for the progress view, while
		// the untouched cell 0 still offers a download.
		assertEquals(View.VISIBLE, cell(lessons, 1).findViewById(R.id.lesson_progress_prec).getVisibility());
		assertEquals(View.GONE, cell(lessons, 1).findViewById(R.id.lesson_progress_download).getVisibility());
		assertEquals(View.VISIBLE, cell(lessons, 0).findViewById(R.id.lesson_progress_download).getVisibility());
	}

	@Test
	public void aFailedDownloadShowsItsError() throws Exception {
		LessonsActivity lessons = Screens.openCourse(Screens.signInAsGuest(), 0);
		// A plain file named 11 sits where the lesson's parent folder must go, so creating
		// 1/11/111 fails and the download takes its error path.
		lessonFolder("1").mkdirs();
		new File(lessonFolder("1"), "11").createNewFile();
		Screens.tapLesson(lessons, 0);
		// Polls until the last toast equals the download-failed string, because the toast is not
		// shown on the same call as the tap.
		Screens.await(() -> lessons.getString(R.string.error_download_failed).equals(Screens.lastToast()));
	}

	@Test
	public void aLockedLessonAsksForAPlanAndStaysLocked() {
		LessonsActivity lessons = Screens.openCourse(Screens.signInAsGuest(), 0);
		Screens.tapLesson(lessons, 2);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(lessons.getString(R.string.combos_needed), dialog.getMessage());
		// Confirming the plan dialog opens the shop with flag 1, and the locked lesson's folder is
		// never created.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertEquals(1, Screens.next(BuyCombosActivity.class).getIntent().getIntExtra("flag", 0));
		assertFalse(lessonFolder("1/11/113").exists());
	}

	@Test
	public void clearingALessonsCacheDeletesItsFolder() {
		MainTabActivity main = Screens.signInAsGuest();
		LessonsActivity lessons = Screens.openCourse(main, 0);
		// Lesson 0 is downloaded and opened first so that the cache clear has a folder to delete.
		Screens.tapLesson(lessons, 0);
		Screens.next(LessonDetailActivity.class);
		Screens.settle();
		assertTrue(lessonFolder("1/11/111").exists());

		// The long-press listener is called directly with position 0 and id 0, just as a press on
		// the first cell would call it.
		Screens.lessonGrid(lessons).getOnItemLongClickListener().onItemLongClick(Screens.lessonGrid(lessons),
				cell(lessons, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion and the cell's redraw are awaited separately, and the background is
		// null-checked before its shadow is read because the cell can be rebuilt between polls.
		Screens.await(() -> !lessonFolder("1/11/111").exists());
		Screens.await(() -> cell(lessons, 0).findViewById(R.id.lesson_progress_download).getBackground() != null
				&& shadowOf(cell(lessons, 0).findViewById(R.id.lesson_progress_download).getBackground())
						.getCreatedFromResId() == R.drawable.ic_download);
		assertEquals(View.VISIBLE, cell(lessons, 0).findViewById(R.id.lesson_progress_download).getVisibility());
	}
}
