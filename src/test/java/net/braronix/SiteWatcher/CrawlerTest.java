/*
 * Exercises the background checks end to end under Robolectric, against a local WebServer that
 * serves each page. crawl() starts the Crawler service with a page id the way the launcher does,
 * and check() reads back the result letter of the newest log: N not updated, U updated, E error, R
 * redirected. Tests set behaviour through the default SharedPreferences and the pages table via
 * Pages. They then assert on the log, the stored page, the server's recorded requests, alarms and
 * notifications. Each test instance gets its own server, closed after every test.
 */
package net.braronix.SiteWatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CrawlerTest {
	private final Application context = Pages.context();
	private final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	/**
	 * A new server for each test instance; stopServer closes it after each test.
	 */
	private final WebServer server = new WebServer();

	public CrawlerTest() throws Exception {
	}

	@After
	public void stopServer() {
		server.close();
	}

	private SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context).edit();
	}

	private String key(int id) {
		return context.getString(id);
	}

	/**
	 * Runs pending work on every looper Robolectric tracks, not only the main one.
	 */
	static void idle() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	// idles the main looper until a worker thread's result arrives
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls at most 1000 times with 10 ms sleeps, about 10 seconds in all, idling the main
		// looper each round so posted results are delivered. The final assert fails the test if
		// the condition never became true.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	// as CrawlerLauncher starts it: the service and its worker thread
	static void crawl(Item item) {
		// Uses the same "ID" extra the launcher puts on, then startCommand with flags 0 and start
		// id 1; idling afterwards lets the queued work finish before returning.
		Intent intent = new Intent(Pages.context(), Crawler.class).putExtra("ID", item.getId());
		Robolectric.buildService(Crawler.class, intent).create().startCommand(0, 1);
		idle();
	}

	static LogItem lastLog() {
		// Reads the logs of all pages; entry 0 is taken as the latest, which every check below
		// relies on, and null means nothing has been logged yet.
		List<LogItem> logs = new LogItemManager(Pages.manager().mDb).getLogItems(LogItemManager.ALL_ITEMS, null, false);
		return logs.isEmpty() ? null : logs.get(0);
	}

	private Item page(String body, String... headers) {
		// Serves body at /p with optional header pairs and adds a page for that URL; later page
		// calls on /p replace the body served there.
		server.page("/p", body, headers);
		return Pages.add("Page", server.url("/p"));
	}

	private String check(Item item) {
		crawl(item);
		return lastLog().getResult();
	}

	private Notification notification(Item item) {
		// Looks up the notification posted under the page's id, or null if there is none.
		return shadowOf(nm).getNotification(item.getId());
	}

	// to the manifest's receivers by hand: Robolectric matches their filters by action only, not data scheme
	private void replaced(String packageName) {
		// The package: data carries which package was replaced; only the app's own name should
		// reschedule.
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName));
		for (BroadcastReceiver receiver : shadowOf(context).getReceiversForIntent(intent)) {
			receiver.onReceive(context, intent);
		}
	}

	@Test
	public void bootAndPackageReplacedScheduleLauncherUnlessMonitoringIsOff() {
		// The interval is stored as a string of minutes: "60" gives a repeat of 60 × 60 × 1000 =
		// 3,600,000 ms.
		prefs().putString(key(R.string.key_interval_value), "60").commit();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
		// The alarm's PendingIntent targets CrawlerLauncher.
		assertEquals(CrawlerLauncher.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// With monitoring off, a boot leaves no alarm at all.
		prefs().putBoolean(key(R.string.key_enable_monitoring_value), false).commit();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(am).getNextScheduledAlarm());

		prefs().putBoolean(key(R.string.key_enable_monitoring_value), true).commit();
		// Another package's replacement is ignored; the app's own reschedules with the stored
		// interval.
		replaced("com.example.other");
		assertNull(shadowOf(am).getNextScheduledAlarm());
		replaced(context.getPackageName());
		assertEquals(60 * 60 * 1000, shadowOf(am).getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void launcherStartsCrawlerForEnabledPagesAndCheckWaitsForFrequency() throws Exception {
		Item enabled = page("<p>a</p>");
		// Same URL but disabled, so the launcher must skip it: exactly one service start, for the
		// enabled page.
		Item disabled = Pages.add("Off", server.url("/p"));
		disabled.setEnabled(false);
		Pages.manager().updateEnabled(disabled);
		CrawlerManager.setup(context);
		// Fires the alarm as if it had gone off.
		shadowOf(am).getNextScheduledAlarm().operation.send();
		idle();
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(Crawler.class.getName(), started.getComponent().getClassName());
		assertEquals(enabled.getId(), started.getIntExtra("ID", 0));
		assertNull(shadowOf(context).getNextStartedService());

		// With frequency 2 a page is checked on every second launch. The first crawl only raises
		// the counter from 0 to 1 and logs nothing; the second checks, logs N and resets the
		// counter to 0.
		enabled.setFrequency(2);
		Pages.manager().update(enabled);
		crawl(enabled);
		assertNull(lastLog());
		assertEquals(1, Pages.manager().getItem(enabled.getId()).getCounter());
		crawl(enabled);
		assertEquals("N", lastLog().getResult());
		assertEquals(0, Pages.manager().getItem(enabled.getId()).getCounter());
	}

	@Test
	public void changedPageLogsUpdateAndNotifiesInBothFormats() {
		Item item = page("<p>one</p>");
		// The first check only records a digest, so it logs N rather than U; an unchanged second
		// check also logs N and posts no notification.
		assertEquals("N", check(item));
		String digest = Pages.manager().getItem(item.getId()).getDigest();
		assertFalse(digest.isEmpty());
		assertEquals("N", check(item));
		assertNull(notification(item));

		server.page("/p", "<p>two</p>");
		// A changed body logs U and stores a new digest and detection date. It also notifies with
		// "<title> <message>" as the title and the URL as the text.
		assertEquals("U", check(item));
		Item stored = Pages.manager().getItem(item.getId());
		assertFalse(digest.equals(stored.getDigest()));
		assertFalse(stored.getDetectedDate().isEmpty());
		assertEquals("Page " + key(R.string.notification_message), shadowOf(notification(item)).getContentTitle());
		assertEquals(item.getUrl(), shadowOf(notification(item)).getContentText());

		// The old format puts the fixed notification title in the title and moves "<title>
		// <message>" to the text.
		prefs().putBoolean(key(R.string.key_use_old_format_value), true).commit();
		server.page("/p", "<p>three</p>");
		assertEquals("U", check(item));
		assertEquals(key(R.string.notification_title), shadowOf(notification(item)).getContentTitle());
		assertEquals("Page " + key(R.string.notification_message), shadowOf(notification(item)).getContentText());
	}

	@Test
	public void onlyTheRangeLessIgnoredLinesCount() {
		// Each row holds begin, end and ignored markers, first as plain text, then as regular
		// expressions that match the same lines.
		String[][] settings = { { "START", "END", "SKIP" }, { "^ST.RT", "E.D$", "SK[I]P" } };
		for (String[] setting : settings) {
			// Only b1 lies between START and END outside the ignored SKIP line, so changing a, c
			// and the SKIP line logs N, and changing b logs U.
			Item item = page("a1\nSTART\nb1\nSKIP 1\nEND\nc1");
			item.setStringOfBeginning(setting[0]);
			item.setStringOfEnd(setting[1]);
			item.setStringIgnored(setting[2]);
			// Reference comparison: only the second row turns on regular expressions.
			item.setUseRegexp(setting == settings[1]);
			Pages.manager().update(item);
			assertEquals("N", check(item));
			server.page("/p", "a2\nSTART\nb1\nSKIP 2\nEND\nc2");
			assertEquals("N", check(item));
			server.page("/p", "a2\nSTART\nb2\nSKIP 2\nEND\nc2");
			assertEquals("U", check(item));
		}
	}

	@Test
	public void eachTagOptionLeavesItsPartOutOfTheDigest() {
		// Each row pairs an option with a snippet whose %s becomes one, two and three in turn; the
		// script and noscript snippets both fall under the script option.
		String[][] parts = {
				{ "head", "<head>\n<title>%s</title>\n</head>" },
				{ "script", "<script>var a = %s;</script>" },
				{ "script", "<noscript>%s</noscript>" },
				{ "comment", "<!-- %s -->" },
				{ "input", "<input value=\"%s\">" },
				{ "link", "<a href=\"/%s\">link</a>" },
				{ "image", "<img src=\"%s.png\">" },
				{ "id", "<p id=\"%s\">text</p>" } };
		for (String[] part : parts) {
			Item item = page("<p>body</p>" + String.format(part[1], "one"));
			ignore(item, part[0]);
			// The snippet is the assertion message, so a failure names its row.
			assertEquals(part[1], "N", check(item));
			// With the option on, one to two is not a change; once all options are cleared, two to
			// three is.
			server.page("/p", "<p>body</p>" + String.format(part[1], "two"));
			assertEquals(part[1], "N", check(item));
			ignore(Pages.manager().getItem(item.getId()), "");
			server.page("/p", "<p>body</p>" + String.format(part[1], "three"));
			assertEquals(part[1], "U", check(item));
		}
	}

	/**
	 * Turns on only the option named by part and clears the rest; an empty part clears all of them
	 * before saving.
	 */
	private void ignore(Item item, String part) {
		item.setHeadIgnored(part.equals("head"));
		item.setScriptIgnored(part.equals("script"));
		item.setCommentIgnored(part.equals("comment"));
		item.setInputIgnored(part.equals("input"));
		item.setLinkIgnored(part.equals("link"));
		item.setImageIgnored(part.equals("image"));
		item.setIdIgnored(part.equals("id"));
		Pages.manager().update(item);
	}

	@Test
	public void errorsAreLoggedAndNotifiedOnlyWhenAsked() throws Exception {
		Item missing = Pages.add("Missing", server.url("/missing"));
		// A 404 logs E with the status code and message and, by default, posts no notification.
		assertEquals("E", check(missing));
		assertEquals(404, lastLog().getStatusCode());
		assertEquals("Access Error: Status Code (404)", lastLog().getMessage());
		assertNull(notification(missing));

		Item empty = page("");
		// An empty body is an error too, logged as "IO Error".
		assertEquals("E", check(empty));
		assertEquals("IO Error", lastLog().getMessage());

		prefs().putBoolean(key(R.string.key_notify_error_value), true).commit();
		// Closed at once, so its URL points at a port with nothing listening and the connection is
		// refused; with error notification on, that failure is notified.
		WebServer closed = new WebServer();
		closed.close();
		Item refused = Pages.add("Refused", closed.url("/"));
		assertEquals("E", check(refused));
		assertTrue(lastLog().getMessage().contains("refused"));
		assertEquals(key(R.string.error_notification_title), shadowOf(notification(refused)).getContentTitle());
	}

	@Test
	public void redirectionToAnotherHostIsLoggedOnlyWhenDetected() {
		server.page("/moved", "<p>moved</p>");
		String target = server.url("/moved").replace("127.0.0.1", "localhost");
		server.page("/p", 302, new byte[0], "Location", target);
		Item item = Pages.add("Page", server.url("/p"));

		prefs().putBoolean(key(R.string.key_redirection_value), true).commit();
		// With detection on, the check logs R, records the new host and leaves the digest empty.
		// With it off, the redirect is followed and the moved page is digested with N.
		assertEquals("R", check(item));
		assertEquals("localhost", lastLog().getRedirectedTo());
		assertEquals("", Pages.manager().getItem(item.getId()).getDigest());

		prefs().putBoolean(key(R.string.key_redirection_value), false).commit();
		assertEquals("N", check(item));
		assertFalse(Pages.manager().getItem(item.getId()).getDigest().isEmpty());
	}

	@Test
	public void basicAuthPageIsReadWithThePagesCredentials() {
		// The page is stored with basic auth and its user name and password. The first recorded
		// request ends with null and the second with a Basic value, so the credentials go out on a
		// second request.
		Item item = page("<p>secret</p>", "auth", "user:pass");
		item.setBasicAuthRequired(true);
		item.setUserName("user");
		item.setPassword("pass");
		Pages.manager().update(item);
		assertEquals("N", check(item));
		assertTrue(server.requests.get(0).endsWith(" null"));
		assertTrue(server.requests.get(1).endsWith(" Basic dXNlcjpwYXNz"));
	}

	@Test
	public void faviconBecomesTheIconSource() throws Exception {
		// The launcher icon's bytes serve as a real PNG for the icon URLs.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
		server.page("/icon.png", 200, png);
		// A shortcut icon link leads to that image being saved under the files directory, at the
		// name kept as the page's icon source.
		Item linked = page("<link rel=\"shortcut icon\" href=\"/icon.png\">");
		crawl(linked);
		String icon = Pages.manager().getItem(linked.getId()).getIconSource();
		assertTrue(new File(context.getFilesDir(), icon).exists());

		server.page("/favicon.ico", 200, png);
		// With no link in the page, the last request is /favicon.ico and the icon source is still
		// set.
		Item plain = page("<p>no link</p>");
		crawl(plain);
		assertTrue(server.requests.get(server.requests.size() - 1).startsWith("/favicon.ico "));
		assertFalse(Pages.manager().getItem(plain.getId()).getIconSource().isEmpty());
	}

	@Test
	public void debugModeWritesOriginalAndCleanedLines() throws Exception {
		// Debug mode with comments ignored writes two files per check, each named with the page id
		// and an underscore first. The _org.txt one holds the raw text and the other holds the
		// text with the comment removed.
		Item item = page("<p>text</p><!-- note -->");
		item.setCommentIgnored(true);
		item.setIsDebugMode(true);
		Pages.manager().update(item);
		crawl(item);
		File[] files = new File(SourceWriter.getPath(context)).listFiles();
		assertEquals(2, files.length);
		for (File file : files) {
			String text = new String(Files.readAllBytes(file.toPath())).trim();
			assertTrue(file.getName().startsWith(item.getId() + "_"));
			assertEquals(file.getName().endsWith("_org.txt") ? "<p>text</p><!-- note -->" : "<p>text</p>", text);
		}
	}

	@Test
	public void notificationOptionsReachTheNotification() {
		Item item = page("<p>0</p>");
		// The first check only sets the baseline; the settings below apply to the update
		// notification once the body changes.
		check(item);
		prefs().putBoolean(key(R.string.key_notify_by_vibration_value), true)
				.putInt(key(R.string.key_pattern_value), 2)
				.putBoolean(key(R.string.key_notify_by_lights_value), true)
				.putInt(key(R.string.key_color_value), 0x123456)
				.putString(key(R.string.key_notify_by_sound_value), "MUSIC")
				.putString(key(R.string.key_audio_uri_value), "content://media/external/audio/media/1").commit();
		server.page("/p", "<p>1</p>");
		check(item);
		Notification n = notification(item);
		assertArrayEquals(SiteWatcherConst.PATTERN02, n.vibrate);
		// Pattern 2 gives PATTERN02, colour 0x123456 reaches the LED with full alpha as
		// 0xff123456, and MUSIC plays the stored audio URI.
		assertEquals(0xff123456, n.ledARGB);
		assertEquals("content://media/external/audio/media/1", n.sound.toString());

		// Pattern 0 falls back to the default vibration flag, and RINGTONE uses the ringtone URI
		// instead.
		prefs().putInt(key(R.string.key_pattern_value), 0)
				.putString(key(R.string.key_notify_by_sound_value), "RINGTONE")
				.putString(key(R.string.key_ringtone_uri_value), "content://settings/system/ringtone").commit();
		server.page("/p", "<p>2</p>");
		check(item);
		n = notification(item);
		assertNotNull(n);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
		assertEquals("content://settings/system/ringtone", n.sound.toString());
	}
}
