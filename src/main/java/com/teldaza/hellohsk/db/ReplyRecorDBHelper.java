/*
 * Stores replies per user and topic in the reply table and reads back the unread ones. merge looks
 * up the row for uid and topicId and then inserts or updates; update writes only the fields the
 * record actually carries. Rows with status 0 count as new: queryAllNewReplyCount counts them,
 * queryAllNewReply lists them and updateReplyStatus sets them to 1. Those three use the db field
 * without opening it, so an earlier call that opens the database must come first. The other
 * methods open it when db is null or closed.
 */
package com.teldaza.hellohsk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teldaza.hellohsk.pojo.ReplyRecord;

import java.util.ArrayList;
import java.util.List;

public class ReplyRecorDBHelper {

	static final String TABLE_NAME = "reply";

	SQLiteDatabase db;
	DBHelper dbHelper;

	static final String COLUMN_ID = "id";
	static final String COLUMN_UID = "uid";
	static final String COLUMN_ORG_ID = "orgId";
	static final String COLUMN_COURSE_ID = "courseId";
	static final String COLUMN_LESSON_ID = "lessonId";
	static final String COLUMN_TOPIC_ID = "topicId";
	static final String COLUMN_CONTENTS = "contents";
	static final String COLUMN_STATUS = "status";
	static final String COLUMN_URL = "url";

	public ReplyRecorDBHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		dbHelper.isTableExist(TABLE_NAME, dbHelper.CREATE_TABLE_REPLY);
	}

	public ReplyRecorDBHelper open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {

	}

	/**
	 * Returns false for null or empty input, or if any insert throws. A throw rolls back the
	 * transaction because setTransactionSuccessful is never reached. Every record is inserted,
	 * never merged.
	 */
	public boolean saveReplyRecord(List<ReplyRecord> records) {
		if (records == null || records.size() == 0) {
			return false;
		}
		open();
		db.beginTransaction();
		try {
			for (ReplyRecord record : records) {
				insert(record);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		close();
		return true;
	}

	public ReplyRecord querySingleRecord(String uid, String topicId) {
		if (db == null || !db.isOpen()) {
			open();
		}
		ReplyRecord record = null;
		Cursor cursor = db.query(TABLE_NAME, new String[] { COLUMN_ID,
				COLUMN_UID, COLUMN_ORG_ID, COLUMN_COURSE_ID, COLUMN_LESSON_ID,
				COLUMN_TOPIC_ID, COLUMN_CONTENTS }, COLUMN_UID + "=? and "
				+ COLUMN_TOPIC_ID + "=?", new String[] { uid, topicId }, null,
				null, null);
		if (cursor.moveToFirst()) {
			// Constructor arguments follow the projection order: id, uid, orgId, courseId,
			// lessonId, topicId, contents. status and url are not read.
			record = new ReplyRecord(cursor.getInt(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getString(6));
		}
		cursor.close();
		return record;
	}

	public void insert(ReplyRecord record) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_UID, record.getUid());
		values.put(COLUMN_ORG_ID, record.getOrgId());
		values.put(COLUMN_COURSE_ID, record.getCourseId());
		values.put(COLUMN_LESSON_ID, record.getLessonId());
		values.put(COLUMN_TOPIC_ID, record.getTopicId());
		values.put(COLUMN_STATUS, record.getStatus());
		// Empty contents and url are left out, so this insert sets no value for those columns.
		if (!TextUtils.isEmpty(record.getContents())) {
			values.put(COLUMN_CONTENTS, record.getContents());
		}
		if (!TextUtils.isEmpty(record.getURL())) {
			values.put(COLUMN_URL, record.getURL());
		}
		if (db == null || !db.isOpen()) {
			open();
		}
		db.insert(TABLE_NAME, null, values);
	}

	public void merge(ReplyRecord record) {
		ReplyRecord queryRecord = querySingleRecord(record.getUid(),
				record.getTopicId());
		if (queryRecord == null) {
			insert(record);
		} else {
			update(record);
		}
	}

	public int update(ReplyRecord record) {
		int count = -1;
		ContentValues values = new ContentValues();
		boolean needUpdate = false;
		// A field is written only when it carries a value: non-empty contents or url, or a status
		// other than -1. If none does, no query runs and -1 is returned; otherwise the result is
		// the number of rows matched on uid and topicId.
		if (!TextUtils.isEmpty(record.getContents())) {
			values.put(COLUMN_CONTENTS, record.getContents());
			needUpdate = true;
		}
		if (record.getStatus() != -1) {
			values.put(COLUMN_STATUS, record.getStatus());
			needUpdate = true;
		}
		if (!TextUtils.isEmpty(record.getURL())) {
			values.put(COLUMN_URL, record.getURL());
			needUpdate = true;
		}
		if (needUpdate) {
			if (db == null || !db.isOpen()) {
				open();
			}
			String where = COLUMN_UID + "=?" + " and " + COLUMN_TOPIC_ID + "=?";
			count = db.update(TABLE_NAME, values, where, new String[] {
					record.getUid(), record.getTopicId() });
		}
		return count;
	}

	public int queryAllNewReplyCount(String uid) {
		int count = 0;
		// Status 0 marks a reply as new.
		String where = COLUMN_UID + "=?"+" and "+COLUMN_STATUS + " = 0";
		Cursor cursor = db.query(TABLE_NAME, new String[] { COLUMN_STATUS },where, new String[] { uid }, null,
				null, null);
		// getCount covers every matching row, and the moveToFirst check leaves count at 0 for an
		// empty result.
		if (cursor.moveToFirst()) {
			count = cursor.getCount();
		}
		close();
		return count;
	}

	public void updateReplyStatus(String uid) {
		ContentValues cv = new ContentValues();
		// Marks all of the user's new replies as seen, so they drop out of both new-reply queries.
		cv.put(COLUMN_STATUS, "1");
		db.update(TABLE_NAME, cv,
				COLUMN_UID + " = ? and " + COLUMN_STATUS + " = 0",
				new String[] { uid });
	}

	public List<ReplyRecord> queryAllNewReply(String uid) {
		Cursor c = db.rawQuery("select * from reply where uid = ? and "
				+ COLUMN_STATUS + " = 0", new String[] { uid });
		List<ReplyRecord> list = new ArrayList<ReplyRecord>();
		ReplyRecord replyRecord = null;
		c.moveToFirst();
		int columnOrgId = 0;
		int columnCourseId = 0;
		int columnLessonId = 0;
		int columnTopicId = 0;
		int columnContents = 0;
		int columnStatus = 0;
		int columnUrl = 0;
		// Column indexes are looked up by name for each row, so the loop does not depend on the
		// column order of select *. uid comes from the argument, not from the row.
		while (!c.isAfterLast()) {
			replyRecord = new ReplyRecord();
			columnOrgId = c.getColumnIndex(COLUMN_ORG_ID);
			columnCourseId = c.getColumnIndex(COLUMN_COURSE_ID);
			columnLessonId = c.getColumnIndex(COLUMN_LESSON_ID);
			columnTopicId = c.getColumnIndex(COLUMN_TOPIC_ID);
			columnContents = c.getColumnIndex(COLUMN_CONTENTS);
			columnStatus = c.getColumnIndex(COLUMN_STATUS);
			columnUrl = c.getColumnIndex(COLUMN_URL);
			replyRecord.setOrgId(c.getString(columnOrgId));
			replyRecord.setCourseId(c.getString(columnCourseId));
			replyRecord.setLessonId(c.getString(columnLessonId));
			replyRecord.setTopicId(c.getString(columnTopicId));
			replyRecord.setContents(c.getString(columnContents));
			replyRecord.setStatus(c.getInt(columnStatus));
			replyRecord.setURL(c.getString(columnUrl));
			replyRecord.setUid(uid);
			list.add(replyRecord);
			c.moveToNext();
		}
		close();
		return list;
	}
}
