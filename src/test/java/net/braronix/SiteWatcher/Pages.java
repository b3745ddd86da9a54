package net.braronix.SiteWatcher;

import android.app.Application;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

// The test's own pages, saved and read back through the app's database.
class Pages {
	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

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
}
