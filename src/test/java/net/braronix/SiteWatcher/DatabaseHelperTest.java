/*
 * Checks that opening the database carries older data forward. Pages kept in per-entry shared
 * preference files are moved into the table on first start, and a version 1 database is upgraded
 * with its rows kept. Both tests open the database through Pages, which goes through
 * DatabaseHelper.
 */
package net.braronix.SiteWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private final Context context = Pages.context();

	@Test
	public void firstStartMovesTheOldVersionsPagesIntoTheTable() {
		// COUNT 2 makes the helper read ENTRY0 and ENTRY1; options left out take defaults, so the
		// first entry sets no head option yet comes out head-ignored.
		context.getSharedPreferences("ENTRY_COUNT", Context.MODE_PRIVATE).edit().putInt("COUNT", 2).commit();
		context.getSharedPreferences("ENTRY0", Context.MODE_PRIVATE).edit()
				.putString("TITLE", "Old").putString("URL", "http://127.0.0.1/old").putBoolean("ENABLED", false)
				.putBoolean("IGNORE_SCRIPT", false).putString("STRING_OF_BEGINNING", "<body>").putInt("FREQUENCY", 3)
				.putString("DIGEST", "d0").putString("DATE", "2011/03/01 10:00").commit();
		context.getSharedPreferences("ENTRY1", Context.MODE_PRIVATE).edit()
				.putString("TITLE", "Second").putString("URL", "http://127.0.0.1/second").commit();

		List<Item> items = Pages.all();
		assertEquals(2, items.size());
		Item old = items.get(0);
		assertEquals("Old", old.getTitle());
		assertEquals("http://127.0.0.1/old", old.getUrl());
		assertFalse(old.isEnabled());
		assertFalse(old.isScriptIgnored());
		assertTrue(old.isHeadIgnored());
		assertEquals("<body>", old.getStringOfBeginning());
		assertEquals(3, old.getFrequency());
		assertEquals("d0", old.getDigest());
		// The stored date keeps only month, day and time, losing its year.
		assertEquals("03/01 10:00", old.getCheckedDate());
		assertEquals("Second", items.get(1).getTitle());
	}

	@Test
	public void versionOneDatabaseIsUpgradedWithItsPages() {
		// Builds a version 1 database by hand: the current table minus the useRegexp column,
		// holding one row.
		File path = context.getDatabasePath("main.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		ItemManager.createTable(db);
		db.execSQL("ALTER TABLE items DROP COLUMN useRegexp");
		db.execSQL("INSERT INTO items (_order, title, url) VALUES (1, 'Kept', 'http://127.0.0.1/kept')");
		db.setVersion(1);
		db.close();

		// Opening through Pages runs the upgrade; the row survives with useRegexp false, and a log
		// for it can be inserted and read back.
		Item kept = Pages.all().get(0);
		assertEquals("Kept", kept.getTitle());
		assertFalse(kept.useRegexp());
		LogItem log = new LogItem();
		log.setItemId(kept.getId());
		log.setResult("N");
		LogItemManager limgr = new LogItemManager(Pages.manager().mDb);
		limgr.insert(log);
		assertEquals(1, limgr.getLogItems(kept.getId(), null, false).size());
	}
}
