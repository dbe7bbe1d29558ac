/*
 * Checks the start screen in two cases: the first launch, which walks the guide and signs in as a
 * guest, and a later launch, which skips the guide for a signed-in user. The guide is a five-page
 * pager whose last page holds a start button that leads to the login screen or to the tabs. setUp
 * calls Screens.reset before each test. The second test sets the sign status itself before
 * launching.
 */
package com.teldaza.hellohsk.activity.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.user.LoginActivity;
import com.teldaza.hellohsk.fragment.CommunityFragment;
import com.teldaza.hellohsk.fragment.CourseSelectFragment;
import com.teldaza.hellohsk.fragment.MoreFragment;
import com.teldaza.hellohsk.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {
	@Test
	public void firstRunWalksTheGuideSignsInAsGuestAndOpensTheThreeTabs() {
		StartPageActivity start = Screens.launch();
		// Five guide pages, and the start button is on the last one.
		assertEquals(5, ((ViewPager) start.findViewById(R.id.pager)).getAdapter().getCount());
		clickVisibleStartButton((ViewPager) start.findViewById(R.id.pager));
		LoginActivity login = Screens.next(LoginActivity.class);
		Screens.click(login, R.id.guest_login);
		MainTabActivity main = Screens.next(MainTabActivity.class);

		// A guest login marks the user as signed in with isGuest set to 1, and the tab screen
		// holds a course, a community and a more fragment under their tags.
		assertTrue(UserInfoUtil.getInstance(main).getSignStatus());
		assertEquals(1, UserInfoUtil.getInstance(main).getIsGuest());
		assertEquals(CourseSelectFragment.class, Screens.tab(main, "main").getClass());
		assertEquals(CommunityFragment.class, Screens.tab(main, "community").getClass());
		assertEquals(MoreFragment.class, Screens.tab(main, "more").getClass());
	}

	@Before
	public void setUp() {
		Screens.reset();
	}

	@Test
	public void aSignedInUserGoesStraightToTheTabsOnALaterRun() {
		// With the sign status set before launch, the start button goes straight to the tabs. It
		// passes an extra that asks the tabs to refresh the user's info.
		UserInfoUtil.getInstance(RuntimeEnvironment.getApplication()).setSignStatus(true);
		StartPageActivity first = Screens.launch();
		clickVisibleStartButton((ViewPager) first.findViewById(R.id.pager));
		MainTabActivity main = Screens.next(MainTabActivity.class);
		assertTrue(main.getIntent().getBooleanExtra(MainTabActivity.NEED_REFRESH_USERINFO, false));

		// A second launch hides the pager and moves on to the tabs without showing the guide.
		StartPageActivity later = Screens.launch();
		assertEquals(View.GONE, later.findViewById(R.id.pager).getVisibility());
		assertNotNull(Screens.next(MainTabActivity.class));
	}

	private static void clickVisibleStartButton(ViewPager pager) {
		// Jumps to the last page and settles. ViewPager keeps neighbouring pages as children in an
		// order that does not follow the page index, so the helper looks for the one start button
		// that is visible.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Screens.settle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.page_start_btn);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError("no start button");
	}
}
