/*
 * Keeps one SQLiteOpenHelper per process through getInstance, built on the application context. It
 * creates all eleven tables when the database file is first made. LessonDBHelper and
 * MessageListDbHelper also pass their CREATE statement to isTableExist when built, so a table
 * missing from an existing file is added then. Every statement uses if not exists, so running one
 * again on a database that already has the table changes nothing.
 */
package com.teldaza.hellohsk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's one database; every table that the helpers read and write is made here. */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "hellohsk.db";
	/**
	 * Raising it makes SQLiteOpenHelper call onUpgrade the next time the database is opened.
	 */
	private static final int DB_VERSION = 1;
	private static DBHelper instance;

	/**
	 * The CREATE statements are public instance fields so the table helpers can pass them to
	 * isTableExist; columns declared with default 0 start at 0 when an insert leaves them out.
	 */
	public final String CREATE_TABLE_COMPLETE_PROGRESS = "create table if not exists completeProgress ("
			+ "id integer primary key autoincrement, orgId text, courseId text, lessonId text, uid text, "
			+ "intro integer default 0, words integer default 0, phrase integer default 0, practice integer default 0, "
			+ "practiceCount integer default 0, test integer default 0, status integer default 0, "
			+ "total integer default 0, finishedPC integer default 0)";
	public final String CREATE_TABLE_PRACTICE_RECORD = "create table if not exists practiceRecord ("
			+ "id integer primary key autoincrement, oid text, orgId text, courseId text, lessonId text, "
			+ "wrong integer default 0, right integer default 0, timeStamp integer, wrongTimes integer default 0, "
			+ "rightTimes integer default 0, result text, answer text, uid text)";
	public final String CREATE_TABLE_TOPIC = "create table if not exists topic ("
			+ "id integer primary key autoincrement, oid text, lessonId text, xmlText text)";
	public final String CREATE_TABLE_TOPIC_GROUP = "create table if not exists topicGroup ("
			+ "id integer primary key autoincrement, groupId integer, lessonId text, oid integer, poid integer default 0)";
	public final String CREATE_USER_LATER_RECORD = "create table if not exists user_later_record ("
			+ "id integer primary key autoincrement, courseId text, lessonId text, orgId text, uid text, orgtype text)";
	public final String CREATE_TABLE_COMMUNITY = "create table if not exists community_db ("
			+ "id integer primary key autoincrement, topicId text, tag text, tagName text, title text, summary text, "
			+ "status integer, owner text, liked text, replied text, posted integer, picture text, audio text, "
			+ "during integer)";
	public final String CREATE_TABLE_COMMUNITY_CATEGORY = "create table if not exists community_category_db ("
			+ "id integer primary key autoincrement, BoardID text, Icon text, Title text, Quantity text, Weight integer)";
	public final String CREATE_TABLE_REPLY = "create table if not exists reply ("
			+ "id integer primary key autoincrement, uid text, orgId text, courseId text, lessonId text, topicId text, "
			+ "contents text, status integer default 0, url text)";
	public final String CREATE_TABLE_PAYMENT = "create table if not exists payment_db ("
			+ "id integer primary key autoincrement, uid text, orderID text, orderType text, currency text, "
			+ "price real, status integer, typeOrderId text, cardId text, hsnum text, product text, hsc integer, "
			+ "hscPrice real, actualAmount real, timeStamp integer)";
	public final String CREATE_TABLE_MESSAGE = "create table if not exists message ("
			+ "id integer primary key autoincrement, messageId text, uid text, viewed integer)";
	public final String CREATE_TABLE_LESSON_ATTRIBUTE = "create table if not exists lesson_attribute ("
			+ "id integer primary key autoincrement, orgId text, lid text, free integer)";

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so two threads cannot each build a helper; the application context is kept so
	 * the static field holds no activity.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The order does not matter, since no table refers to another.
		for (String sql : new String[] { CREATE_TABLE_COMPLETE_PROGRESS, CREATE_TABLE_PRACTICE_RECORD,
				CREATE_TABLE_TOPIC, CREATE_TABLE_TOPIC_GROUP, CREATE_USER_LATER_RECORD, CREATE_TABLE_COMMUNITY,
				CREATE_TABLE_COMMUNITY_CATEGORY, CREATE_TABLE_REPLY, CREATE_TABLE_PAYMENT, CREATE_TABLE_MESSAGE,
				CREATE_TABLE_LESSON_ATTRIBUTE }) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Re-runs the CREATE statements only: tables already present keep their columns and rows,
		// and only missing tables are added.
		onCreate(db);
	}

	/** True when the table is there; else it is made with the given SQL. */
	public boolean isTableExist(String table, String createSql) {
		// A writable database is taken because the table may have to be created below.
		SQLiteDatabase db = getWritableDatabase();
		// sqlite_master lists every table in the file; the name is bound as an argument rather
		// than pasted into the SQL.
		Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[] { table });
		try {
			// The cursor is closed in finally on both paths, the early return included.
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				return true;
			}
		} finally {
			cursor.close();
		}
		// Returns false after making it, so false means the table has just been created, not that
		// it is still missing.
		db.execSQL(createSql);
		return false;
	}
}
