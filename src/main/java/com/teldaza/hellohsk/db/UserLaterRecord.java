/*
 * Keeps one row per user id in user_later_record, holding the course, lesson and org the user last
 * stood at, so it can be read back later. Both methods open a writable database on demand when db
 * is null or closed, and close does nothing.
 */
package com.teldaza.hellohsk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.hellohsk.pojo.UserStudyRecord;

public class UserLaterRecord {
    SQLiteDatabase db;
    DBHelper dbHelper;
    static final String TABLE_NAME = "user_later_record";
    static final String COLUMN_ID = "id";
    static final String COLUMN_COURSE_ID = "courseId";
    static final String COLUMN_LESSON_ID = "lessonId";
    static final String COLUMN_ORG_ID = "orgId";
    static final String COLUMN_UID = "uid";
    static final String COLUMN_ORG_TYPE = "orgtype";

    public UserLaterRecord(Context ctx) {
        dbHelper = DBHelper.getInstance(ctx);
        dbHelper.isTableExist(TABLE_NAME, dbHelper.CREATE_USER_LATER_RECORD);
    }

    public UserLaterRecord open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
    }

    public UserStudyRecord queryUserLaterRecord(String uid) {
        UserStudyRecord record = null;
        if (db == null || !db.isOpen())
            open();
        // Because of select *, columns are found by name through getColumnIndex rather than by
        // position.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where uid = ? ", new String[] { uid });
        // Only the first matching row is read; null is returned when the user has none.
        if (cursor.moveToFirst()) {
            record = new UserStudyRecord();
            record.setCourseId(cursor.getString(cursor.getColumnIndex(COLUMN_COURSE_ID)));
            record.setLessonId(cursor.getString(cursor.getColumnIndex(COLUMN_LESSON_ID)));
            record.setOrgId(cursor.getString(cursor.getColumnIndex(COLUMN_ORG_ID)));
            record.setUid(cursor.getString(cursor.getColumnIndex(COLUMN_UID)));
        }
        cursor.close();
        return record;
    }

    public void insertOrUpdateUserRecord(String uid, String lessonId, String orgId, String courseId) {
        if (db == null || !db.isOpen())
            open();
        Cursor cursor = null;
        try {
            String[] uids = new String[] { uid };
            cursor = db.rawQuery("select " + COLUMN_ID + " from " + TABLE_NAME + " where uid = ? ", uids);
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_COURSE_ID, courseId);
            cv.put(COLUMN_LESSON_ID, lessonId);
            cv.put(COLUMN_ORG_ID, orgId);
            // An existing row is updated in place with the three values and keeps its uid;
            // otherwise uid is added and a new row is inserted.
            if (cursor.getCount() != 0) {
                db.update(TABLE_NAME, cv, "uid = ?", uids);
            } else {
                cv.put(COLUMN_UID, uid);
                db.insert(TABLE_NAME, null, cv);
            }
        } finally {
            // Closes the lookup cursor even when update or insert throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
