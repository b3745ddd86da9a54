/*
 * Stores and reads check-result log rows in a SQLite table, using a database handle the caller
 * passes in. createTable defines the schema. insert writes one LogItem per row. getLogItems reads
 * rows filtered by item and result code, newest first, and can insert a header entry at each
 * change of calendar day. delete removes rows checked before a given time.
 */
package net.braronix.SiteWatcher;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

public class LogItemManager {
	public static final String TABLE_NAME = "logs";
	public static final String I_ID = "_id";
	public static final String I_ITEM_ID = "itemId";
	public static final String I_STATUS_CODE = "statusCode";
	public static final String L_CHECKED_DATE = "checkedDateSerial";
	public static final String S_URL = "url";
	public static final String S_RESULT = "result";
	public static final String S_REDIRECTED_TO = "redirectedTo";
	public static final String S_MESSAGE = "message";

	/**
	 * Item id given to the day-header entries that getLogItems inserts; these entries carry only a
	 * checked date.
	 */
	public static final int DATE_ITEM = -2;
	/**
	 * Passed as itemId to getLogItems to skip the item filter.
	 */
	public static final int ALL_ITEMS = -1;

	final SQLiteDatabase mDb;

	public LogItemManager(SQLiteDatabase db) {
		mDb = db;
	}

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
				+ I_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ I_ITEM_ID + " INTEGER NOT NULL,"
				+ L_CHECKED_DATE + " INTEGER DEFAULT 0,"
				+ S_URL + " TEXT NOT NULL,"
				+ S_RESULT + " TEXT NOT NULL,"
				+ I_STATUS_CODE + " INTEGER DEFAULT 0,"
				+ S_REDIRECTED_TO + " TEXT,"
				+ S_MESSAGE + " TEXT)");
	}

	/**
	 * Each character of inParam is one result code. For itemId 3 and inParam "ab", the selection
	 * becomes itemId=? and result in ('a','b'). A null inParam adds no result condition.
	 */
	public ArrayList<LogItem> getLogItems(int itemId, String inParam, boolean insertDate) {
		ArrayList<LogItem> items = new ArrayList<LogItem>();
		String sql = null;
		String[] params = null;

		if (itemId != ALL_ITEMS) {
			sql = I_ITEM_ID + "=?";
			params = new String[] { Integer.toString(itemId) };
		}

		if (inParam != null) {
			if (sql == null)
				sql = S_RESULT + " in (";
			else
				sql += " and " + S_RESULT + " in (";

			int len = inParam.length();
			String comma = "";
			for (int i = 0; i < len; i++) {
				String c = inParam.substring(i, i + 1);
				sql += comma + "'" + c + "'";
				comma = ",";
			}
			sql += ")";
		}
		
		// prevDate starts at time zero, so the first row's day almost always differs from it and
		// the list opens with a header.
		Calendar prevDate = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		prevDate.setTimeInMillis(0);

		// Rows come newest first, so each header comes before the run of rows that share its local
		// calendar day.
		Cursor c = mDb.query(TABLE_NAME, null, sql, params, null, null, L_CHECKED_DATE + " DESC");
		while (c.moveToNext()) {
			LogItem item = new LogItem();
			setData(item, c);
			if (insertDate) {
				date.setTimeInMillis(item.getCheckedDateSerial());
				if (prevDate.get(Calendar.YEAR) != date.get(Calendar.YEAR)
						|| prevDate.get(Calendar.MONTH) != date.get(Calendar.MONTH)
						|| prevDate.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH)) {
					LogItem logDate = new LogItem();
					logDate.setItemId(DATE_ITEM);
					logDate.setCheckedDateSerial(item.getCheckedDateSerial());
					items.add(logDate);
					// prevDate moves only when a header is added, so each row is compared with the
					// day of the latest header.
					prevDate.setTimeInMillis(item.getCheckedDateSerial());
				}
			}
			items.add(item);
		}
		c.close();

		return items;
	}

	public void insert(LogItem item) {
		ContentValues cv = new ContentValues();
		cv.put(I_ITEM_ID, item.getItemId());
		cv.put(L_CHECKED_DATE, item.getCheckedDateSerial());
		cv.put(S_URL, item.getUrl());
		cv.put(S_RESULT, item.getResult());
		cv.put(I_STATUS_CODE, item.getStatusCode());
		cv.put(S_REDIRECTED_TO, item.getRedirectedTo());
		cv.put(S_MESSAGE, item.getMessage());
		mDb.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Removes every row whose checked date is strictly below serial; a row dated exactly serial
	 * stays.
	 */
	public void delete(long serial) {
		mDb.delete(TABLE_NAME, L_CHECKED_DATE + "<?", new String[] { Long.toString(serial) });
	}

	/**
	 * Columns are looked up by name, so the copy does not depend on column order in the query.
	 */
	private void setData(LogItem item, Cursor c) {
		item.setId(c.getInt(c.getColumnIndex(I_ID)));
		item.setItemId(c.getInt(c.getColumnIndex(I_ITEM_ID)));
		item.setCheckedDateSerial(c.getLong(c.getColumnIndex(L_CHECKED_DATE)));
		item.setUrl(c.getString(c.getColumnIndex(S_URL)));
		item.setResult(c.getString(c.getColumnIndex(S_RESULT)));
		item.setStatusCode(c.getInt(c.getColumnIndex(I_STATUS_CODE)));
		item.setRedirectedTo(c.getString(c.getColumnIndex(S_REDIRECTED_TO)));
		item.setMessage(c.getString(c.getColumnIndex(S_MESSAGE)));
	}
}
