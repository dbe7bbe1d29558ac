/*
 * Keeps per-lesson learning progress for each user in the completeProgress table and merges new
 * progress into it. merge stamps the user id on every incoming record and runs mergeSingle for
 * each one inside a single transaction. mergeSingle looks up the row by org, course, lesson and
 * user, then chooses update or insert. For records not marked fromServer, it also recomputes the
 * practice percentage and the status from the stored and incoming values. The list queries build
 * their filter through genSelection, and queryProgressByCourse divides the stored totals by a
 * count the caller supplies.
 */
package com.teldaza.hellohsk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompleteProgressDBHelper {

	private static final String TAG = "CompleteProgresDBHelper---";
	static final String TABLE_NAME = "completeProgress";
	static final String COLUMN_ORGID = "orgId";
	static final String COLUMN_UID = "uid";
	static final String COLUMN_COURSEID = "courseId";
	static final String COLUMN_LESSONID = "lessonId";
	static final String COLUMN_INTRO = "intro";
	static final String COLUMN_WORDS = "words";
	static final String COLUMN_PHRASE = "phrase";
	static final String COLUMN_PRACTICE = "practice";
	static final String COLUMN_PRACTICE_COUNT = "practiceCount";
	static final String COLUMN_TEST = "test";
	static final String COLUMN_STATUS = "status";
	static final String COLUMN_TOTAL = "total";
	static final String COLUMN_FINISHED_PRACTICE = "finishedPC";

	SQLiteDatabase db; // 用于管理创建的数据库
	DBHelper dbHelper; // 继承SQLiteOpenHelper的类

	public CompleteProgressDBHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		dbHelper.isTableExist(TABLE_NAME,
				dbHelper.CREATE_TABLE_COMPLETE_PROGRESS);

	} // 开启或创建数据库

	public CompleteProgressDBHelper open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public CompleteProgressDBHelper openReadonly() throws SQLException {
		db = dbHelper.getReadableDatabase();
		return this;
	}

	public void close() {

	}

	/**
	 * @param records
	 * @param uid
	 */
	public boolean merge(Map<String, CompleteProgress> records, String uid) {
		// Returns true only when every record was merged and the transaction committed. A null or
		// empty map returns false without opening the database. Any exception is printed and rolls
		// back every record of this call.
		boolean status = false;
		if (records != null && !records.isEmpty()) {
			open();
			db.beginTransaction();
			try {
				for (Map.Entry<String, CompleteProgress> entry : records
						.entrySet()) {
					// Writes uid into the caller's own record objects, replacing whatever they
					// held, so each row is stored under this user.
					entry.getValue().uid = uid;
					mergeSingle(entry.getValue());
				}

				db.setTransactionSuccessful();
				status = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			close();

		}
		return status;
	}

	private void mergeSingle(CompleteProgress record) {
		// Skips null records and records without a lessonId. The lookup matches orgId, courseId,
		// lessonId and uid, but update later matches only lessonId and uid.
		if (record != null && !TextUtils.isEmpty(record.lessonId)) {
			StringBuffer selection = new StringBuffer();

			selection.append(COLUMN_ORGID).append("=?");
			selection.append(" and ").append(COLUMN_COURSEID).append("=?");
			selection.append(" and ").append(COLUMN_LESSONID).append("=?");
			selection.append(" and ").append(COLUMN_UID).append("=? ");

			// The cursor reads below depend on this column order: index 0 is practiceCount, 1
			// total, 2 intro, 3 words, 4 phrase and 5 practice.
			Cursor c = db.query(TABLE_NAME, new String[] {
					COLUMN_PRACTICE_COUNT, COLUMN_TOTAL, COLUMN_INTRO,
					COLUMN_WORDS, COLUMN_PHRASE, COLUMN_PRACTICE },
					selection.toString(), new String[] { record.orgId,
							record.courseId, record.lessonId, record.uid },
					null, null, null, null);
			if (c.moveToFirst()) {            
                    // A record from the server skips all recalculation and goes straight to update
                    // with its own values.
                    if(record.fromServer){                        
                    }else{
                        // A stored total of 100 ends the merge here, so a local record leaves a
                        // completed lesson unchanged.
                        if (c.getInt(1) == 100) {                        
                            c.close();
                            return;
                        }   
                        // A stored practice count takes priority; the incoming count is used only
                        // when the stored one is 0.
                        int practiceCount = c.getInt(0); 
                        if(practiceCount == 0){
                            practiceCount = record.practiceCount;
                        }
                        // Example: finished 3 and practiceCount 7 give ceil(300.0 / 7) =
                        // ceil(42.86) = 43. This is skipped once the stored practice reaches 100,
                        // or when either count is 0, which also keeps the divisor non-zero.
                        if(c.getInt(5)<100 && practiceCount>0 && record.finished>0){                
                            record.practice = (int) Math.ceil((0.0 + record.finished) * 100.0 / practiceCount);
                        }
                        // Positive stored section values replace the incoming ones, so a section
                        // already recorded keeps its stored value.
                        if (c.getInt(2) > 0) {
                            record.intro = c.getInt(2);
                        }
                        if (c.getInt(3) > 0) {
                            record.words = c.getInt(3);
                        }
                        if (c.getInt(4) > 0) {
                            record.phrase = c.getInt(4);
                        }
                        
                        // Utils.calculateProgress runs on the merged record before the stored
                        // total is compared with record.total.
                        Utils.calculateProgress(record);  
                        // 若当前完成进度重新从服务上获得，则暂不改变该课学习状态，
                        //  根据当前进度是否小于服务获得的进度计算该课的学习状态
                        if(c.getInt(1) < record.total){
                            record.status = 1;
                        }
                    
                    }          
				c.close();
				// update writes only positive section values, so zeros left in the record do not
				// erase stored ones.
				update(record);
			} else {
			    c.close();
			    if(record.fromServer){
                     
                    }else{
                        // This path uses integer division, which truncates: finished 3 and
                        // practiceCount 7 give 300 / 7 = 42. The update path rounds the same case
                        // up to 43.
                        if (record.practiceCount > 0 && record.finished > 0) {
                            record.practice =  record.finished * 100/record.practiceCount;
                        }
                        // A new row from a local record always starts with status 1.
                        record.status = 1;                
    
                        Utils.calculateProgress(record);
                    }                   
                    
                    
    				insert(record);
			}
		}
	}
	
	public CompleteProgress getLessonRecord(String lessonId, String uid){
	    // Matches only lessonId and uid. When several rows match, the loop overwrites the same
	    // object, so the last row's values are returned. Returns null when nothing matches.
	    String selection = COLUMN_LESSONID+"=? and "+COLUMN_UID+"=?";
	    open();
	    Cursor c = db.query(TABLE_NAME, new String[] {
                COLUMN_ORGID, COLUMN_COURSEID, COLUMN_LESSONID, COLUMN_INTRO,
                COLUMN_WORDS, COLUMN_PHRASE, COLUMN_PRACTICE,COLUMN_PRACTICE_COUNT,COLUMN_STATUS,COLUMN_TOTAL,COLUMN_FINISHED_PRACTICE},
                selection, new String[] { lessonId, uid }, null, null, null);
	    CompleteProgress record = null;
	    if(c.moveToFirst()){
	        record = new CompleteProgress();
	        do{
	            record.orgId = c.getString(0);
	            record.courseId = c.getString(1);
	            record.lessonId = c.getString(2);
	            record.intro = c.getInt(3);
	            record.words = c.getInt(4);
	            record.phrase = c.getInt(5);
	            record.practice = c.getInt(6);
	            record.practiceCount = c.getInt(7);
	            record.status = c.getInt(8);
	            record.total = c.getInt(9);
	            record.finished = c.getInt(10);
	        }while(c.moveToNext());
	    }
	    c.close();
	    close();
	    return record;
	}
	
	/**
     * 获取orgId下完成进度总和除以allCount的结果
     * @param uid 用户ＩＤ
     * @param orgId
     * @param allCount
     * @return
     */
    public double queryProgressByCourse(String uid ,String orgId,int allCount){
        // Sums total over the user's rows for orgId, then divides by allCount using integer
        // division. Example: totals 100 and 50 with allCount 4 give 150 / 4 = 37, returned as
        // 37.0. Returns 0 when no row matches or allCount is not positive.
        open();
        Cursor cursor=  db.query(TABLE_NAME,
                new String[]{
                    "total"
                },
                "uid = ? and orgId = ? ",
                new String[] {
                        uid ,
                        orgId
                }, null, null,
                null);
        int count = cursor.getCount();
        int progress = 0;
        if(count > 0 && allCount > 0){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                int total = cursor.getInt(0);
                progress += total;
                cursor.moveToNext();
            }
            progress = progress/allCount;
        }
        
        cursor.close();
        return progress;
    }
	
	/**
	 * Loads only lessonId and total for the rows that genSelection matches. A null param returns
	 * null; no matching rows returns an empty list.
	 */
	public List<CompleteProgress> queryListTotal(CompleteProgress param){
        List<CompleteProgress> records = null;
        if(param != null){
            Cursor c = null;
            try {
                StringBuffer selection = new StringBuffer();
                String[] args = new String[2];

                genSelection(param, selection, args);

                open();
                c = db.query(
                        TABLE_NAME,
                        new String[] { COLUMN_LESSONID, COLUMN_TOTAL },
                        selection.toString(), args, null, null, null, null);
                records = new ArrayList<CompleteProgress>();

                if (c.moveToFirst()) {
                    do {
                        CompleteProgress record = new CompleteProgress();					
                        record.lessonId = c.getString(0);
                        record.total = c.getInt(1);
                        records.add(record);
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                }
                close();
            }
        }
        return records;
    }
    
	/** 
	 * @param param CompleteProgress param
	 * @return 
	 */
	public List<CompleteProgress> queryList(CompleteProgress param) {
		// Uses the same filter as queryListTotal but loads every progress column. A null param
		// returns null; no matching rows returns an empty list.
		List<CompleteProgress> records = null;
		if (param != null) {
			Cursor c = null;
			try {
				StringBuffer selection = new StringBuffer();
				String[] args = new String[2];

				genSelection(param, selection, args);

				open();
				c = db.query(
						TABLE_NAME,
						new String[] { COLUMN_ORGID, COLUMN_COURSEID,
								COLUMN_LESSONID, COLUMN_INTRO, COLUMN_WORDS,
								COLUMN_PHRASE, COLUMN_PRACTICE, COLUMN_PRACTICE_COUNT,COLUMN_STATUS, COLUMN_TOTAL, COLUMN_FINISHED_PRACTICE },
						selection.toString(), args, null, null, null, null);
				records = new ArrayList<CompleteProgress>();

				if (c.moveToFirst()) {
					do {
						CompleteProgress record = new CompleteProgress();

						record.orgId = c.getString(0);
						record.courseId = c.getString(1);
						record.lessonId = c.getString(2);
						record.intro = c.getInt(3);
						record.words = c.getInt(4);
						record.phrase = c.getInt(5);
						record.practice = c.getInt(6);
						record.practiceCount = c.getInt(7);
						record.status = c.getInt(8);
						record.total = c.getInt(9);	
						record.finished = c.getInt(10);
						records.add(record);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) {
					c.close();
				}
				close();
			}
		}
		return records;
	}

	/**
	 * Fills selection and both args slots in place. status 1 adds a literal status=1 condition.
	 * Next comes the first non-empty of lessonId, courseId and orgId, or lessonId "-1" if all are
	 * empty. uid is always added, as "-1" when empty. Example: courseId "c1" with an empty uid
	 * gives "courseId=? and uid=? " and args {"c1", "-1"}.
	 */
	private void genSelection(CompleteProgress param, StringBuffer selection,
			String[] args) {
		if(param.status == 1){
			selection.append(COLUMN_STATUS).append("=1 and ");
		}
		if (!TextUtils.isEmpty(param.lessonId)) {
			selection.append(COLUMN_LESSONID).append("=?");
			args[0] = param.lessonId;
		} else if (!TextUtils.isEmpty(param.courseId)) {
			selection.append(COLUMN_COURSEID).append("=?");
			args[0] = param.courseId;
		} else if (!TextUtils.isEmpty(param.orgId)) {
			selection.append(COLUMN_ORGID).append("=?");
			args[0] = param.orgId;
		} else {
			selection.append(COLUMN_LESSONID).append("=?");
			args[0] = "-1";
		}
		selection.append(" and ").append(COLUMN_UID).append("=? ");
		args[1] = TextUtils.isEmpty(param.uid) ? "-1" : param.uid;
	}

	/**
	 * Builds a partial update. intro, words, phrase, practice and practiceCount are written only
	 * when positive, and uid only when non-empty. status, total and finished are always written.
	 * Returns the number of rows matched by lessonId and uid.
	 */
	private int update(CompleteProgress record) {
		ContentValues values = new ContentValues();
		if (record.intro > 0) {
			values.put(COLUMN_INTRO, record.intro);
		}
		if (record.words > 0) {
			values.put(COLUMN_WORDS, record.words);
		}
		if (record.phrase > 0) {
			values.put(COLUMN_PHRASE, record.phrase);
		}
		if (record.practice > 0) {
			values.put(COLUMN_PRACTICE, record.practice);
		}
		if (record.practiceCount > 0) {
			values.put(COLUMN_PRACTICE_COUNT, record.practiceCount);
		}
		if(!TextUtils.isEmpty(record.uid)){
		    values.put(COLUMN_UID, record.uid);
		}		
		values.put(COLUMN_STATUS, record.status);
		values.put(COLUMN_TOTAL, record.total);
		values.put(COLUMN_FINISHED_PRACTICE, record.finished);
		
		return db.update(TABLE_NAME, values, COLUMN_LESSONID + "=? and "
				+ COLUMN_UID + "=? ", new String[] { record.lessonId,
				record.uid });
	}

	/**
	 * Writes every column, zeros included. Returns the new row id, or -1 on failure, as
	 * SQLiteDatabase.insert does.
	 */
	private long insert(CompleteProgress record) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ORGID, record.orgId);
		values.put(COLUMN_COURSEID, record.courseId);
		values.put(COLUMN_LESSONID, record.lessonId);
		values.put(COLUMN_PRACTICE_COUNT, record.practiceCount);
		values.put(COLUMN_INTRO, record.intro);
		values.put(COLUMN_WORDS, record.words);
		values.put(COLUMN_PHRASE, record.phrase);
		values.put(COLUMN_PRACTICE, record.practice);
		values.put(COLUMN_TOTAL, record.total);
		values.put(COLUMN_FINISHED_PRACTICE, record.finished);
		values.put(COLUMN_UID, record.uid);
		values.put(COLUMN_STATUS, record.status);

		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Deletes the lesson's rows for every user. It does not call open(), so db must already have
	 * been set by an earlier open().
	 */
	public void deleteLessonDatas(String lesson) {

		db.delete(CompleteProgressDBHelper.TABLE_NAME, COLUMN_LESSONID + "=?",
				new String[] { lesson });
	}

}
