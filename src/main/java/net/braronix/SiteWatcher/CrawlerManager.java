/*
 * Re-registers the repeating check alarm after boot or after this app's own package is replaced,
 * and other code can also call setup directly. setup cancels the alarm when monitoring is off;
 * otherwise it registers a repeating RTC alarm that broadcasts to CrawlerLauncher.
 */
package net.braronix.SiteWatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class CrawlerManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			setup(context);
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) && intent.getDataString().endsWith(context.getPackageName())) {
			setup(context);
		}
	}
	
	public static void setup(Context context) {
		Intent intent = new Intent(context, CrawlerLauncher.class);
		// FLAG_CANCEL_CURRENT with the same request code replaces any earlier pending intent, so
		// repeated setup calls leave a single alarm.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		SharedPreferences dsp = getDefaultSharedPreferences(context);
		Boolean autoCheck = dsp.getBoolean(context.getString(R.string.key_enable_monitoring_value), true);

		if (!autoCheck) {
			am.cancel(operation);
		} else {
			String interval = dsp.getString(context.getString(R.string.key_interval_value), SiteWatcherConst.DEFAULT_INTERVAL);
		
			// calculate start time
			long scheduledTime = Crawler.getExecutedTime(context) + Long.valueOf(interval) * 60 * 1000;
			long startTime = System.currentTimeMillis() + 3000;
			if (scheduledTime > startTime) {
				startTime = scheduledTime;
			}
			
			// set interval
			am.cancel(operation);
			// RTC alarms do not wake the device, so an alarm that falls due during sleep fires
			// when the device wakes.
			am.setRepeating(AlarmManager.RTC, startTime, Integer.valueOf(interval) * 60 * 1000, operation);
		}
	}
	
	@SuppressWarnings("deprecation")
	private static SharedPreferences getDefaultSharedPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
	}
}
