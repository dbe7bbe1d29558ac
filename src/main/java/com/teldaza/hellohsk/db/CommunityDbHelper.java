/*
 * Stores community topics and community categories in two SQLite tables through the shared
 * DBHelper, and reads them back as lists. The constructor passes the topic table's name and its
 * create statement to DBHelper.isTableExist. Every public method then calls open() to put the
 * writable database into the db field before using it. A save replaces the whole topic list inside
 * one transaction. Categories are cleared and appended by two separate calls. Both readers return
 * null, not an empty list, when their table has no rows.
 */
package com.teldaza.hellohsk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.hellohsk.pojo.Community;
import com.teldaza.hellohsk.pojo.CommunityCategory;

import java.util.ArrayList;
import java.util.List;

public class CommunityDbHelper {
	public static final String TABLENAME = "community_db";
	/**
	 * Set by open(). Each method here calls open() again first, so none of them depends on an
	 * earlier call having set it.
	 */
	SQLiteDatabase db; // 用于管理创建的数据库
	DBHelper dbHelper; // 继承SQLiteOpenHelper的类

	public CommunityDbHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		dbHelper.isTableExist(TABLENAME,
				dbHelper.CREATE_TABLE_COMMUNITY);
	}

	public CommunityDbHelper open() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
	}

	/**
	 * Replaces the whole topic table with the given list. The delete and all inserts share one
	 * transaction, so if any step throws, endTransaction runs without setTransactionSuccessful and
	 * the old rows remain. An empty list leaves the table empty.
	 */
	public void saveCommunityList(List<Community> communitys) {
		open();
		db.beginTransaction();
		try {
			db.delete(TABLENAME, null, null);
			for (Community community : communitys) {
				ContentValues cv = new ContentValues();
				cv.put("topicId", community.getTopicID());
				cv.put("tag", community.getTag());
				cv.put("tagName", community.getTagName());
				cv.put("title", community.getTitle());
				cv.put("summary", community.getSummary());
				cv.put("status", community.getStatus());
				cv.put("owner", community.getOwner());
				cv.put("liked", community.getLiked());
				cv.put("replied", community.getReplied());
				cv.put("posted", community.getPosted());
				cv.put("picture", community.getPicture());
				cv.put("audio", community.getAudio());
				// The duration goes into the column named during, which getCommunitys reads back
				// into setDuration.
				cv.put("during", community.getDuration());
				db.insert(TABLENAME, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}

	}

	/**
	 * Reads every topic row in ascending id order and maps each column by name. The list is
	 * created only when the cursor has rows, so an empty table gives null.
	 */
	public List<Community> getCommunitys() {
		List<Community> communitys = null;
		Cursor cursor = null;
		try {
			open();
			cursor = db.rawQuery("select * from " + TABLENAME + " order by id asc", null);
			if (cursor.getCount() > 0) {
				communitys = new ArrayList<Community>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Community community = new Community();
					community.setTopicID(cursor.getString(cursor
							.getColumnIndex("topicId")));
					community.setTag(cursor.getString(cursor
							.getColumnIndex("tag")));
					community.setTagName(cursor.getString(cursor
							.getColumnIndex("tagName")));
					community.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					community.setSummary(cursor.getString(cursor
							.getColumnIndex("summary")));
					community.setStatus(cursor.getInt(cursor
							.getColumnIndex("status")));
					community.setOwner(cursor.getString(cursor
							.getColumnIndex("owner")));
					community.setLiked(cursor.getString(cursor
							.getColumnIndex("liked")));
					community.setReplied(cursor.getString(cursor
							.getColumnIndex("replied")));
					community.setPosted(cursor.getLong(cursor
							.getColumnIndex("posted")));
					community.setPicture(cursor.getString(cursor
							.getColumnIndex("picture")));
					community.setAudio(cursor.getString(cursor
							.getColumnIndex("audio")));
					community.setDuration(cursor.getLong(cursor
							.getColumnIndex("during")));
					communitys.add(community);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return communitys;
	}

	/**
	 * Empties the category table outside any transaction. saveCommunityCategoryList only inserts,
	 * so this is the step that removes old categories.
	 */
	public void clearCommunityCategoryList() {
		open();
		db.execSQL("delete from community_category_db");
	}

	/**
	 * Inserts each category inside one transaction and does not delete existing rows. Calling it
	 * twice without clearCommunityCategoryList in between stores every category twice.
	 */
	public void saveCommunityCategoryList(
			List<CommunityCategory> communityCategories) {
		open();
		db.beginTransaction();
		try {
			for (CommunityCategory communityCategory : communityCategories) {
				ContentValues cv = new ContentValues();
				cv.put("BoardID", communityCategory.getBoardID());
				cv.put("Icon", communityCategory.getIcon());
				cv.put("Title", communityCategory.getTitle());
				cv.put("Quantity", communityCategory.getQuantity());
				cv.put("Weight", communityCategory.getWeight());
				db.insert("community_category_db", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}

	}

	/**
	 * Returns categories sorted by Weight ascending, or null when the table has no rows.
	 */
	public List<CommunityCategory> getCommunityCategory() {
		List<CommunityCategory> communityCategories = null;
		Cursor cursor = null;
		try {
			open();
			cursor = db.rawQuery(
					"select * from community_category_db order by Weight", null);
			if (cursor.getCount() > 0) {
				communityCategories = new ArrayList<CommunityCategory>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CommunityCategory communityCategory = new CommunityCategory();
					communityCategory.setBoardID(cursor.getLong(cursor
							.getColumnIndex("BoardID")));
					communityCategory.setIcon(cursor.getString(cursor
							.getColumnIndex("Icon")));
					communityCategory.setTitle(cursor.getString(cursor
							.getColumnIndex("Title")));
					communityCategory.setQuantity(cursor.getInt(cursor
							.getColumnIndex("Quantity")));
					communityCategory.setWeight(cursor.getInt(cursor
							.getColumnIndex("Weight")));
					communityCategories.add(communityCategory);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return communityCategories;
	}
}
