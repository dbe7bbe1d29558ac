/*
 * Stores and reads a user's payment records in the payment_db SQLite table through the shared
 * DBHelper instance. Every public method calls open() first, which reassigns the db field from
 * getWritableDatabase(), so callers need no separate open step. savePaymentMsg writes one row per
 * uid, cardId and orderID inside a transaction, updating that row if it exists and inserting it
 * otherwise. The read methods return only rows whose status is 1, so a payment saved with any
 * other status is stored but never listed, counted or returned by product.
 */
package com.teldaza.hellohsk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.hellohsk.pojo.PayMent;

import java.util.ArrayList;
import java.util.List;

public class PaymentDBHelper {

	private static final String TABLE_NAME = "payment_db";
	SQLiteDatabase db;
	DBHelper dbHelper;

	public PaymentDBHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		// Gives DBHelper the table name and its create statement before any query runs on
		// payment_db.
		dbHelper.isTableExist(TABLE_NAME, dbHelper.CREATE_TABLE_PAYMENT);
	}

	/**
	 * Returns this so calls can be chained. The db field is overwritten on each call with whatever
	 * connection DBHelper hands out.
	 */
	public PaymentDBHelper open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void savePaymentMsg(PayMent payMent, int status) {
		open();
		db.beginTransaction();
		Cursor c = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("uid", payMent.getUserID());
			cv.put("orderID", payMent.getOrderID());
			cv.put("orderType", payMent.getOrderType());
			cv.put("currency", payMent.getCurrency());
			cv.put("price", payMent.getPrice());
			cv.put("status", status);
			cv.put("typeOrderId", payMent.getTypeOrderID());
			cv.put("cardId", payMent.getCardId());
			cv.put("hsnum", payMent.getHsNum());
			cv.put("product", payMent.getProduct());
			cv.put("hsc", payMent.getHsc());
			cv.put("hscPrice", payMent.getHscPrice());
			cv.put("actualAmount", payMent.getActualAmount());
			cv.put("timeStamp", payMent.getTimeStamp());
			// The same three values drive both the lookup and the update's where clause, so the
			// row found is the row updated. SQLite treats == like =.
			String[] values = { payMent.getUserID(), payMent.getCardId(),
					payMent.getOrderID() };
			c = db.rawQuery(
					"select id from payment_db "
							+ "where uid = ? and cardId = ? and orderID == ?",
					values);

			// A match means the key already exists. The update then rewrites every column from cv,
			// status included, so saving again with status 0 hides a payment from the status 1
			// readers below.
			if (c.moveToFirst()) {
				db.update(TABLE_NAME, cv, "uid = ? and cardId = ? and orderID == ?", values);
			} else {
				db.insert(TABLE_NAME, null, cv);
			}
			// An exception above skips this line and is swallowed by the empty catch.
			// endTransaction then rolls back the whole upsert, and the caller is not told.
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (null != c) {
				c.close();
			}
			db.endTransaction();
		}
	}

	public List<PayMent> getPaymentMsg(String uid) {
		open();
		List<PayMent> list = new ArrayList<PayMent>();
		Cursor c = db.rawQuery("select * from payment_db where uid = ? and status =1",
				new String[] { uid });
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop never
		// runs and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			PayMent pay = new PayMent();
			pay.setCardId(c.getString(c.getColumnIndex("cardId")));
			pay.setCurrency(c.getString(c.getColumnIndex("currency")));
			pay.setHsNum(c.getString(c.getColumnIndex("hsnum")));
			pay.setOrderID(c.getString(c.getColumnIndex("orderID")));
			pay.setOrderType(c.getString(c.getColumnIndex("orderType")));
			pay.setPrice(c.getDouble(c.getColumnIndex("price")));
			pay.setTypeOrderID(c.getString(c.getColumnIndex("typeOrderId")));
			pay.setUserID(c.getString(c.getColumnIndex("uid")));
			pay.setProduct(c.getString(c.getColumnIndex("product")));
			pay.setHsc(c.getInt(c.getColumnIndex("hsc")));
			pay.setHscPrice(c.getDouble(c.getColumnIndex("hscPrice")));
			pay.setActualAmount(c.getDouble(c.getColumnIndex("actualAmount")));
			pay.setTimeStamp(c.getLong(c.getColumnIndex("timeStamp")));
			list.add(pay);
			c.moveToNext();
		}
		c.close();
		return list;
	}
	
	/**
	 * Returns the first status 1 row that matches both uid and product, or null when none does.
	 */
	public PayMent getPaymentMsgByProduct(String uid,String productId) {
		open();
		PayMent pay = null;
		Cursor c = db.rawQuery("select * from payment_db where uid = ? and status =1"
				+ " and product = ?",
				new String[] { uid,productId });
		if(c.moveToFirst()) {
	    pay = new PayMent();
		pay.setCardId(c.getString(c.getColumnIndex("cardId")));
		pay.setCurrency(c.getString(c.getColumnIndex("currency")));
		pay.setHsNum(c.getString(c.getColumnIndex("hsnum")));
		pay.setOrderID(c.getString(c.getColumnIndex("orderID")));
		pay.setOrderType(c.getString(c.getColumnIndex("orderType")));
		pay.setPrice(c.getDouble(c.getColumnIndex("price")));
		pay.setTypeOrderID(c.getString(c.getColumnIndex("typeOrderId")));
		pay.setUserID(c.getString(c.getColumnIndex("uid")));
		pay.setProduct(c.getString(c.getColumnIndex("product")));
		pay.setHsc(c.getInt(c.getColumnIndex("hsc")));
		pay.setHscPrice(c.getDouble(c.getColumnIndex("hscPrice")));
		pay.setActualAmount(c.getDouble(c.getColumnIndex("actualAmount")));
		pay.setTimeStamp(c.getLong(c.getColumnIndex("timeStamp")));
		}
		if (null != c) {
			c.close();
		}
		return pay;
	}

	public int getPaymentMsgCount(String uid) {
		open();
		int count = 0;
		Cursor c = db.rawQuery("select * from payment_db where uid = ? and status =1",
				new String[] { uid });
		// The count is the number of rows in a cursor over all matching rows, not the result of a
		// count query.
		count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * status arrives as a string and is bound as text. A row is removed only if uid, card and
	 * status all match.
	 */
	public void deletePaymentMsg(String cardID, String uid, String status) {
		open();
		String[] value = { uid, cardID, status };
		db.delete(TABLE_NAME, "uid = ? and cardId = ? and status = ?", value);
	}

	public void deletePaymentMsgByOrderId(String orderId, String uid, String status) {
		open();
		String[] value = { uid, orderId, status };
		db.delete(TABLE_NAME, "uid = ? and orderID = ? and status = ?", value);
	}
}
