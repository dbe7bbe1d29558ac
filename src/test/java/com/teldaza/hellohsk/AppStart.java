package com.teldaza.hellohsk;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.activity.frame.StartPageActivity;
import com.teldaza.hellohsk.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher under Robolectric, on the server stand-in, and prints each screen as text while it
 * walks the guide, signs in as a guest and opens the three tabs. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		StartPageActivity start = Screens.launch();
		ViewPager pager = (ViewPager) start.findViewById(R.id.pager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			System.out.println(Screens.dump(start));
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.page_start_btn);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		LoginActivity login = Screens.next(LoginActivity.class);
		System.out.println(Screens.dump(login));
		Screens.click(login, R.id.guest_login);
		MainTabActivity main = Screens.next(MainTabActivity.class);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		for (String tab : new String[] { "main", "community", "more" }) {
			tabHost.setCurrentTabByTag(tab);
			Screens.await(() -> main.getSupportFragmentManager().findFragmentByTag(tab) != null);
			Screens.settle();
			System.out.println("-- tab " + tab);
			System.out.println(Screens.dump(main));
		}
	}
}
