/*
 * Manages the topicGroup table, which maps each topic oid of a lesson to a numbered group, and
 * reports per-group practice counts by joining that table with practiceRecord. Every public method
 * except deleteTopics first calls open to get a writable database from the shared DBHelper. close
 * does nothing, so db keeps that connection.
 */
package com.teldaza.hellohsk.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.hellohsk.pojo.TopicGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicGroupDBHelper {

    SQLiteDatabase db;
    DBHelper dbHelper;
    static final String TABLE_NAME = "topicGroup";
    static final String COLUMN_LESSON_ID = "lessonId";
    static final String COLUMN_GROUP_ID = "groupId";
    static final String COLUMN_OID = "oid";
    static final String COLUMN_POID = "poid";

    public TopicGroupDBHelper(Context ctx) {
        dbHelper = DBHelper.getInstance(ctx);
        // Passes the topicGroup create statement along with the table name before any query runs.
        dbHelper.isTableExist(TABLE_NAME, dbHelper.CREATE_TABLE_TOPIC_GROUP);
    }

    public TopicGroupDBHelper open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
    }

    /**
     * Inserts every group row in one transaction; an exception rolls all of them back and returns
     * false, and a null or empty list returns false without opening the database.
     */
    public boolean insertTopics(List<TopicGroup> topics) {
        if (topics == null || topics.size() == 0)
            return false;

        open();
        db.beginTransaction();
        try {
            for (TopicGroup tg : topics) {
                insertTopic(tg);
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

    public List<TopicGroup> queryGroups(String lessonId) {
        List<TopicGroup> topics = null;
        StringBuffer sb = new StringBuffer("select t2.").append(COLUMN_GROUP_ID).append(", count(t1.oid), count(t2.oid) from ");
        sb.append("practiceRecord").append(" t1,");
        // SQLite matches table names without regard to case, so TopicGroup here reads the
        // topicGroup table.
        sb.append("TopicGroup").append(" t2");
        // Inner join: a group with no matching practiceRecord row is left out, and the list stays
        // null when no group matches.
        sb.append(" where t2.lessonId=? and t1.oid = t2.oid group by t2.").append(COLUMN_GROUP_ID).append("; ");
        open();
        Cursor cursor = db.rawQuery(sb.toString(), new String[] { lessonId });
        if (cursor.moveToFirst()) {
            topics = new ArrayList<TopicGroup>();
            do {
                TopicGroup tg = new TopicGroup(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                topics.add(tg);
            } while (cursor.moveToNext());
            cursor.close();
        }
        close();
        return topics;
    }

    @SuppressLint("UseSparseArrays")
    public Map<Integer, TopicGroup> queryGrouProgress(String lessonId) {
        Map<Integer, TopicGroup> progresses = null;
        StringBuffer sb = new StringBuffer("select t2.").append(COLUMN_GROUP_ID).append(", count(t1.oid), count(t2.oid) from ");
        sb.append("TopicGroup").append(" t2");
        // The left join keeps every group of the lesson: count(t1.oid) counts only matched
        // practice rows and count(t2.oid) counts all topic rows, so a group of 20 topics with 5
        // practiced yields its groupId, 5, 20.
        sb.append(" left join ").append("practiceRecord");
        sb.append(" t1 on t1.oid = t2.oid where t2.lessonId=? group by t2.").append(COLUMN_GROUP_ID).append("; ");
        open();
        Cursor cursor = db.rawQuery(sb.toString(), new String[] { lessonId });
        if (cursor.moveToFirst()) {
            // Keyed by groupId; stays null when the lesson has no group rows.
            progresses = new HashMap<Integer, TopicGroup>();
            do {
                TopicGroup tg = new TopicGroup(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                progresses.put(cursor.getInt(0), tg);
            } while (cursor.moveToNext());
            cursor.close();
        }
        close();
        return progresses;
    }

    /**
     * Leaves poid out of the row, so that column takes the table's default; it relies on db set by
     * an earlier open.
     */
    public long insertTopic(TopicGroup topic) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_GROUP_ID, topic.groupId);
        initialValues.put(COLUMN_LESSON_ID, topic.lessonId);
        initialValues.put(COLUMN_OID, topic.oid);
        return db.insert(TABLE_NAME, null, initialValues);
    }

    public int countTopics(String lessonId) {
        StringBuffer sb = new StringBuffer("SELECT COUNT(oid) FROM ");
        sb.append(TABLE_NAME).append(" where lessonId=? ");
        int count = 0;
        open();
        Cursor cursor = db.rawQuery(sb.toString(), new String[] { lessonId });
        // On a fresh cursor, moveToNext lands on the first row, which is the single count row.
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        close();
        return count;
    }

    /**
     * Does not call open, so db must already be set by an earlier call on this helper, or this
     * throws NullPointerException.
     */
    public void deleteTopics(String lesson) {
        db.delete(TABLE_NAME, "lessonId=?", new String[] { lesson });
    }

}
