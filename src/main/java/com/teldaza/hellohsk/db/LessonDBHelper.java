/*
 * Reads and replaces the lesson_attribute rows of one organisation, each a lesson id with its free
 * value. saveLessonsAttribute swaps the whole set for an orgId inside one transaction, so the old
 * rows go only if all the new ones are written. Rows of other organisations are not touched.
 */
package com.teldaza.hellohsk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.hellohsk.pojo.LessonAttribute;

import java.util.ArrayList;
import java.util.List;

/** The lesson attributes (free or locked) of each organisation, as the server last gave them. */
public class LessonDBHelper {
	static final String TABLE_NAME = "lesson_attribute";
	private final DBHelper dbHelper;

	public LessonDBHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		// Creates the table if the file lacks it, before any query runs.
		dbHelper.isTableExist(TABLE_NAME, dbHelper.CREATE_TABLE_LESSON_ATTRIBUTE);
	}

	public List<LessonAttribute> queryLessonAttributeByOrgId(String orgId) {
		List<LessonAttribute> list = new ArrayList<LessonAttribute>();
		Cursor c = dbHelper.getReadableDatabase().rawQuery("select lid, free from lesson_attribute where orgId = ?",
				new String[] { orgId });
		// An orgId with no rows gives an empty list, not null.
		while (c.moveToNext()) {
			LessonAttribute attribute = new LessonAttribute();
			attribute.setLid(c.getString(0));
			attribute.setFree(c.getInt(1));
			list.add(attribute);
		}
		c.close();
		return list;
	}

	public void saveLessonsAttribute(List<LessonAttribute> attributes, String orgId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting first makes this a full replace: lessons missing from the new list are
			// dropped, and an empty list clears the organisation.
			db.delete(TABLE_NAME, "orgId = ?", new String[] { orgId });
			for (LessonAttribute attribute : attributes) {
				ContentValues cv = new ContentValues();
				cv.put("orgId", orgId);
				cv.put("lid", attribute.getLid());
				cv.put("free", attribute.getFree());
				db.insert(TABLE_NAME, null, cv);
			}
			// If anything throws before this line, endTransaction rolls back the inserts and the
			// delete together.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
