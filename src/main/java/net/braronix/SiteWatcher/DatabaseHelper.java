/*
 * Opens the app's SQLite database and builds it on first creation by copying each stored
 * preference entry into one item row. Entries are read by index, from 0 up to the stored entry
 * count. getDatabase opens a writable handle once and caches it, so callers share it until close,
 * which closes that cached handle. Upgrades are handled only for the step from version 1 to 2.
 */
package net.braronix.SiteWatcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "main.db";
	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade with
	 * the stored and new versions.
	 */
	private static int VERSION = 2;
	private SQLiteDatabase mDb = null;
	private Context context = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created before the loop because each insert below writes into the item
		// table.
		ItemManager.createTable(db);
		LogItemManager.createTable(db);
		EntryCount ecnt = new EntryCount(context);
		ItemManager imgr = new ItemManager(db);
		// With a stored count of 0 the loop runs no times and the new database starts empty.
		for (int i = 0; i < ecnt.getCount(); i++) {
			EntryEntity ent = new EntryEntity(context, i);
			Item item = new Item();
			item.setEnabled(ent.isEnabled());
			item.setTitle(ent.getTitle());
			item.setUrl(ent.getUrl());
			item.setBasicAuthRequired(ent.isBasicAuthRequired());
			item.setUserName(ent.getUserName());
			item.setPassword(ent.getPassword());
			item.setFrequency(ent.getFrequency());
			item.setCounter(ent.getCounter());
			item.setStringOfBeginning(ent.getStringOfBeginning());
			item.setStringOfEnd(ent.getStringOfEnd());
			item.setStringIgnored(ent.getStringIgnored());
			item.setHeadIgnored(ent.isHeadIgnored());
			item.setScriptIgnored(ent.isScriptIgnored());
			item.setCommentIgnored(ent.isCommentIgnored());
			item.setInputIgnored(ent.isInputIgnored());
			item.setLinkIgnored(ent.isLinkIgnored());
			item.setImageIgnored(ent.isImageIgnored());
			item.setIdIgnored(ent.isIdIgnored());
			item.setIsDebugMode(ent.isDebugMode());
			item.setDigest(ent.getDigest());
			item.setCheckedDate(ent.getCheckedDate());
			// The serials, average size and check count have no preference counterpart, so
			// migrated rows start them at 0.
			item.setCheckedDateSerial(0);
			item.setDetectedDate(ent.getDetectedDate());
			item.setDetectedDateSerial(0);
			item.setIconSource(ent.getIconSource());
			item.setAverageSize(0);
			item.setCheckCount(0);
			imgr.insert(item);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any other version pair leaves the schema unchanged.
		if (oldVersion == 1 && newVersion == 2) {
			LogItemManager.createTable(db);
			// Existing rows get 0 for the new column through its default.
			db.execSQL("ALTER TABLE " + ItemManager.TABLE_NAME + " ADD " + ItemManager.B_USE_REGEXP + " INTEGER DEFAULT 0");
		}
	}

	public SQLiteDatabase getDatabase() {
		if (mDb == null) {
			mDb = this.getWritableDatabase();
		}
		return mDb;
	}

	@Override
	public void close() {
		if (mDb.isOpen()) {
			mDb.close();
		}
	}

}
