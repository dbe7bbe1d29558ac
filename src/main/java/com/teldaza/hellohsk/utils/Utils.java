/*
 * Static helpers used across the app: language choice and translated names, package and network
 * queries, device identity, time and unit formatting, lesson file checks, topic grouping, progress
 * math and view styling for practice screens. The language comes from the SYSTEM_LANGUAGE key of
 * the M_PREFERENCES file. getLanguage falls back to the device locale, and secondLang uses it to
 * pick among a record's English, Japanese and Korean fields. Apart from the constant tables,
 * nothing here keeps state between calls.
 */
package com.teldaza.hellohsk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.pojo.Course;
import com.teldaza.hellohsk.pojo.Lesson;
import com.teldaza.hellohsk.pojo.ReplyContent;
import com.teldaza.hellohsk.pojo.Topic;
import com.teldaza.hellohsk.pojo.Word;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class Utils {
	public static final int TOPICS_PER_GROUP = 20;
	public static final int MAX_TOPICS_WITHOUT_GROUP = 35;
	/**
	 * needDownload requires a folder to hold each of these files.
	 */
	private static final String[] LESSON_FILES = { "introduction.xml", "practice.xml" };
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static String getLanguage(Context context) {
		SharedPreferences sp = context.getSharedPreferences("M_PREFERENCES", Context.MODE_PRIVATE);
		String language = sp.getString("SYSTEM_LANGUAGE", null);
		// When no language has been stored, or the stored one is empty, the device locale's
		// language code is used, so a user who never picked one follows the device.
		if (TextUtils.isEmpty(language)) {
			language = Locale.getDefault().getLanguage();
		}
		return language;
	}

	/**
	 * Applies the stored choice to this context's resources. With nothing stored, the
	 * configuration is left as it is.
	 */
	public static void setLanguage(Context context) {
		SharedPreferences sp = context.getSharedPreferences("M_PREFERENCES", Context.MODE_PRIVATE);
		String systemLanguage = sp.getString("SYSTEM_LANGUAGE", null);
		if (!TextUtils.isEmpty(systemLanguage)) {
			Resources res = context.getResources();
			Configuration config = res.getConfiguration();
			DisplayMetrics dm = res.getDisplayMetrics();
			// English is set first and only ja, ko and zh replace it, so any other stored code
			// ends up as English.
			config.locale = Locale.ENGLISH;
			if ("ja".equals(systemLanguage)) {
				config.locale = Locale.JAPANESE;
			} else if ("ko".equals(systemLanguage)) {
				config.locale = Locale.KOREAN;
			} else if ("zh".equals(systemLanguage)) {
				config.locale = Locale.CHINESE;
			}
			res.updateConfiguration(config, dm);
		}
	}

	/** The translation for the user's language: English by default, Korean for ko, Japanese for ja. */
	private static String secondLang(Context context, String en, String jep, String kor) {
		String language = getLanguage(context);
		// A language whose translation is empty falls back to English; for example, ko with an
		// empty kor returns en. zh matches neither branch, so it also gets English.
		if ("ko".equals(language) && !TextUtils.isEmpty(kor)) {
			return kor;
		}
		if ("ja".equals(language) && !TextUtils.isEmpty(jep)) {
			return jep;
		}
		return en;
	}

	public static String getSecondLang(Context context, Course course) {
		return secondLang(context, course.getName_En(), course.getName_Jep(), course.getName_Kor());
	}

	public static String getSecondLang(Context context, Lesson lesson) {
		return secondLang(context, lesson.getName_En(), lesson.getName_Jep(), lesson.getName_Kor());
	}

	public static String getSecondLang(Context context, Word word) {
		return secondLang(context, word.getMeaning_En(), word.getMeaning_Jep(), word.getMeaning_Kor());
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// getPackageInfo returns null when the package manager cannot find this package, which
		// yields 0 here and "" from getVersionName.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isNetworkValid(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The result is false when the connectivity service is missing, when there is no active
		// network, or when the active network is not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmailValid(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isApplicationShowing(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			// Only the first process whose name equals packageName is checked, and it counts as
			// showing only at IMPORTANCE_FOREGROUND. A null process list or no match gives false.
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(packageName)) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/** A code that stays the same for this device, the guest's key on the server. */
	public static String getUniqueCode(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The same package and ANDROID_ID always give the same name-based UUID, so the code
		// survives restarts; another package on the same device gets a different code.
		return UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes()).toString();
	}

	/** The signed-in user's id, "" when nobody is signed in (the local tables key every row by it). */
	public static String getUid(Context context) {
		String uid = UserInfoUtil.getInstance(context).getUid();
		return uid == null ? "" : uid;
	}

	/** Now, in seconds. */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	public static String formatTimeStamp(long millis, String pattern) {
		// millis counts milliseconds since the epoch and is shown in the device's default locale
		// and time zone. A new formatter is built on each call, so no formatter instance is shared
		// between callers.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/** mm:ss of a clip's length in seconds. */
	public static String getPlayTimeByMil(long seconds) {
		// For example, 125 gives 02:05. Minutes are not folded into hours, so 3700 gives 61:40.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The width of a voice clip's bar: grows with its length, within min and max. */
	public static int getCommunityVoiceWidth(int maxWidth, int minWidth, long duration, float perMillisecondWidth) {
		// For example, with min 60, max 200, 3000 ms and 0.02 per ms, the width is 60 + 60 = 120.
		// The product is cut to an int before clamping.
		int width = (int) (minWidth + duration * perMillisecondWidth);
		return Math.max(minWidth, Math.min(maxWidth, width));
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(float density, int dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest integer: 3 dp at
		// density 1.5 is 4.5 + 0.5, which gives 5 rather than 4.
		return (int) (dp * density + 0.5f);
	}

	public static int dp2px(float dp) {
		// Reads the system resources' density, so it needs no Context.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(float scaledDensity, int sp) {
		return (int) (sp * scaledDensity + 0.5f);
	}

	public static int sp2px(Context context, int sp) {
		return sp2px(context.getResources().getDisplayMetrics().scaledDensity, sp);
	}

	/** True when a lesson folder lacks one of the files that a lesson cannot open without. */
	public static boolean needDownload(String[] fileNames) {
		// A null name list also means a download is needed. Names other than those in LESSON_FILES
		// are ignored.
		if (fileNames == null) {
			return true;
		}
		List<String> names = Arrays.asList(fileNames);
		for (String file : LESSON_FILES) {
			if (!names.contains(file)) {
				return true;
			}
		}
		return false;
	}

	public static void recursiveDel(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first, so each directory is already empty when its own delete runs.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				recursiveDel(child);
			}
		}
		file.delete();
	}

	/** Topics are shown in groups of 20 once a lesson has more than 35 of them. */
	public static int getGroupCount(int topicCount) {
		if (topicCount <= MAX_TOPICS_WITHOUT_GROUP) {
			return 1;
		}
		// This is ceiling division: 36 topics give (36 + 19) / 20 = 2 groups, 40 give 2 and 41
		// give 3. Any count of 35 or fewer, including zero, gives 1.
		return (topicCount + TOPICS_PER_GROUP - 1) / TOPICS_PER_GROUP;
	}

	/** A lesson's total: the mean of the parts it has (a part of -1 is one the lesson lacks). */
	public static void calculateProgress(CompleteProgress cp) {
		// For example, intro 100, words 50, phrase -1 and practice 0 give a sum of 150 over 3
		// parts, so total is 50; integer division drops any fraction. If all four parts are -1,
		// total is set to 0. The result is written into cp.
		int[] parts = { cp.intro, cp.words, cp.phrase, cp.practice };
		int sum = 0;
		int count = 0;
		for (int part : parts) {
			if (part != -1) {
				sum += part;
				count++;
			}
		}
		cp.total = count == 0 ? 0 : sum / count;
	}

	public static List<ReplyContent> getReplyContents(String json) {
		if (TextUtils.isEmpty(json)) {
			// Null or empty JSON gives null rather than an empty list. The anonymous TypeToken
			// subclass keeps the List<ReplyContent> element type available to Gson at runtime.
			return null;
		}
		return GsonUtils.getInstance().fromJson(json, new TypeToken<List<ReplyContent>>() {
		}.getType());
	}

	private static final int[] CHOICE_ITEM_IDS = { R.id.choice_item_a, R.id.choice_item_b, R.id.choice_item_c,
			R.id.choice_item_d, R.id.choice_item_e, R.id.choice_item_f };
	private static final int[] SUBJECT_IDS = { R.id.subject_0, R.id.subject_1, R.id.subject_2, R.id.subject_3,
			R.id.subject_4, R.id.subject_5, R.id.subject_6, R.id.subject_7, R.id.subject_8, R.id.subject_9 };

	public static int getChoiceItemResId(int index) {
		// index must be 0 to 5 here and 0 to 9 in getSubjectResId; any other index throws
		// ArrayIndexOutOfBoundsException.
		return CHOICE_ITEM_IDS[index];
	}

	public static int getSubjectResId(int index) {
		return SUBJECT_IDS[index];
	}

	/** 0 is "A", 1 is "B" ... */
	public static String getChoosableLetter(int index) {
		// The letter is computed from the char code, so index 2 gives 'A' + 2 = 'C'.
		return String.valueOf((char) ('A' + index));
	}

	public static void chooseItem(View view) {
		if (view != null) {
			view.setBackgroundColor(Color.parseColor("#FFE8C6"));
		}
	}

	public static void enableView(View view, Context context) {
		if (view != null) {
			view.setEnabled(true);
			// Re-enabling also resets the background to white, which removes chooseItem's
			// highlight and disableView's gray.
			view.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
	}

	public static void disableView(View view, Context context) {
		view.setEnabled(false);
		view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
	}

	/** True when every blank has an answer (0 is none). */
	public static boolean allAnswered(int[] answers) {
		// An empty array counts as all answered.
		for (int answer : answers) {
			if (answer == 0) {
				return false;
			}
		}
		return true;
	}

	public static int getTopicType(Topic topic) {
		// Type "20" maps to the sentence-choosing prompt. Any other value, null included, maps to
		// the picture prompt.
		return "20".equals(topic.getType()) ? R.string.topic_type_choose_right_sentences
				: R.string.topic_type_choose_right_pictures;
	}

	/** "a|b|c" shown as "a  b  c". */
	public static String formatSeparateString(String text) {
		// The pipe is escaped because replaceAll takes a regex; an unescaped | would match the
		// empty string at every position.
		return text.replaceAll("\\|", "\t\t");
	}

	/** Line breaks of the text kept in HTML. */
	public static String formatString(String text, boolean html) {
		if (text == null) {
			return "";
		}
		// The pattern \r?\n covers both CRLF and LF line ends, so "a\r\nb" becomes "a<br/>b". Null
		// text gives "" whether or not html is set.
		return html ? text.replaceAll("\r?\n", "<br/>") : text;
	}
}
