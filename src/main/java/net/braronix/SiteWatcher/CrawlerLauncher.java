/*
 * Handles the alarm broadcast by starting one Crawler request per enabled item, passing the item
 * id as an extra. Items are read through a short-lived database helper that is closed after the
 * loop.
 */
package net.braronix.SiteWatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class CrawlerLauncher extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// initialize database handler
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		ItemManager imgr = new ItemManager(dbHelper.getDatabase());

		// get items from the database
		List<Item> items = imgr.getItems();

		for (Item item : items) {
			if (item.isEnabled()) {
				Intent i = new Intent(context, Crawler.class);
				i.putExtra(SiteWatcherConst.EXTRA_KEY_ID, item.getId());
				context.startService(i);
			}
		}

		dbHelper.close();
	}

}
