/*
 * Walks the settings screens from the main screen's menu and checks that the chosen values reach
 * the code that uses them. The monitoring switch and interval reach the alarm, and a picked
 * vibration pattern and colour are stored and shown as summaries. A typed user agent is the one a
 * check sends. follow() and tap() move between screens the way a user would, each asserting the
 * expected target.
 */
package net.braronix.SiteWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Application context = Pages.context();
	private final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	// the screen that the last started activity's intent opens
	private <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		// Takes the intent of the last started activity, asserts which activity it names and
		// builds that activity from it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	// a tap on the entry with this title in a preference list
	private void tap(ListView list, int title) {
		ListAdapter adapter = list.getAdapter();
		// Matches the preference by its title text; if nothing matches, it fails with the missing
		// title.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (context.getString(title).equals(((Preference) adapter.getItem(i)).getTitle())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError(context.getString(title));
	}

	private PreferencesActivity settings(SiteWatcherActivity main) {
		// Opens settings through the main screen's options menu, as a user would.
		shadowOf(main).clickMenuItem(R.id.MenuSettings);
		return follow(main, PreferencesActivity.class).get();
	}

	@Test
	public void monitoringSwitchAndIntervalReachTheAlarm() {
		ActivityController<SiteWatcherActivity> main = Robolectric.buildActivity(SiteWatcherActivity.class).setup();
		PreferencesActivity settings = settings(main.get());
		// The first tap turns monitoring off; pausing and resuming the main screen reruns the
		// scheduling, which then leaves no alarm.
		tap(settings.getListView(), R.string.title_pref_enable_monitoring);
		main.pause().resume();
		assertNull(shadowOf(am).getNextScheduledAlarm());

		// Turns monitoring back on, then picks interval entry 2 in the picker.
		tap(settings.getListView(), R.string.title_pref_enable_monitoring);
		tap(settings.getListView(), R.string.title_pref_interval);
		IntervalPickerActivity picker = follow(settings, IntervalPickerActivity.class).get();
		((NumberPicker) picker.findViewById(R.id.NumPickInterval)).setValue(2);
		picker.findViewById(R.id.ButtonOk).performClick();
		main.pause().resume();
		// The alarm repeats every chosen entry's minutes times 60,000 ms, so an entry of 15 would
		// repeat every 900,000 ms.
		String minutes = context.getResources().getStringArray(R.array.list_interval_values)[2];
		assertEquals(Long.parseLong(minutes) * 60 * 1000, shadowOf(am).getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void pickedPatternAndColourAreStoredAndShown() {
		PreferencesActivity settings = settings(Robolectric.buildActivity(SiteWatcherActivity.class).setup().get());
		tap(settings.getListView(), R.string.title_pref_notification);
		// The notification entry opens a nested PreferencesActivity whose first fragment holds the
		// list.
		ActivityController<PreferencesActivity> notification = follow(settings, PreferencesActivity.class);
		PreferenceFragment fragment = (PreferenceFragment) notification.get().getFragmentManager().getFragments().get(0);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);

		tap(list, R.string.title_pref_pattern);
		PatternPickerActivity patterns = follow(notification.get(), PatternPickerActivity.class).get();
		((NumberPicker) patterns.findViewById(R.id.NumPickInterval)).setValue(3);
		patterns.findViewById(R.id.ButtonOk).performClick();

		tap(list, R.string.title_pref_color);
		ColorPickerActivity colours = follow(notification.get(), ColorPickerActivity.class).get();
		((EditText) colours.findViewById(R.id.EditColorValue)).setText("#123456");
		colours.findViewById(R.id.ButtonOk).performClick();

		// Pausing and resuming lets the screen refresh the summaries with the picked values.
		notification.pause().resume();
		String pattern = context.getResources().getStringArray(R.array.list_pattern_names)[3];
		assertEquals(pattern, fragment.findPreference(context.getString(R.string.preference_pattern_select)).getSummary());
		assertEquals("#123456", fragment.findPreference(context.getString(R.string.preference_color_select)).getSummary());
		SharedPreferences dsp = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals(3, dsp.getInt(context.getString(R.string.key_pattern_value), 0));
		assertEquals(0xff123456, dsp.getInt(context.getString(R.string.key_color_value), 0));
	}

	@Test
	public void typedUserAgentIsTheOneACheckSends() throws Exception {
		PreferencesActivity settings = settings(Robolectric.buildActivity(SiteWatcherActivity.class).setup().get());
		tap(settings.getListView(), R.string.title_pref_user_agent);
		PreferencesUserAgentActivity agent = follow(settings, PreferencesUserAgentActivity.class).get();
		((RadioButton) agent.findViewById(R.id.RadioSpecifiedUserAgent)).setChecked(true);
		((EditText) agent.findViewById(R.id.EditSpecifiedUserAgent)).setText("TestAgent/1.0");
		// Leaving with back after choosing the specified agent is what keeps the typed text for
		// later checks.
		agent.onBackPressed();

		// try-with-resources closes the server; the first recorded request starts with the path
		// and then the agent string.
		try (WebServer server = new WebServer()) {
			server.page("/a", "<p>a</p>");
			CrawlerTest.crawl(Pages.add("A", server.url("/a")));
			assertTrue(server.requests.get(0).startsWith("/a TestAgent/1.0 "));
		}
	}
}
