/*
 * Stores chat messages in one SQLite table inside the database file named happyending, turning
 * each TextComment into a row and back. SQLiteOpenHelper calls onCreate the first time the file is
 * opened and onUpgrade when the stored schema version differs from 7. onUpgrade drops the table
 * and rebuilds it, so every saved message is lost on a version change. Each write method opens the
 * writable database, runs its one statement inside a transaction and closes the database in
 * finally. The data methods are synchronized on the helper instance, so calls made through one
 * object run one at a time.
 */
package com.lanteria.gumsabba.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TextChatDBHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "table_txchat";

	public static final String KEY_ROOMIDX = "roomidx";
	public static final String KEY_IDX = "idx";
	public static final String KEY_ALIGNTYPE = "alignType";
	public static final String KEY_FROMUID = "fromuid";
	public static final String KEY_FROMNICK = "fromnick";
	public static final String KEY_TOUID = "touid";
	public static final String KEY_MSG = "msg";
	public static final String KEY_DATE = "date";
	public static final String KEY_TIME = "time";
	public static final String KEY_PICTURE = "picture";
	public static final String KEY_FROMPROFILE = "fromprofile";
	public static final String KEY_MSGSTATUS = "msgStatus";
	public static final String KEY_MSGIDX = "msgidx";

	public TextChatDBHelper(Context context) {
		// Uses the default cursor factory and schema version 7; raising the number makes onUpgrade
		// run, which empties the table.
		super(context, "happyending", null, 7);
	}

	public TextChatDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_CONTACTS_TABLE = "";
		try {
			// Column order here fixes the positions selectComments reads: idx is 0, roomidx 1,
			// msgidx 2, and so on up to msgStatus at 12. Inserting or reordering a column shifts
			// every later index. TEXT affinity stores the int alignType and msgStatus values as
			// text, and getInt turns them back into numbers.
			CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ " ("
					+ KEY_IDX
					+ " integer primary key autoincrement not null, "
					+ KEY_ROOMIDX
					+ " TEXT, "
					+ KEY_MSGIDX
					+ " TEXT, "
					+ KEY_ALIGNTYPE
					+ " TEXT, "
					+ KEY_FROMNICK
					+ " TEXT, "
					+ KEY_FROMUID
					+ " TEXT, "
					+ KEY_FROMPROFILE
					+ " TEXT, "
					+ KEY_TOUID
					+ " TEXT, "
					+ KEY_DATE
					+ " TEXT, "
					+ KEY_TIME
					+ " TEXT, "
					+ KEY_PICTURE
					+ " TEXT, "
					+ KEY_MSG
					+ " TEXT, "
					+ KEY_MSGSTATUS + " TEXT " + ")";
			db.execSQL(CREATE_CONTACTS_TABLE);
		} catch (SQLException e) {
			// A failure is only logged, so the helper carries on without the table and later calls
			// run against a missing table.
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		try {
			// Ignores oldVersion and newVersion, so every upgrade discards all rows before
			// onCreate rebuilds the table.
			db.execSQL(String.format("DROP TABLE IF EXISTS '%s';", TABLE_NAME));
		} catch (Exception e) {
			e.printStackTrace();
		}

		onCreate(db);

	}

	/**
	 * Saves the fields that have columns and lets SQLite assign idx, returning that new row id, or
	 * -1 when the insert fails. msgType, uploadFile, maxSize and currentSize have no column, so
	 * they come back as defaults through selectComments.
	 */
	public synchronized long insertComment(TextComment cmt) {
		SQLiteDatabase db = this.getWritableDatabase();
		long insertIdx = -1;
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(KEY_MSGIDX, cmt.getMsgIdx());
			values.put(KEY_ROOMIDX, cmt.getChatRoom());
			values.put(KEY_ALIGNTYPE, cmt.getAlignType());
			values.put(KEY_FROMNICK, cmt.getFromNick());
			values.put(KEY_FROMUID, cmt.getFromUser());
			values.put(KEY_TOUID, cmt.getToUser());
			values.put(KEY_DATE, cmt.getDateLine());
			values.put(KEY_TIME, cmt.getTimeLine());
			values.put(KEY_FROMPROFILE, cmt.getProfileUrl());
			values.put(KEY_PICTURE, cmt.getPictureUrl());
			values.put(KEY_MSG, cmt.getComment());
			values.put(KEY_MSGSTATUS, cmt.getMsgStatus());

			insertIdx = db.insert(TABLE_NAME, null, values);
			// Without this mark, endTransaction rolls the insert back.
			db.setTransactionSuccessful();
		} catch (SQLException e) {

			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return insertIdx;
	}

	/**
	 * Runs the caller's SQL unchanged and maps each row by column position. The query must
	 * therefore return all thirteen columns in table order, as SELECT * on this table does; any
	 * other projection misaligns the fields. Returns an empty list when nothing matches or when an
	 * SQLException is thrown.
	 */
	public synchronized List<TextComment> selectComments(String strQuery) {
		List<TextComment> selectList = new ArrayList<TextComment>();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = this.getWritableDatabase();
			cursor = db.rawQuery(strQuery, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {

						int localDBIdx = cursor.getInt(0);
						String roomIdx = cursor.getString(1);
						String msgIdx = cursor.getString(2);
						int alignType = cursor.getInt(3);
						String fromNick = cursor.getString(4);
						String fromUid = cursor.getString(5);
						String fromProfile = cursor.getString(6);
						String toUid = cursor.getString(7);
						String date = cursor.getString(8);
						String time = cursor.getString(9);
						String strPicture = cursor.getString(10);
						String strMsg = cursor.getString(11);
						int msgStatus = cursor.getInt(12);

						TextComment knd = new TextComment();
						knd.setLocalDBIdx(localDBIdx);
						knd.setMsgIdx(msgIdx);
						knd.setAlignType(alignType);
						knd.setChatRoom(roomIdx);
						knd.setFromNick(fromNick);
						knd.setFromUser(fromUid);
						knd.setToUser(toUid);
						knd.setComment(strMsg);
						knd.setDateLine(date);
						knd.setTimeLine(time);
						knd.setProfileUrl(fromProfile);
						knd.setPictureUrl(strPicture);
						knd.setMsgStatus(msgStatus);

						selectList.add(knd);

					} while (cursor.moveToNext());
				}
			}

		} catch (SQLException e) {

			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();

		}
		return selectList;
	}

	// 전부 업데이트 하는 방향으로 간다.
	public synchronized int updateContact(TextComment cmt) {
		// Overwrites every stored field except roomidx and finds the row by room and local idx
		// together. Returns the number of rows changed, which is 0 when nothing matches, for
		// example when localDBIdx is still the default -1.
		SQLiteDatabase db = this.getWritableDatabase();
		int updateChk = 0;
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(KEY_MSGIDX, cmt.getMsgIdx());
			values.put(KEY_ALIGNTYPE, cmt.getAlignType());
			values.put(KEY_FROMNICK, cmt.getFromNick());
			values.put(KEY_FROMUID, cmt.getFromUser());
			values.put(KEY_TOUID, cmt.getToUser());
			values.put(KEY_DATE, cmt.getDateLine());
			values.put(KEY_TIME, cmt.getTimeLine());
			values.put(KEY_FROMPROFILE, cmt.getProfileUrl());
			values.put(KEY_PICTURE, cmt.getPictureUrl());
			values.put(KEY_MSG, cmt.getComment());
			values.put(KEY_MSGSTATUS, cmt.getMsgStatus());

			updateChk = db
					.update(TABLE_NAME, values, KEY_ROOMIDX + "=? AND "
							+ KEY_IDX + "=? ", new String[] {
							cmt.getChatRoom(), String.valueOf(cmt.getLocalDBIdx()) });
			db.setTransactionSuccessful();
		} catch (SQLException e) {

			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return updateChk;
	}

	/**
	 * Follows the contract of SQLiteDatabase.update, so a null where changes every row; the count
	 * of affected rows is dropped.
	 */
	public synchronized void update(ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.beginTransaction();
			db.update(TABLE_NAME, values, where, whereArgs);
			db.setTransactionSuccessful();
		} catch (SQLException e) {

			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * A null where deletes every message in the table.
	 */
	public synchronized void delete(String where, String[] whereArgs) {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.beginTransaction();
			db.delete(TABLE_NAME, where, whereArgs);
			db.setTransactionSuccessful();
		} catch (SQLException e) {

			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Counts rows by fetching all of them with SELECT * and taking the cursor size; returns 0 if
	 * the query throws.
	 */
	public synchronized int getAllCounts() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		int count = 0;
		try {
			db.beginTransaction();

			c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
			// read the count while the cursor is still open
			count = c.getCount();
			db.setTransactionSuccessful();
		} catch (SQLException e) {

			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (c != null)
				c.close();
		}
		return count;
	}

}
