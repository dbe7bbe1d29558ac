package com.teldaza.hellohsk.utils;

import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.TopicHelpResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Constants {
	public static final String[] FEEDBACK_EMAIL_TO = { "feedback@lessons.example" };

	/** Pauses before the next page or sound, in ms. */
	public static final long PAUSE_TIME = 1500;
	public static final long PAUSE_TIME_MEDIUM = 1000;
	public static final long PAUSE_TIME_SHORT = 500;

	/** The menu item (course type) picked last. */
	public static int CUR_SLIDE_MENU_ID;

	/** Progress of the lessons, keyed by lesson id. */
	public static final Map<String, CompleteProgress> COMPLETE_PROGRESS = new HashMap<String, CompleteProgress>();
	public static final Map<String, CompleteProgress> COMPLETE_LESSONDETAIL = new HashMap<String, CompleteProgress>();

	/** Practice records of this visit, keyed by topic id. */
	public static final Map<String, PracticeRecord> PRACTICE_RECORDS = new HashMap<String, PracticeRecord>();

	/** Ids of the topics answered right in this round. */
	public static final Set<String> PRACTICE_RESULT = new HashSet<String>();

	/** Ids of the topics seen in this round. */
	public static final Set<String> SEARCH_RECORDS = new HashSet<String>();

	/** Help status of the writing topics, keyed by topic id. */
	public static final Map<String, TopicHelpResult> topicHelpResults = new HashMap<String, TopicHelpResult>();
}
