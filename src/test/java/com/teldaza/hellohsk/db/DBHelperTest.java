package com.teldaza.hellohsk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.hellohsk.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		helper.getWritableDatabase().execSQL("drop table reply");
		assertFalse(helper.isTableExist("reply", helper.CREATE_TABLE_REPLY));
		assertTrue(helper.isTableExist("reply", helper.CREATE_TABLE_REPLY));
	}
}
