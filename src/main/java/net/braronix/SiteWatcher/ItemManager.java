/*
 * Stores watched-site items in an SQLite table and converts them to and from a JSON export. An
 * instance wraps a database handed in by the caller, and the static createTable builds the schema
 * before any instance uses it. Every read passes through setData, which maps a cursor row onto an
 * Item. The writers map Item getters back into ContentValues, either for the whole row or for
 * narrow groups of columns such as enabled, counter, check results or order. Export reads through
 * getItems or getItem and setJSONData, and import turns each record into an Item and passes it
 * through insert inside one transaction.
 */
package net.braronix.SiteWatcher;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemManager {
	/**
	 * Each column constant below is used as the SQL column name, the ContentValues key and the
	 * JSON key, so renaming one changes the schema and the export format, and makes older exports
	 * fail to import.
	 */
	public static final String TABLE_NAME = "items";

	/**
	 * The prefix marks how a value is held: I_ int, L_ long, D_ double, S_ text, and B_ a boolean
	 * stored as INTEGER 0 or 1 through btoi and read back as true for any nonzero value.
	 */
	public static final String I_ID = "_id";
	public static final String S_TITLE = "title";
	public static final String B_ENABLED = "enabled";
	public static final String S_URL = "url";
	public static final String B_BASIC_AUTH = "isBasicAuthRequired";
	public static final String S_USER_NAME = "userName";
	public static final String S_PASSWORD = "password";
	public static final String S_BEGINING = "stringOfBeginning";
	public static final String S_END = "stringOfEnd";
	public static final String S_IGNORED = "stringIgnored";
	public static final String I_FREQUENCY = "frequency";
	public static final String I_COUNTER = "counter";
	public static final String S_DIGEST = "digest";
	public static final String B_HEAD_IGNORED = "isHeadIgnored";
	public static final String B_SCRIPT_IGNORED = "isScriptIgnored";
	public static final String B_COMMENT_IGNORED = "isCommentIgnored";
	public static final String B_INPUT_IGNORED = "isInputIgnored";
	public static final String B_LINK_IGNORED = "isLinkIgnored";
	public static final String B_IMAGE_IGNORED = "isImageIgnored";
	public static final String B_ID_IGNORED = "isIdIgnored";
	public static final String S_CHECKED_DATE = "checkedDate";
	public static final String L_CHECKED_DATE = "checkedDateSerial";
	public static final String S_DETECTED_DATE = "detectedDate";
	public static final String L_DETECTED_DATE = "detectedDateSerial";
	public static final String S_ICON_SOURCE = "iconSource";
	/**
	 * Position in the list: getItems sorts by it, insert appends at the current maximum plus one,
	 * and updateOrders rewrites it.
	 */
	public static final String I_ORDER = "_order";
	public static final String B_DEBUG_MODE = "isDebugMode";
	public static final String D_AVERAGE_SIZE = "averageSize";
	public static final String L_CHECK_COUNT = "checkCount";
	public static final String B_USE_REGEXP = "useRegexp";

	/**
	 * Single handle used by every instance method, including the transactions in updateOrders and
	 * insertFromJSONString.
	 */
	final SQLiteDatabase mDb;
	
	public ItemManager(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * Static, so the schema can be built before an ItemManager exists. Flags and serials are
	 * INTEGER with default 0 and the average size is REAL. Only order, title and URL are NOT NULL,
	 * so a null title or URL makes an insert or update fail. AUTOINCREMENT keeps SQLite from
	 * reusing the ids of deleted rows.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + I_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ I_ORDER + " INTEGER UNIQ NOT NULL,"
				+ B_ENABLED + " INTEGER DEFAULT 0,"
				+ S_TITLE + " TEXT NOT NULL,"
				+ S_URL + " TEXT NOT NULL,"
				+ B_BASIC_AUTH + " INTEGER DEFAULT 0,"
				+ S_USER_NAME + " TEXT,"
				+ S_PASSWORD + " TEXT,"
				+ B_HEAD_IGNORED + " INTEGER DEFAULT 0,"
				+ B_SCRIPT_IGNORED + " INTEGER DEFAULT 0,"
				+ B_COMMENT_IGNORED + " INTEGER DEFAULT 0,"
				+ B_INPUT_IGNORED + " INTEGER DEFAULT 0,"
				+ B_LINK_IGNORED + " INTEGER DEFAULT 0,"
				+ B_IMAGE_IGNORED + " INTEGER DEFAULT 0,"
				+ B_ID_IGNORED + " INTEGER DEFAULT 0,"
				+ S_DIGEST + " TEXT,"
				+ S_BEGINING + " TEXT,"
				+ S_END + " TEXT,"
				+ S_IGNORED + " TEXT,"
				+ I_FREQUENCY + " INTEGER DEFAULT 0,"
				+ I_COUNTER + " INTEGER DEFAULT 0,"
				+ S_CHECKED_DATE + " TEXT,"
				+ L_CHECKED_DATE + " INTEGER DEFAULT 0,"
				+ S_DETECTED_DATE + " TEXT,"
				+ L_DETECTED_DATE + " INTEGER DEFAULT 0,"
				+ S_ICON_SOURCE + " TEXT,"
				+ B_DEBUG_MODE + " INTEGER DEFAULT 0,"
				+ D_AVERAGE_SIZE + " REAL DEFAULT 0,"
				+ L_CHECK_COUNT + " INTEGER DEFAULT 0,"
				+ B_USE_REGEXP + " INTEGER DEFAULT 0"
				+ ")");
	}

	/**
	 * Builds a new Item for every row, sorted ascending by order, and closes the cursor before
	 * returning; an empty table gives an empty list, not null.
	 */
	public ArrayList<Item> getItems() {
		ArrayList<Item> items = new ArrayList<Item>();
		Cursor c = mDb.query(TABLE_NAME, null, null, null, null, null, I_ORDER);
		while (c.moveToNext()) {
			Item item = new Item();
			setData(item, c);
			items.add(item);
		}
		c.close();
		return items;
	}

	/**
	 * Looks the row up by primary key and returns null when no row has that id, so callers must
	 * check the result.
	 */
	public Item getItem(int id) {
		Item item = null;
		Cursor c = mDb.query(TABLE_NAME, null, I_ID + "=?", new String[]{ Integer.toString(id) }, null, null, null);
		if (c.moveToFirst()) {
			item = new Item();
			setData(item, c);
		}
		c.close();
		return item;
	}
	
	/**
	 * Returns the value of SELECT count(*), or 0 if the cursor has no row.
	 */
	public int getRecordCount() {
		int count = 0;
		Cursor c = mDb.query(TABLE_NAME, new String[] { "count(*)" }, null, null, null, null, null);
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	/**
	 * Adds the item as a new row and writes every column except the id, which SQLite assigns; the
	 * generated id is not stored back into the Item.
	 */
	public void insert(Item item) {

		int order = 0;
		// The order held by the Item is ignored. With orders 1, 2 and 5 present, the new row gets
		// 6.
		Cursor c = mDb.query(TABLE_NAME, new String[] { "MAX(" + I_ORDER + ")" }, null, null, null, null, null);
		if (c.moveToFirst()) {
			order = c.getInt(0);
		}
		c.close();

		ContentValues cv = new ContentValues();
		cv.put(I_ORDER, order + 1);
		cv.put(B_ENABLED, btoi(item.isEnabled()));
		cv.put(S_TITLE, item.getTitle());
		cv.put(S_URL, item.getUrl());
		cv.put(B_BASIC_AUTH, btoi(item.isBasicAuthRequired()));
		cv.put(S_USER_NAME, item.getUserName());
		cv.put(S_PASSWORD, item.getPassword());
		cv.put(I_FREQUENCY, item.getFrequency());
		cv.put(I_COUNTER, item.getCounter());
		cv.put(S_BEGINING, item.getStringOfBeginning());
		cv.put(S_END, item.getStringOfEnd());
		cv.put(S_IGNORED, item.getStringIgnored());
		cv.put(B_HEAD_IGNORED, btoi(item.isHeadIgnored()));
		cv.put(B_SCRIPT_IGNORED, btoi(item.isScriptIgnored()));
		cv.put(B_COMMENT_IGNORED, btoi(item.isCommentIgnored()));
		cv.put(B_INPUT_IGNORED, btoi(item.isInputIgnored()));
		cv.put(B_LINK_IGNORED, btoi(item.isLinkIgnored()));
		cv.put(B_IMAGE_IGNORED, btoi(item.isImageIgnored()));
		cv.put(B_ID_IGNORED, btoi(item.isIdIgnored()));
		cv.put(B_DEBUG_MODE, btoi(item.getIsDebugMode()));
		cv.put(S_DIGEST, item.getDigest());
		cv.put(S_CHECKED_DATE, item.getCheckedDate());
		cv.put(L_CHECKED_DATE, item.getCheckedDateSerial());
		cv.put(S_DETECTED_DATE, item.getDetectedDate());
		cv.put(L_DETECTED_DATE, item.getDetectedDateSerial());
		cv.put(S_ICON_SOURCE, item.getIconSource());
		cv.put(D_AVERAGE_SIZE, item.getAverageSize());
		cv.put(L_CHECK_COUNT, item.getCheckCount());
		cv.put(B_USE_REGEXP, btoi(item.useRegexp()));
		mDb.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Rewrites the settings and last check results of the row with the item's id, but leaves order
	 * and counter untouched; those change only through updateOrders and updateCounter. No row with
	 * that id means nothing changes.
	 */
	public void update(Item item) {
		ContentValues cv = new ContentValues();
		cv.put(B_ENABLED, btoi(item.isEnabled()));
		cv.put(S_TITLE, item.getTitle());
		cv.put(S_URL, item.getUrl());
		cv.put(B_BASIC_AUTH, btoi(item.isBasicAuthRequired()));
		cv.put(S_USER_NAME, item.getUserName());
		cv.put(S_PASSWORD, item.getPassword());
		cv.put(I_FREQUENCY, item.getFrequency());
		cv.put(S_BEGINING, item.getStringOfBeginning());
		cv.put(S_END, item.getStringOfEnd());
		cv.put(S_IGNORED, item.getStringIgnored());
		cv.put(B_HEAD_IGNORED, btoi(item.isHeadIgnored()));
		cv.put(B_SCRIPT_IGNORED, btoi(item.isScriptIgnored()));
		cv.put(B_COMMENT_IGNORED, btoi(item.isCommentIgnored()));
		cv.put(B_INPUT_IGNORED, btoi(item.isInputIgnored()));
		cv.put(B_LINK_IGNORED, btoi(item.isLinkIgnored()));
		cv.put(B_IMAGE_IGNORED, btoi(item.isImageIgnored()));
		cv.put(B_ID_IGNORED, btoi(item.isIdIgnored()));
		cv.put(B_DEBUG_MODE, btoi(item.getIsDebugMode()));
		cv.put(S_DIGEST, item.getDigest());
		cv.put(S_CHECKED_DATE, item.getCheckedDate());
		cv.put(L_CHECKED_DATE, item.getCheckedDateSerial());
		cv.put(S_DETECTED_DATE, item.getDetectedDate());
		cv.put(L_DETECTED_DATE, item.getDetectedDateSerial());
		cv.put(S_ICON_SOURCE, item.getIconSource());
		cv.put(D_AVERAGE_SIZE, item.getAverageSize());
		cv.put(L_CHECK_COUNT, item.getCheckCount());
		cv.put(B_USE_REGEXP, btoi(item.useRegexp()));
		mDb.update(TABLE_NAME, cv, I_ID + "=?", new String[]{ Integer.toString(item.getId()) });
	}

	/**
	 * Writes only the enabled flag, leaving every other column of the row as it is in the table.
	 */
	public void updateEnabled(Item item) {
		ContentValues cv = new ContentValues();
		cv.put(B_ENABLED, btoi(item.isEnabled()));
		mDb.update(TABLE_NAME, cv, I_ID + "=?", new String[]{ Integer.toString(item.getId()) });
	}

	/**
	 * Writes only the counter column of the item's row.
	 */
	public void updateCounter(Item item) {
		ContentValues cv = new ContentValues();
		cv.put(I_COUNTER, item.getCounter());
		mDb.update(TABLE_NAME, cv, I_ID + "=?", new String[]{ Integer.toString(item.getId()) });
	}

	/**
	 * Writes only the columns a check produces: digest, checked and detected dates in text and
	 * serial form, icon source, average size and check count.
	 */
	public void updateResult(Item item) {
		ContentValues cv = new ContentValues();
		cv.put(S_DIGEST, item.getDigest());
		cv.put(S_CHECKED_DATE, item.getCheckedDate());
		cv.put(L_CHECKED_DATE, item.getCheckedDateSerial());
		cv.put(S_DETECTED_DATE, item.getDetectedDate());
		cv.put(L_DETECTED_DATE, item.getDetectedDateSerial());
		cv.put(S_ICON_SOURCE, item.getIconSource());
		cv.put(D_AVERAGE_SIZE, item.getAverageSize());
		cv.put(L_CHECK_COUNT, item.getCheckCount());
		mDb.update(TABLE_NAME, cv, I_ID + "=?", new String[]{ Integer.toString(item.getId()) });
	}

	/**
	 * The caller must have set the new order values on the Items first. All updates run in one
	 * transaction, so either every new order is committed or, if any update throws, none is. Items
	 * whose id has no row change nothing.
	 */
	public void updateOrders(List<Item> items) {
		mDb.beginTransaction();
		try {
			for (Item item : items) {
				ContentValues cv = new ContentValues();
				cv.put(I_ORDER, item.getOrder());
				mDb.update(TABLE_NAME, cv, I_ID + "=?", new String[]{
					Integer.toString(item.getId())
				});
			}
			// Marking success before endTransaction is what commits; an exception in the loop
			// skips this, and endTransaction then rolls all the updates back.
			mDb.setTransactionSuccessful();
		}
		finally {
			mDb.endTransaction();
		}
	}
	
	public void delete(Item item) {
		mDb.delete(TABLE_NAME, I_ID + "=?", new String[]{ Integer.toString(item.getId()) });
	}

	/**
	 * Looks each column up by name, so it relies on the query selecting all columns, as getItems
	 * and getItem do by passing null for the column list.
	 */
	private void setData(Item item, Cursor c) {
		item.setId(c.getInt(c.getColumnIndex(I_ID)));
		item.setOrder(c.getInt(c.getColumnIndex(I_ORDER)));
		item.setEnabled(c.getInt(c.getColumnIndex(B_ENABLED)) != 0);
		item.setTitle(c.getString(c.getColumnIndex(S_TITLE)));
		item.setUrl(c.getString(c.getColumnIndex(S_URL)));
		item.setBasicAuthRequired(c.getInt(c.getColumnIndex(B_BASIC_AUTH)) != 0);
		item.setUserName(c.getString(c.getColumnIndex(S_USER_NAME)));
		item.setPassword(c.getString(c.getColumnIndex(S_PASSWORD)));
		item.setHeadIgnored(c.getInt(c.getColumnIndex(B_HEAD_IGNORED)) != 0);
		item.setScriptIgnored(c.getInt(c.getColumnIndex(B_SCRIPT_IGNORED)) != 0);
		item.setCommentIgnored(c.getInt(c.getColumnIndex(B_COMMENT_IGNORED)) != 0);
		item.setInputIgnored(c.getInt(c.getColumnIndex(B_INPUT_IGNORED)) != 0);
		item.setLinkIgnored(c.getInt(c.getColumnIndex(B_LINK_IGNORED)) != 0);
		item.setImageIgnored(c.getInt(c.getColumnIndex(B_IMAGE_IGNORED)) != 0);
		item.setIdIgnored(c.getInt(c.getColumnIndex(B_ID_IGNORED)) != 0);
		item.setDigest(c.getString(c.getColumnIndex(S_DIGEST)));
		item.setStringOfBeginning(c.getString(c.getColumnIndex(S_BEGINING)));
		item.setStringOfEnd(c.getString(c.getColumnIndex(S_END)));
		item.setStringIgnored(c.getString(c.getColumnIndex(S_IGNORED)));
		item.setFrequency(c.getInt(c.getColumnIndex(I_FREQUENCY)));
		item.setCounter(c.getInt(c.getColumnIndex(I_COUNTER)));
		item.setCheckedDate(c.getString(c.getColumnIndex(S_CHECKED_DATE)));
		item.setCheckedDateSerial(c.getLong(c.getColumnIndex(L_CHECKED_DATE)));
		item.setDetectedDate(c.getString(c.getColumnIndex(S_DETECTED_DATE)));
		item.setDetectedDateSerial(c.getLong(c.getColumnIndex(L_DETECTED_DATE)));
		item.setIconSource(c.getString(c.getColumnIndex(S_ICON_SOURCE)));
		item.setIsDebugMode(c.getInt(c.getColumnIndex(B_DEBUG_MODE)) != 0);
		item.setAverageSize(c.getDouble(c.getColumnIndex(D_AVERAGE_SIZE)));
		item.setCheckCount(c.getLong(c.getColumnIndex(L_CHECK_COUNT)));
		item.setUseRegexp(c.getInt(c.getColumnIndex(B_USE_REGEXP)) != 0);
	}

	/**
	 * Gives the 0 or 1 stored in the B_ columns.
	 */
	private int btoi(boolean b) {
		return b ? 1 : 0;
	}
	
	// json

	private static final String JSON_VERSION_NAME = "version";
	/**
	 * Written as the version of every export; import only requires the key to be present and does
	 * not compare its value.
	 */
	private static final String JSON_VERSION_VALUE = "1.0";
	private static final String JSON_DATA_NAME = "data";
	/**
	 * Spaces per nesting level in the formatted export.
	 */
	private static final int INDENT_SIZE = 4;

	/**
	 * Same layout as the full export, with a data array holding just the one record. Returns null
	 * if building the JSON throws.
	 */
	public String makeJSONString(int id) {
		String jsonString = null;
		Item item = this.getItem(id);
		try {
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			json.put(JSON_VERSION_NAME, JSON_VERSION_VALUE);
			JSONObject rec = new JSONObject();
			setJSONData(rec, item);
			array.put(rec);
			json.put(JSON_DATA_NAME, array);
			jsonString = json.toString(INDENT_SIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Produces {"version": "1.0", "data": [...]} with all items in list order; an empty table
	 * gives an empty data array, and a JSONException yields null.
	 */
	public String makeJSONString() {
		String jsonString = null;
		ArrayList<Item> items = getItems();
		try {
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			json.put(JSON_VERSION_NAME, JSON_VERSION_VALUE);
			for (Item item : items) {
				JSONObject rec = new JSONObject();
				setJSONData(rec, item);
				array.put(rec);
			}
			json.put(JSON_DATA_NAME, array);
			jsonString = json.toString(INDENT_SIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * The id is not written. Digest, both dates, icon source, average size and check count are
	 * written as empty strings or zeros, so an imported item keeps its settings and counter but
	 * none of its earlier check results.
	 */
	private void setJSONData(JSONObject rec, Item item) throws JSONException {
		rec.put(I_ORDER, item.getOrder());
		rec.put(B_ENABLED, item.isEnabled());
		rec.put(S_TITLE, item.getTitle());
		rec.put(S_URL, item.getUrl());
		rec.put(B_BASIC_AUTH, item.isBasicAuthRequired());
		rec.put(S_USER_NAME, item.getUserName());
		rec.put(S_PASSWORD, item.getPassword());
		rec.put(B_HEAD_IGNORED, item.isHeadIgnored());
		rec.put(B_SCRIPT_IGNORED, item.isScriptIgnored());
		rec.put(B_COMMENT_IGNORED, item.isCommentIgnored());
		rec.put(B_INPUT_IGNORED, item.isInputIgnored());
		rec.put(B_LINK_IGNORED, item.isLinkIgnored());
		rec.put(B_IMAGE_IGNORED, item.isImageIgnored());
		rec.put(B_ID_IGNORED, item.isIdIgnored());
		rec.put(S_DIGEST, "");
		rec.put(S_BEGINING, item.getStringOfBeginning());
		rec.put(S_END, item.getStringOfEnd());
		rec.put(S_IGNORED, item.getStringIgnored());
		rec.put(I_FREQUENCY, item.getFrequency());
		rec.put(I_COUNTER, item.getCounter());
		rec.put(S_CHECKED_DATE, "");
		rec.put(L_CHECKED_DATE, 0L);
		rec.put(S_DETECTED_DATE, "");
		rec.put(L_DETECTED_DATE, 0L);
		rec.put(S_ICON_SOURCE, "");
		rec.put(B_DEBUG_MODE, item.getIsDebugMode());
		rec.put(D_AVERAGE_SIZE, 0.0);
		rec.put(L_CHECK_COUNT, 0);
		rec.put(B_USE_REGEXP, item.useRegexp());
	}

	/**
	 * Any missing key or wrong type throws JSONException, endTransaction then rolls back every row
	 * inserted so far, and the exception reaches the caller.
	 */
	public void insertFromJSONString(String jsonString) throws JSONException {
		mDb.beginTransaction();
		try {
			JSONObject json = new JSONObject(jsonString);
			// Read only so that a missing version key throws before any row is inserted.
			json.getString(JSON_VERSION_NAME);
			JSONArray array = json.getJSONArray(JSON_DATA_NAME);
			for (int i = 0; i < array.length(); i++) {
				JSONObject rec = array.getJSONObject(i);
				Item item = new Item();
				// This order is set but insert replaces it, so imported items are appended after
				// the existing ones in array order.
				item.setOrder(rec.getInt(I_ORDER));
				item.setEnabled(rec.getBoolean(B_ENABLED));
				item.setTitle(rec.getString(S_TITLE));
				item.setUrl(rec.getString(S_URL));
				item.setBasicAuthRequired(rec.getBoolean(B_BASIC_AUTH));
				item.setUserName(rec.getString(S_USER_NAME));
				item.setPassword(rec.getString(S_PASSWORD));
				item.setHeadIgnored(rec.getBoolean(B_HEAD_IGNORED));
				item.setScriptIgnored(rec.getBoolean(B_SCRIPT_IGNORED));
				item.setCommentIgnored(rec.getBoolean(B_COMMENT_IGNORED));
				item.setInputIgnored(rec.getBoolean(B_INPUT_IGNORED));
				item.setLinkIgnored(rec.getBoolean(B_LINK_IGNORED));
				item.setImageIgnored(rec.getBoolean(B_IMAGE_IGNORED));
				item.setIdIgnored(rec.getBoolean(B_ID_IGNORED));
				item.setDigest(rec.getString(S_DIGEST));
				item.setStringOfBeginning(rec.getString(S_BEGINING));
				item.setStringOfEnd(rec.getString(S_END));
				item.setStringIgnored(rec.getString(S_IGNORED));
				item.setFrequency(rec.getInt(I_FREQUENCY));
				item.setCounter(rec.getInt(I_COUNTER));
				item.setCheckedDate(rec.getString(S_CHECKED_DATE));
				item.setCheckedDateSerial(rec.getLong(L_CHECKED_DATE));
				item.setDetectedDate(rec.getString(S_DETECTED_DATE));
				item.setDetectedDateSerial(rec.getLong(L_DETECTED_DATE));
				item.setIconSource(rec.getString(S_ICON_SOURCE));
				item.setIsDebugMode(rec.getBoolean(B_DEBUG_MODE));
				item.setAverageSize(rec.getDouble(D_AVERAGE_SIZE));
				item.setCheckCount(rec.getLong(L_CHECK_COUNT));
				item.setUseRegexp(rec.getBoolean(B_USE_REGEXP));
				// Each insert queries MAX(order) again inside the same transaction and so sees the
				// rows added just before: with a maximum of 4 and three records, they get 5, 6 and
				// 7.
				insert(item);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

}
