/*
 * Robolectric tests of the main activity, started the way the launcher starts it. Each test stores
 * its pages first, calls start() so the list is built from them, and then acts on rows through the
 * context menu, the options menu or row clicks. Results are checked in the stored pages, the
 * visible rows, the logs, the toasts and the queue of started intents. The tests that fetch pages
 * run a local WebServer and close it once the fetch is done.
 */
package net.braronix.SiteWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SiteWatcherActivityTest {
	/**
	 * The application the activity runs in; it supplies the package manager, the alarm service and
	 * the message strings used in the assertions.
	 */
	private final Application context = Pages.context();

	// as Android starts it: the launcher intent, onCreate, onResume
	private SiteWatcherActivity start() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails if the manifest's launcher entry names any activity other than
		// SiteWatcherActivity.
		assertEquals(SiteWatcherActivity.class.getName(), launch.getComponent().getClassName());
		SiteWatcherActivity activity = Robolectric.buildActivity(SiteWatcherActivity.class, launch).setup().get();
		// Runs work posted to the main looper during setup, so the list rows exist before a test
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private ListView list(SiteWatcherActivity activity) {
		return (ListView) activity.findViewById(R.id.ListItems);
	}

	// a row's context menu entry, as the list hands it on
	private void select(SiteWatcherActivity activity, int id, int position) {
		// Calls onContextItemSelected directly with a built menu item rather than long-pressing a
		// row, so the row position comes only from the item.
		activity.onContextItemSelected(Pages.contextItem(id, position));
	}

	private Intent next(SiteWatcherActivity activity) {
		// Robolectric removes each intent as it returns it, so successive calls walk through the
		// started activities and give null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsPagesInOrderAndSchedulesChecks() {
		Pages.add("A", "http://127.0.0.1/a");
		Pages.add("B", "http://127.0.0.1/b");
		// Uses the same database handle as the page store, so the activity sees this log entry.
		LogItemManager limgr = new LogItemManager(Pages.manager().mDb);
		LogItem old = new LogItem();
		old.setResult("N");
		// Thirty-one days in milliseconds is 2,678,400,000, which is more than an int can hold, so
		// the long suffix is needed.
		old.setCheckedDateSerial(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
		limgr.insert(old);

		SiteWatcherActivity activity = start();
		ListView list = list(activity);
		assertEquals(2, list.getCount());
		assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.TextTitle)).getText().toString());
		assertEquals("B", ((TextView) list.getChildAt(1).findViewById(R.id.TextTitle)).getText().toString());
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
		assertFalse(new UserAgent(context).getDefaultUserAgent().isEmpty());
		// After start the log list is empty, so the month-old entry did not survive startup.
		assertTrue(limgr.getLogItems(LogItemManager.ALL_ITEMS, null, false).isEmpty());
	}

	@Test
	public void uncheckingRowDisablesThePage() {
		Pages.add("A", "http://127.0.0.1/a");
		SiteWatcherActivity activity = start();
		// A real click on the row's checkbox, so the listener runs; both the stored flag and the
		// redrawn box must then read unchecked.
		list(activity).getChildAt(0).findViewById(R.id.CheckEnabled).performClick();
		assertFalse(Pages.all().get(0).isEnabled());
		assertFalse(((CheckBox) list(activity).getChildAt(0).findViewById(R.id.CheckEnabled)).isChecked());
	}

	@Test
	public void moveUpAndDownChangeTheStoredOrder() {
		Pages.add("A", "http://127.0.0.1/a");
		Pages.add("B", "http://127.0.0.1/b");
		Pages.add("C", "http://127.0.0.1/c");
		SiteWatcherActivity activity = start();
		// Trace: ABC, moving C up from position 2 gives ACB; moving A down from 0 gives CAB;
		// moving the top row up and the bottom row down then leave CAB unchanged.
		select(activity, R.id.MenuUp, 2);
		assertEquals("ACB", Pages.titles());
		select(activity, R.id.MenuDown, 0);
		assertEquals("CAB", Pages.titles());
		select(activity, R.id.MenuUp, 0);
		select(activity, R.id.MenuDown, 2);
		assertEquals("CAB", Pages.titles());
	}

	@Test
	public void deletedPageGoesAndLogViewerStillOpens() throws Exception {
		// Crawls once so the page has log entries; the server is closed before the activity
		// starts, because only the stored logs matter here.
		try (WebServer server = new WebServer()) {
			server.page("/a", "<p>a</p>");
			Item item = Pages.add("A", server.url("/a"));
			CrawlerTest.crawl(item);
		}
		SiteWatcherActivity activity = start();
		select(activity, R.id.MenuDelete, 0);
		assertTrue(Pages.all().isEmpty());
		assertEquals(0, list(activity).getCount());

		// The log viewer still builds two rows after the logged page has been deleted.
		LogViewerActivity viewer = Robolectric.buildActivity(LogViewerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ListView) viewer.findViewById(R.id.ListItems)).getChildCount());
	}

	@Test
	public void checkNowLogsAndShowsTheResult() throws Exception {
		// The server stays open until the toast appears, because the check runs in the background
		// and fetches while the test waits.
		try (WebServer server = new WebServer()) {
			server.page("/a", "<p>a</p>");
			Pages.add("A", server.url("/a"));
			SiteWatcherActivity activity = start();
			select(activity, R.id.MenuCheck, 0);
			CrawlerTest.waitFor(() -> ShadowToast.getLatestToast() != null);
		}
		// The page served the same body as before, so the check logs "N" and shows the not-updated
		// message.
		assertEquals(context.getString(R.string.message_not_updated), ShadowToast.getTextOfLatestToast());
		assertEquals("N", CrawlerTest.lastLog().getResult());
		assertFalse(Pages.all().get(0).getCheckedDate().isEmpty());
	}

	@Test
	public void eachEntryStartsItsActivity() {
		Item item = Pages.add("A", "http://127.0.0.1/a");
		SiteWatcherActivity activity = start();
		// Each row holds an options-menu id, the activity it must start, and the intent action it
		// must carry, where null means no action.
		Object[][] entries = {
				{ R.id.MenuAdd, InputActivity.class, Intent.ACTION_INSERT },
				{ R.id.MenuLog, LogViewerActivity.class, null },
				{ R.id.MenuExport, ExportActivity.class, null },
				{ R.id.MenuImport, ImportActivity.class, null },
				{ R.id.MenuSettings, PreferencesActivity.class, null } };
		for (Object[] entry : entries) {
			shadowOf(activity).clickMenuItem((Integer) entry[0]);
			Intent intent = next(activity);
			assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
			assertEquals(entry[2], intent.getAction());
			// Options-menu entries act on no particular page, so none of them carries an ID extra.
			assertFalse(intent.hasExtra("ID"));
		}

		list(activity).performItemClick(list(activity).getChildAt(0), 0, 0);
		Intent edit = next(activity);
		assertEquals(InputActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(item.getId(), edit.getIntExtra("ID", 0));

		// The context menu's export, unlike the options-menu export, names the selected page
		// through its ID.
		select(activity, R.id.MenuExport, 0);
		Intent export = next(activity);
		assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
		assertEquals(item.getId(), export.getIntExtra("ID", 0));

		select(activity, R.id.MenuView, 0);
		Intent view = next(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/a", view.getDataString());
		// Every menu entry and click above started exactly one activity, so nothing is left in the
		// queue.
		assertNull(next(activity));
	}
}
