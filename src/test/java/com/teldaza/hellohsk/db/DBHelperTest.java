/*
 * Robolectric tests of the SQLite layer. DBHelper must create every table, and isTableExist must
 * recreate one that has gone missing. PracticeRecordDBHelper.merge either adds to or resets a
 * user's stored practice counts, and CompleteProgressDBHelper.queryList is queried with a bare
 * user. Screens.reset runs before every test.
 */
package com.teldaza.hellohsk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.pojo.PracticeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	@Before
	public void setUp() {
		Screens.reset();
	}

	@Test
	public void createsEveryTableTheHelpersUse() {
		DBHelper helper = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Looks up each table name in sqlite_master; a count of 1 means the table exists, and the
		// assertion message names the table that failed.
		for (String table : new String[] { "topic", "topicGroup", "completeProgress", "practiceRecord",
				"user_later_record", "community_db", "community_category_db", "reply", "payment_db", "message" }) {
			Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
					new String[] { table });
			c.moveToFirst();
			assertEquals(table, 1, c.getInt(0));
			c.close();
		}
	}

	@Test
	public void isTableExistMakesAMissingTable() {
		DBHelper helper = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		// Drops the reply table so the helper meets a missing table.
		helper.getWritableDatabase().execSQL("drop table reply");
		// isTableExist returns false for the missing table and also creates it from the given SQL.
		// That is why the same call returns true straight after, so the order of these two asserts
		// matters.
		assertFalse(helper.isTableExist("reply", helper.CREATE_TABLE_REPLY));
		assertTrue(helper.isTableExist("reply", helper.CREATE_TABLE_REPLY));
	}

	@Test
	public void practiceRecordsAddUpOrResetAndAFailedMergeIsReported() {
		PracticeRecordDBHelper practice = new PracticeRecordDBHelper(RuntimeEnvironment.getApplication());
		PracticeRecord record = new PracticeRecord("1", "11", "111", "1111");
		record.right = 1;
		Map<String, PracticeRecord> answered = new HashMap<>();
		answered.put(record.oid, record);
		// Merging with true adds to what is stored: two merges of right = 1 leave right = 2.
		assertTrue(practice.merge(answered, true, "u1"));
		assertTrue(practice.merge(answered, true, "u1"));
		assertEquals(2, practice.querySingleRecord("1111", "u1").right);
		// Merging with false resets the stored count to 0 even though the record still carries
		// right = 1.
		assertTrue(practice.merge(answered, false, "u1"));
		assertEquals(0, practice.querySingleRecord("1111", "u1").right);
		// A null uid makes merge report failure by returning false.
		assertFalse(practice.merge(answered, true, null));
	}

	@Test
	public void progressOfAUserAloneIsAnEmptyList() {
		// A CompleteProgress that has only a uid set gives an empty list.
		CompleteProgress onlyUser = new CompleteProgress();
		onlyUser.uid = "u1";
		assertTrue(new CompleteProgressDBHelper(RuntimeEnvironment.getApplication()).queryList(onlyUser).isEmpty());
	}
}
