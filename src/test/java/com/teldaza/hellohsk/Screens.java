package com.teldaza.hellohsk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.LessonsActivity;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.activity.frame.StartPageActivity;
import com.teldaza.hellohsk.activity.user.LoginActivity;
import com.teldaza.hellohsk.pojo.UserInfoBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.db.DBHelper;
import com.teldaza.hellohsk.service.AudioPlayerService;
import com.teldaza.hellohsk.utils.UserInfoUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Drives the app as a user would under Robolectric: waits for its work, follows the screens it starts, shows them. */
public final class Screens {
	/** How far the app's clock moves on while the test waits a moment. */
	private static final Duration TICK = Duration.ofMillis(20);
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

	private Screens() {
	}

	/** Starts the app from its launcher, as the system would: its audio service can be bound. */
	public static StartPageActivity launch() {
		reset();
		CONTROLLERS.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
				service.onBind(new Intent(app, AudioPlayerService.class)));
		return Robolectric.buildActivity(StartPageActivity.class).setup().get();
	}

	/** Starts the app signed out, walking the guide on its first run, to the sign-in screen. */
	public static LoginActivity toLogin() {
		StartPageActivity start = launch();
		ViewPager pager = (ViewPager) start.findViewById(R.id.pager);
		if (pager.getAdapter() == null) {
			return next(LoginActivity.class);
		}
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		settle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.page_start_btn);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		return next(LoginActivity.class);
	}

	/** Signs in as a guest from the start and opens the tabs. */
	public static MainTabActivity signInAsGuest() {
		click(toLogin(), R.id.guest_login);
		return next(MainTabActivity.class);
	}

	/** Signs in with an account from the start and opens the tabs. */
	public static MainTabActivity signIn(String email, String password) {
		LoginActivity login = toLogin();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		click(login, R.id.sign_in_button);
		return next(MainTabActivity.class);
	}

	/** Shows a tab of the main screen and returns its fragment once it is there. */
	public static Fragment tab(MainTabActivity main, String tag) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Opens a course card of the course home (0 listening, 1 reading, 2 writing) and waits for its lesson grid. */
	public static LessonsActivity openCourse(MainTabActivity main, int card) {
		ListView cards = (ListView) tab(main, "main").getView().findViewById(R.id.task_lv_items);
		await(() -> cards.getAdapter().getCount() > card && cards.getChildCount() > card);
		shadowOf(cards).performItemClick(card);
		LessonsActivity lessons = next(LessonsActivity.class);
		await(() -> lessonGrid(lessons) != null);
		return lessons;
	}

	/** The lesson grid of the lesson list (its one course). */
	public static GridView lessonGrid(LessonsActivity lessons) {
		ListView list = (ListView) lessons.findViewById(R.id.lessons_lv);
		if (list.getChildCount() == 0) {
			return null;
		}
		GridView grid = (GridView) list.getChildAt(0).findViewById(R.id.item_lessons_gv);
		return grid.getAdapter() == null || grid.getChildCount() == 0 ? null : grid;
	}

	/** Taps a lesson of the grid; a free lesson is downloaded and opened. */
	public static void tapLesson(LessonsActivity lessons, int index) {
		shadowOf(lessonGrid(lessons)).performItemClick(index);
	}

	/** Signs in as a guest, downloads a lesson of a course card and opens it. */
	public static LessonDetailActivity openLesson(int card, int lesson) {
		LessonsActivity lessons = openCourse(signInAsGuest(), card);
		tapLesson(lessons, lesson);
		LessonDetailActivity detail = next(LessonDetailActivity.class);
		settle();
		return detail;
	}

	/** Shows a tab of the lesson: "0" intro, "1" words, "2" phrases, "3" practice. */
	public static Fragment lessonTab(LessonDetailActivity detail, String tab) {
		TabHost tabHost = (TabHost) detail.findViewById(android.R.id.tabhost);
		if (!tab.equals(tabHost.getCurrentTabTag())) {
			tabHost.setCurrentTabByTag(tab);
		}
		settle();
		return detail.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	/** A new account on the server stand-in, made through the app's own request. */
	public static String newAccount(String password) {
		String email = "user" + System.nanoTime() + "@mail.example";
		MyApplication app = MyApplication.getInstance();
		UserInfoBean bean = HttpUtils.getResult(UserInfoBean.class, new NetWorkService().getCallToUserReg(password, email,
				"test-device", app.getProductId(), app.getLanguage()));
		if (bean == null || !bean.isSuccess()) {
			throw new AssertionError("could not register " + email);
		}
		return email;
	}

	/** The text of the last toast shown. */
	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Forgets the singletons that hold the previous test's application (a process has one application; Robolectric
	 * makes one a test).
	 */
	public static void reset() {
		for (Class<?> type : new Class<?>[] { UserInfoUtil.class, DBHelper.class, LocalBroadcastManager.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					try {
						field.set(null, null);
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
	}

	/** Runs the main thread's work until the condition holds (the app's background work reaches the stand-in server). */
	public static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(TICK);
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	/** Lets the app's work of the next moment run (requests to the stand-in server, their answers). */
	public static void settle() {
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(TICK);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The screen the app starts next, created and shown. */
	public static <T extends Activity> T next(Class<T> type) {
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent.getComponent());
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		return controller.get();
	}

	/** Leaves a screen shown by next(), as the back key does: it finishes, pauses, stops and is destroyed. */
	public static void leave(Activity activity) {
		activity.finish();
		CONTROLLERS.remove(activity).pause().stop().destroy();
		settle();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible screen as text: a line a view, with its class, id and text. */
	public static String dump(View view) {
		StringBuilder out = new StringBuilder();
		dump(view, 0, out);
		return out.toString();
	}

	private static void dump(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
				id = "";
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!(view instanceof ViewGroup) || !id.isEmpty() || !text.isEmpty()) {
			out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), depth + 1, out);
			}
		}
	}

	public static String dump(Activity activity) {
		return "== " + activity.getClass().getSimpleName() + "\n"
				+ dump(activity.findViewById(android.R.id.content));
	}
}
