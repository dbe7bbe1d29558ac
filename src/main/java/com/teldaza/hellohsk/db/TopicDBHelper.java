/*
 * Reads and writes the topic table, which holds each topic's XML text by oid and lessonId, and
 * fills the topicGroup table that splits long lessons into numbered groups. Write methods call
 * open to get a writable database from the shared DBHelper. Read methods call openReadonly only
 * when db is null or closed. The connection stays in the db field between calls, since close has
 * an empty body. groupTopics and insertTopics replace a lesson's stored topics inside one
 * transaction, and queryTopics can narrow its result to one group through topicGroup.
 */
package com.teldaza.hellohsk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teldaza.hellohsk.pojo.TopicForDB;
import com.teldaza.hellohsk.pojo.TopicGroup;
import com.teldaza.hellohsk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopicDBHelper {

    /**
     * Connection set by open or openReadonly; the private insert helpers use it directly, so one
     * of those must have run first.
     */
    SQLiteDatabase db;
    DBHelper dbHelper;
    static final String TABLE_NAME = "topic";
    static final String COLUMN_OID = "oid";
    static final String COLUMN_LESSON = "lessonId";
    static final String COLUMN_XMLTEXT = "xmlText";

    public TopicDBHelper(Context ctx) {
        dbHelper = DBHelper.getInstance(ctx);
    }

    public TopicDBHelper open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public TopicDBHelper openReadonly() throws SQLException {
        db = dbHelper.getReadableDatabase();
        return this;
    }

    public void close() {
    }

    public List<TopicForDB> queryTopics(String lessonId, int groupId) {
        // One parameter for the lesson alone, five when the group filter adds four more
        // placeholders.
        String[] params = new String[groupId > 0 ? 5 : 1];
        StringBuffer sb = new StringBuffer("select oid, lessonId ,");
        sb.append(COLUMN_XMLTEXT).append(" from ").append(TABLE_NAME);
        sb.append(" where lessonId=?");
        params[0] = lessonId;
        if (groupId > 0) {
            // With a group, a topic is kept if it sits in the group as a top-level row (poid 0),
            // or if any of its children sits there, since a child's poid names its parent; the
            // union drops repeats.
            sb.append(" and oid in (select oid from ").append(TopicGroupDBHelper.TABLE_NAME).append(" where lessonId=? and ");
            sb.append(TopicGroupDBHelper.COLUMN_GROUP_ID).append("=? and poid = 0 union select poid from ").append(
                            TopicGroupDBHelper.TABLE_NAME).append(" where lessonId=? and ").append(TopicGroupDBHelper.COLUMN_GROUP_ID)
                            .append("=? ").append(" and poid != 0 group by poid )");
            // Example for lesson "L1" and group 2: params become L1, L1, "2", L1, "2", matching
            // the placeholders from left to right.
            params[1] = lessonId;
            params[2] = "" + groupId;
            params[3] = lessonId;
            params[4] = params[2];
        }

        sb.append(";");
        // Stays null when no row matches, so callers get null rather than an empty list.
        List<TopicForDB> topicList = null;
        if (db == null || !db.isOpen())
            openReadonly();
        Cursor cursor = db.rawQuery(sb.toString(), params);
        if (cursor.moveToFirst()) {
            topicList = new ArrayList<TopicForDB>();
            do {
                // Columns 0 to 2 follow the select order oid, lessonId, xmlText.
                TopicForDB topic = new TopicForDB(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                topicList.add(topic);
            } while (cursor.moveToNext());
            cursor.close();
        }
        close();
        return topicList;
    }

    /**
     * Stores the topics of a lesson; lessons with more than 35 topics are
     * additionally split into groups of 20 topics.
     *
     * @param topics
     * @param lessonId
     * @return
     */
    public boolean groupTopics(List<TopicForDB> topics, String lessonId) {
        // Returns false without touching the database for null or empty topics or an empty lesson
        // id; every other path also ends by returning false.
        if (topics == null || topics.size() == 0 || TextUtils.isEmpty(lessonId))
            return false;
        StringBuffer sb = new StringBuffer("select count(" + COLUMN_OID + ") from " + TABLE_NAME + " where lessonId=? ");
        open();
        Cursor cursor = db.rawQuery(sb.toString(), new String[] { lessonId });
        db.beginTransaction();
        try {
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                // Stored rows are deleted only when some exist and they are fewer than the new
                // list; with none stored, or as many or more, the new topics are inserted next to
                // what is there.
                if (count > 0 && count < topics.size()) {
                    db.delete(TABLE_NAME, "lessonId=?", new String[] { lessonId });
                }
                cursor.close();
            }
            for (TopicForDB topic : topics) {
                insertSingleTopic(topic);
            }
            // Group rows are written only for lessons with more topics than
            // Utils.MAX_TOPICS_WITHOUT_GROUP.
            if (topics.size() > Utils.MAX_TOPICS_WITHOUT_GROUP) {
                int groupId = 1;
                int totalGroupNum = Utils.getGroupCount(topics.size());
                int i = 1;
                for (TopicForDB t : topics) {
                    // A topic with children gets no topicGroup row of its own; each child gets a
                    // row whose poid is the parent's oid, and queryTopics uses that poid to return
                    // the parent.
                    if (t.childrenOid != null && !t.childrenOid.isEmpty()) {
                        for (String oid : t.childrenOid) {
                            TopicGroup tg = new TopicGroup(Integer.parseInt(oid), lessonId, groupId);
                            tg.poid = Integer.parseInt(t.oid);
                            insertTopic(tg);
                        }
                    } else {
                        TopicGroup tg = new TopicGroup(Integer.parseInt(t.oid), lessonId, groupId);
                        insertTopic(tg);
                    }
                    // i counts parent-level topics, not children, so groupId rises after every
                    // TOPICS_PER_GROUP topics and stops at totalGroupNum; with 20 per group and 3
                    // groups, topics 1–20 go to group 1, 21–40 to group 2, and 41 onward stay in
                    // group 3.
                    if (i % Utils.TOPICS_PER_GROUP == 0 && groupId < totalGroupNum)
                        groupId++;
                    i++;
                }
            }
            // A NumberFormatException from a non-numeric oid, or any other failure, skips this
            // line, so endTransaction rolls back the delete and every insert.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        close();
        return false;
    }

    /**
     * Unlike TopicGroupDBHelper.insertTopic, this also writes poid, and it uses this helper's db,
     * so its rows join the transaction opened in groupTopics.
     */
    private long insertTopic(TopicGroup topic) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(TopicGroupDBHelper.COLUMN_GROUP_ID, topic.groupId);
        initialValues.put(COLUMN_LESSON, topic.lessonId);
        initialValues.put(TopicGroupDBHelper.COLUMN_POID, topic.poid);
        initialValues.put(COLUMN_OID, topic.oid);
        return db.insert(TopicGroupDBHelper.TABLE_NAME, null, initialValues);
    }

    /**
     * Clears both tables for the lesson in two separate statements with no transaction around
     * them.
     */
    public void clearTopicByLid(String lessonId) {
        open();
        db.execSQL("delete from " + TABLE_NAME + " where lessonId = ?", new String[] { lessonId });
        db.execSQL("delete from " + TopicGroupDBHelper.TABLE_NAME + " where lessonId = ?", new String[] { lessonId });
    }

    /**
     * Same replace rule and transaction as groupTopics, without writing topicGroup rows; false is
     * returned on every path.
     */
    public boolean insertTopics(List<TopicForDB> topics, String lesson) {
        if (topics == null || topics.size() == 0)
            return false;
        StringBuffer sb = new StringBuffer("select count(" + COLUMN_OID + ") from " + TABLE_NAME + " where lessonId=? ");
        open();
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sb.toString(), new String[] { lesson });
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0 && count < topics.size()) {
                    db.delete(TABLE_NAME, "lessonId=?", new String[] { lesson });
                }
                cursor.close();
            }
            for (TopicForDB topic : topics) {
                insertSingleTopic(topic);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        close();
        return false;
    }

    private long insertSingleTopic(TopicForDB topic) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_LESSON, topic.lessonId);
        initialValues.put(COLUMN_XMLTEXT, topic.xmlText);
        initialValues.put(COLUMN_OID, topic.oid);
        return db.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Returns 0 when the query yields no row.
     */
    public int getTopicCount(String lesson) {
        StringBuffer sb = new StringBuffer("Select count(");
        sb.append(COLUMN_OID).append(")").append(" from ").append(TABLE_NAME);
        sb.append(" where lessonId =? ");
        if (db == null || !db.isOpen())
            openReadonly();
        Cursor cursor = db.rawQuery(sb.toString(), new String[] { lesson });
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
        }
        close();
        return count;
    }

    /**
     * Removes only topic rows; the lesson's topicGroup rows stay in place.
     */
    public void deleteLessonDatas(String lesson) {
        open();
        db.delete(TABLE_NAME, "lessonId=?", new String[] { lesson });
        close();
    }

}
