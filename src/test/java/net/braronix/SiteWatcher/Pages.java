package net.braronix.SiteWatcher;

import android.app.Application;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

// The test's own pages, saved and read back through the app's database, and a list row's context menu entry.
class Pages {
	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Opens a new helper on each call, so every read sees what the code under test has saved.
	 */
	static ItemManager manager() {
		return new ItemManager(new DatabaseHelper(context()).getDatabase());
	}

	static List<Item> all() {
		return manager().getItems();
	}

	static String titles() {
		String titles = "";
		for (Item item : all()) {
			titles += item.getTitle();
		}
		return titles;
	}

	/**
	 * Frequency 1 means every crawl checks. The last row is the page just inserted, returned with
	 * its stored ID.
	 */
	static Item add(String title, String url) {
		Item item = new Item();
		item.setTitle(title);
		item.setUrl(url);
		item.setFrequency(1);
		ItemManager imgr = manager();
		imgr.insert(item);
		List<Item> items = imgr.getItems();
		return items.get(items.size() - 1);
	}

	// the entry as a list's context menu hands it on, with the row's position
	static MenuItem contextItem(int id, int position) {
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}
}
