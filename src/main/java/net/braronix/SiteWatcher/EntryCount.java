/*
 * Reads the number of stored entries from its own preference file once, at construction; a missing
 * key gives 0.
 */
package net.braronix.SiteWatcher;

import android.content.Context;
import android.content.SharedPreferences;

public class EntryCount {

	private int count = 0;

	public EntryCount(Context context) {
		// preferencesから読み込む
		SharedPreferences prefs = context.getSharedPreferences(
				SiteWatcherConst.PREF_ENTRY_COUNT, Context.MODE_PRIVATE);
		this.count = prefs.getInt("COUNT", 0);
	}

	public int getCount() {
		return this.count;
	}

}
