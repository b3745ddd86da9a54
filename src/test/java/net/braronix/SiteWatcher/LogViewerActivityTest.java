/*
 * Fills the log table directly and checks how LogViewerActivity lists it. Rows are grouped under
 * one header per day, with the newest day and newest entry first, and are narrowed by the result
 * checkboxes and the page spinner. Saved checkbox choices survive reopening the screen, and a
 * context entry opens the row's URL.
 */
package net.braronix.SiteWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogViewerActivityTest {

	/**
	 * Inserts a log for the page with the given result, at that day and hour of a fixed month.
	 */
	private void log(Item item, String result, int day, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.set(2026, Calendar.DECEMBER, day, hour, 0);
		LogItem log = new LogItem();
		log.setItemId(item.getId());
		log.setUrl(item.getUrl());
		log.setResult(result);
		log.setCheckedDateSerial(cal.getTimeInMillis());
		new LogItemManager(Pages.manager().mDb).insert(log);
	}

	private LogViewerActivity open() {
		LogViewerActivity viewer = Robolectric.buildActivity(LogViewerActivity.class).setup().get();
		// Idles the main looper before the list is read, as click does after each change.
		shadowOf(Looper.getMainLooper()).idle();
		return viewer;
	}

	// the rows as "result" letters, "-" for a date header
	private String rows(LogViewerActivity viewer) {
		ListAdapter adapter = ((ListView) viewer.findViewById(R.id.ListItems)).getAdapter();
		String rows = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			LogItem log = (LogItem) adapter.getItem(i);
			// Date headers are LogItems whose item id is DATE_ITEM.
			rows += log.getItemId() == LogItemManager.DATE_ITEM ? "-" : log.getResult();
		}
		return rows;
	}

	private void click(LogViewerActivity viewer, int id) {
		viewer.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowsAreGroupedByDateNewestFirstAndFiltered() {
		Item a = Pages.add("A", "http://127.0.0.1/a");
		Item b = Pages.add("B", "http://127.0.0.1/b");
		log(a, "E", 8, 10);
		log(a, "N", 9, 10);
		log(b, "U", 9, 11);
		log(b, "R", 9, 12);
		LogViewerActivity viewer = open();
		// Day 9 comes first with R at 12:00, U at 11:00 and N at 10:00, then day 8 with E.
		assertEquals("-RUN-E", rows(viewer));

		click(viewer, R.id.CheckNotUpdated);
		assertEquals("-RU-E", rows(viewer));
		click(viewer, R.id.CheckRedirected);
		click(viewer, R.id.CheckError);
		// With R and E hidden as well, day 8 loses its only row and its header goes too.
		assertEquals("-U", rows(viewer));
		click(viewer, R.id.CheckError);
		((Spinner) viewer.findViewById(R.id.ToolBarSpinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-E", rows(viewer));

		// Saving stores the checkbox choices; the reopened screen restores them but shows both
		// pages again.
		click(viewer, R.id.ButtonSave);
		viewer = open();
		assertFalse(((CheckBox) viewer.findViewById(R.id.CheckNotUpdated)).isChecked());
		assertTrue(((CheckBox) viewer.findViewById(R.id.CheckUpdated)).isChecked());
		assertFalse(((CheckBox) viewer.findViewById(R.id.CheckRedirected)).isChecked());
		assertEquals("-U-E", rows(viewer));

		// Row 1 of "-U-E" is B's U log, so the entry starts a view intent for B's URL.
		viewer.onContextItemSelected(Pages.contextItem(1001, 1));
		Intent view = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(b.getUrl(), view.getDataString());
	}
}
