/*
 * Keeps per-user practice results in the practiceRecord table, one row per oid and uid pair, and
 * reads them back by lesson, course or organisation. Writes go through mergeSingle or
 * mergeSingleReplyWrite, which look up the row for that oid and uid and then call the private
 * update or insert. The two merge overloads wrap many such writes in one transaction that is
 * rolled back if any record fails. The db field is set only by open() or openReadonly(); the
 * transaction helpers rely on one of them having run, while the other public methods open the
 * database themselves. close() has no body, so the connection from DBHelper stays open between
 * calls.
 */
package com.teldaza.hellohsk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PracticeRecordDBHelper {
	private static final String TAG = "PracticeRecordDBHelper";

	static final String TABLE_NAME = "practiceRecord";

	/**
	 * Column names used to build every selection and ContentValues in this class. They must match
	 * the table created from DBHelper.CREATE_TABLE_PRACTICE_RECORD.
	 */
	static final String COLUMN_OID = "oid";
	static final String COLUMN_ORGID = "orgId";
	static final String COLUMN_COURSEID = "courseId";
	static final String COLUMN_LESSONID = "lessonId";
	static final String COLUMN_WRONG = "wrong";
	static final String COLUMN_RIGHT = "right";
	static final String COLUMN_TIMESTAMP = "timeStamp";
	static final String COLUMN_WRONG_TIMES = "wrongTimes";
	static final String COLUMN_RIGHT_TIMES = "rightTimes";
	static final String COLUMN_RESULT = "result";
	static final String COLUMN_ANSWER = "answer";
	static final String COLUMN_UID = "uid";

	DBHelper dbHelper;
	SQLiteDatabase db;

	public PracticeRecordDBHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		dbHelper.isTableExist(TABLE_NAME,
				dbHelper.CREATE_TABLE_PRACTICE_RECORD);
	}

	public PracticeRecordDBHelper open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public PracticeRecordDBHelper openReadonly() throws SQLException {
		db = dbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * These helpers do not open the database, so db must already be set by open() or
	 * openReadonly(). Each one checks isOpen and does nothing on a closed database.
	 */
	public void beginTransaction() {
		if (db.isOpen()) {
			db.beginTransaction();
		}
	}

	public void setTransactionSuccessful() {
		if (db.isOpen() && db.inTransaction()) {
			db.setTransactionSuccessful();
		}
	}

	/**
	 * The inTransaction check makes this a no-op when no transaction was begun, so it can be
	 * called in cleanup without tracking state.
	 */
	public void endTransaction() {
		if (db.isOpen() && db.inTransaction()) {
			db.endTransaction();
		}
	}

	public void close() {
	}

	/**
	 * Stamps each record with uid before merging, so both the lookup in mergeSingle and the stored
	 * row use this uid instead of whatever the record held.
	 */
	public boolean merge(Map<String, PracticeRecord> records,
			boolean appendWrongRight, String uid) {
		open();
		db.beginTransaction();
		try {
			for (Map.Entry<String, PracticeRecord> entry : records.entrySet()) {
				PracticeRecord record = entry.getValue();
				record.uid = uid;
				mergeSingle(entry.getValue(), appendWrongRight);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// mergeSingle rethrows any failure as a RuntimeException, which lands here. Returning
			// before setTransactionSuccessful makes the finally block's endTransaction roll back
			// every record merged so far.
			return false;
		} finally {
			db.endTransaction();
		}
		close();
		return true;
	}

	/**
	 * Works like the map overload, except that each record keeps its own uid.
	 */
	public boolean merge(List<PracticeRecord> objects, boolean appendWrongRight) {
		open();
		db.beginTransaction();
		try {
			for (PracticeRecord record : objects) {
				mergeSingle(record, appendWrongRight);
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

	/**
	 * Skips null records and those without an oid. Otherwise, whether a row exists for oid and uid
	 * decides between update and insert.
	 */
	private void mergeSingle(PracticeRecord record, boolean appendWrongRight) {
		try {
			if (record != null && !TextUtils.isEmpty(record.oid)) {
				StringBuffer sql = new StringBuffer();
				sql.append(COLUMN_OID).append("=?");
				sql.append(" and ").append(COLUMN_UID).append(" = ?");
				Cursor cursor = db.query(TABLE_NAME, new String[] {
						COLUMN_WRONG, COLUMN_RIGHT, COLUMN_WRONG_TIMES,
						COLUMN_RIGHT_TIMES }, sql.toString(),
						new String[] { record.oid, record.uid }, null, null,
						null, null);

				if (cursor.moveToFirst()) {
					do {
						// With appendWrongRight, the stored wrong and right are added to the
						// record's, and the stored wrongTimes and rightTimes replace the record's.
						// For example, record wrong 2 with stored wrong 3 and wrongTimes 7 gives
						// wrong 5 and wrongTimes 7. Without the flag, wrong and right are reset to
						// 0 and the record's own times are kept.
						if (appendWrongRight) {
							// append
							record.wrong += cursor.getInt(0);
							record.right += cursor.getInt(1);
							record.wrongTimes = cursor.getInt(2);
							record.rightTimes = cursor.getInt(3);
						} else {
							record.wrong = 0;
							record.right = 0;
						}
					} while (cursor.moveToNext());
					update(record);
				} else {
					// A new row starts its running totals from this attempt: wrongTimes 0 with
					// wrong 2 is inserted as wrongTimes 2.
					record.wrongTimes += record.wrong;
					record.rightTimes += record.right;
					insert(record);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "merge practiceRecord error");
			// Rethrowing lets the calling merge stop and roll back its transaction.
			throw new RuntimeException(e);
		}

	}

	/**
	 * Unlike mergeSingle, this writes the record exactly as given, with no change to its counts
	 * and no transaction. It picks update or insert by whether a row for uid and oid exists.
	 */
	public void mergeSingleReplyWrite(PracticeRecord record) {
		open();
		try {
			if (record != null && !TextUtils.isEmpty(record.oid)) {
				String query = "select id from practiceRecord where uid = ? and oid = ?";
				String values[] = { record.uid, record.oid };
				Cursor c = db.rawQuery(query, values);
				if (c.moveToFirst()) {
					update(record);
				} else {
					insert(record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "merge practiceRecord error");
			throw new RuntimeException(e);
		}

	}

	/**
	 * Returns the stored answer text for the topic and user, or null when no row exists.
	 */
	public String getSingleReplyWrite(String topicId, String uid) {
		String results = null;
		open();
		Cursor c = db.rawQuery(
				"select answer from practiceRecord where oid = ? and uid =?",
				new String[] { topicId, uid });
		if (c.moveToFirst()) {
			results = c.getString(c.getColumnIndex("answer"));
			c.close();
		} else {
			c.close();
		}
		return results;
	}

	public List<PracticeRecord> queryForUpdate(PracticeRecord param) {
		List<PracticeRecord> records = null;
		if (param == null)
			return records;

		StringBuffer sql = new StringBuffer();
		String[] selectionArgs = new String[2];

		// Only one scope filter is used, chosen in the order lesson, course, organisation. A param
		// with both lessonId and courseId set filters by lessonId alone.
		if (!TextUtils.isEmpty(param.lessonId)) {
			sql.append(COLUMN_LESSONID);
			sql.append("=?");
			selectionArgs[0] = param.lessonId;
		} else if (!TextUtils.isEmpty(param.courseId)) {
			sql.append(COLUMN_COURSEID);
			sql.append("=?");
			selectionArgs[0] = param.courseId;
		} else if (!TextUtils.isEmpty(param.orgId)) {
			sql.append(COLUMN_ORGID);
			sql.append("=?");
			selectionArgs[0] = param.orgId;
		}
		selectionArgs[1] = param.uid;
		Logger.e("queryForUpdate selection", "" + sql);
		sql.append(" and uid=? ");
		// Only rows with at least one wrong or right count are returned.
		sql.append("and (wrong>0 or right>0)");
		records = new ArrayList<PracticeRecord>();
		PracticeRecord record = null;
		openReadonly();
		Cursor cursor = null;
		boolean exception = false;
		try {
			String[] fields = { COLUMN_OID, COLUMN_WRONG, COLUMN_RIGHT,
					COLUMN_WRONG_TIMES, COLUMN_RIGHT_TIMES, COLUMN_ORGID,
					COLUMN_COURSEID, COLUMN_LESSONID, COLUMN_RESULT,
					COLUMN_ANSWER, COLUMN_TIMESTAMP };
			cursor = db.query(TABLE_NAME, fields, sql.toString(),
					selectionArgs, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					record = new PracticeRecord();
					record.oid = cursor.getString(0);
					record.wrong = cursor.getInt(1);
					record.right = cursor.getInt(2);
					record.wrongTimes = cursor.getInt(3);
					record.rightTimes = cursor.getInt(4);
					record.orgId = cursor.getString(5);
					record.courseId = cursor.getString(6);
					record.lessonId = cursor.getString(7);
					record.result = cursor.getInt(8);
					record.answer = cursor.getString(9);
					record.timeStamp = cursor.getString(10);
					records.add(record);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "query practiceRecord error");
		}
		if (exception)
			System.out.println("答题记录异常");
		close();
		return records;
	}

	/**
	 * Returns null when oid or uid is empty, when no row matches, or when the query throws. The
	 * column indexes below follow the order of fields.
	 */
	public PracticeRecord querySingleRecord(String oid, String uid) {
		PracticeRecord record = null;

		if (StringUtil.isEmpty(oid) || StringUtil.isEmpty(uid))
			return record;

		StringBuffer sql = new StringBuffer();
		String[] selectionArgs = { oid, uid };
		sql.append("oid=? and uid=? ");
		openReadonly();
		Cursor cursor = null;
		try {
			String[] fields = { COLUMN_OID, COLUMN_WRONG, COLUMN_RIGHT,
					COLUMN_WRONG_TIMES, COLUMN_RIGHT_TIMES, COLUMN_ORGID,
					COLUMN_COURSEID, COLUMN_LESSONID, COLUMN_RESULT,
					COLUMN_ANSWER, COLUMN_TIMESTAMP };
			cursor = db.query(TABLE_NAME, fields, sql.toString(),
					selectionArgs, null, null, null, null);
			if (cursor.moveToFirst()) {
				record = new PracticeRecord();
				record.oid = cursor.getString(0);
				record.wrong = cursor.getInt(1);
				record.right = cursor.getInt(2);
				record.wrongTimes = cursor.getInt(3);
				record.rightTimes = cursor.getInt(4);
				record.orgId = cursor.getString(5);
				record.courseId = cursor.getString(6);
				record.lessonId = cursor.getString(7);
				record.result = cursor.getInt(8);
				record.answer = cursor.getString(9);
				record.timeStamp = cursor.getString(10);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();
		return record;
	}


	/**
	 * count(oid) counts the rows with a non-null oid for this lesson and user, that is, how many
	 * items in the lesson have a record. The result stays 0 if the query yields no row.
	 */
	public int getFinishedPracticeInOneLesson(String lessonId, String uid) {
		Logger.e("getFinishedPracticeInOneLesson", "" + lessonId);
		StringBuffer sql = new StringBuffer("select count(");
		sql.append(COLUMN_OID).append(") from ").append(TABLE_NAME)
				.append(" where ").append(COLUMN_LESSONID).append("=? and ")
				.append(COLUMN_UID).append("=?");
		int count = 0;
		open();
		Cursor cursor = db.rawQuery(sql.toString(), new String[] { lessonId,
				uid });
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		Logger.e("getFinishedPracticeInOneLesson count", "" + count);
		close();
		return count;
	}

	/**
	 * Assigns uid to rows stored without one, in three tables: practice rows with any wrong or
	 * right count, completeProgress rows with status 1, and every message row lacking a uid. An
	 * empty uid changes nothing.
	 */
	public void updateUid(String uid) {
		if (!TextUtils.isEmpty(uid)) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_UID, uid);
			String where = "uid is null and (wrong >0 or right > 0)";
			open();
			int count = db.update(TABLE_NAME, values, where, null);
			Logger.d("updated:" + count);
			count = db.update("completeProgress", values,
					"uid is null and status=1 ", null);
			Logger.d("updated:" + count);
			count = db.update("message", values,
					"uid is null", null);
			Logger.d("updated:" + count);
			close();

		}
	}

	/**
	 * Updates the row for record.oid and record.uid and returns the number of rows changed. The
	 * timestamp is refreshed from Utils.getTimestamp() instead of being taken from the record, and
	 * uid is written only when non-empty.
	 */
	private int update(PracticeRecord record) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_WRONG, record.wrong);
		values.put(COLUMN_RIGHT, record.right);
		values.put(COLUMN_WRONG_TIMES, record.wrongTimes);
		values.put(COLUMN_RIGHT_TIMES, record.rightTimes);
		values.put(COLUMN_RESULT, record.result);
		values.put(COLUMN_ANSWER, record.answer);
		values.put(COLUMN_TIMESTAMP, Utils.getTimestamp());
		if (!TextUtils.isEmpty(record.uid)) {
			values.put(COLUMN_UID, record.uid);
		}
		String where = COLUMN_OID + "=?" + " and " + COLUMN_UID + "=?";
		return db.update(TABLE_NAME, values, where, new String[] { record.oid,
				record.uid });
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails.
	 */
	private long insert(PracticeRecord record) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_OID, record.oid);
		values.put(COLUMN_ORGID, record.orgId);
		values.put(COLUMN_COURSEID, record.courseId);
		values.put(COLUMN_LESSONID, record.lessonId);
		values.put(COLUMN_WRONG, record.wrong);
		values.put(COLUMN_RIGHT, record.right);
		values.put(COLUMN_TIMESTAMP, Utils.getTimestamp());
		values.put(COLUMN_WRONG_TIMES, record.wrongTimes);
		values.put(COLUMN_RIGHT_TIMES, record.rightTimes);
		values.put(COLUMN_RESULT, record.result);
		values.put(COLUMN_ANSWER, record.answer);
		values.put(COLUMN_UID, record.uid);
		return db.insert(TABLE_NAME, null, values);
	}
}
