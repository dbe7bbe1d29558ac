/*
 * Stores each message's viewed value by message id and user. saveUpdateMsg writes it and
 * queryUpdateMsgListByUid reads back every stored row of a user, as MessageList objects holding
 * only the id and viewed value.
 */
package com.teldaza.hellohsk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.hellohsk.pojo.MessageList;

import java.util.ArrayList;
import java.util.List;

/** Messages read or deleted while the server could not be told; they are sent with the next message count. */
public class MessageListDbHelper {
	static final String TABLE_NAME = "message";
	private final DBHelper dbHelper;

	public MessageListDbHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		dbHelper.isTableExist(TABLE_NAME, dbHelper.CREATE_TABLE_MESSAGE);
	}

	public void saveUpdateMsg(MessageList msg, String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("messageId", msg.getMessageID());
		cv.put("uid", uid);
		cv.put("viewed", msg.getViewed());
		// Update first and insert only when no row matched, so saving the same message twice for a
		// user changes its row rather than adding another.
		if (db.update(TABLE_NAME, cv, "messageId = ? and uid = ?", new String[] { msg.getMessageID(), uid }) == 0) {
			db.insert(TABLE_NAME, null, cv);
		}
	}

	public List<MessageList> queryUpdateMsgListByUid(String uid) {
		List<MessageList> list = new ArrayList<MessageList>();
		Cursor c = dbHelper.getReadableDatabase().rawQuery("select messageId, viewed from message where uid = ?",
				new String[] { uid });
		// A user with no rows gives an empty list, not null.
		while (c.moveToNext()) {
			MessageList msg = new MessageList();
			msg.setMessageID(c.getString(0));
			msg.setViewed(c.getInt(1));
			list.add(msg);
		}
		c.close();
		return list;
	}

}
