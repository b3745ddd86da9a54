/*
 * Runs one website check for each intent it is given. It loads the stored item by id and raises a
 * per-item counter, and only when the counter reaches the item's frequency does it fetch the URL,
 * hash the chosen part of the page and compare that digest with the stored one. onHandleIntent
 * opens the database, runs the private checkUpdate, which sets the shared result field and writes
 * a LogItem, and closes the database in a finally block. compareContent streams the page through a
 * cache file, a range filter and TagCleaner into an MD5 digest. It then saves the digest, dates
 * and favicon through ItemManager and posts a notification when a known digest has changed. The
 * public checkUpdate overload lets callers supply their own ItemManager and read the outcome
 * through getLastResult, while cancel sets the flag that checkUpdate tests between attempts.
 */
package net.braronix.SiteWatcher;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class Crawler extends IntentService {
	/**
	 * Outcome codes kept in result. compareContent returns only FAILED, NOT_UPDATED or UPDATED;
	 * CANCELED is set only by cancel, and REDIRECTED only by the redirect check.
	 */
	public final static int FAILED = -1;
	public final static int NOT_UPDATED = 0;
	public final static int UPDATED = 1;
	public final static int CANCELED = 2;
	public final static int REDIRECTED = 3;
	/**
	 * Retry bound used when running as a service; the public checkUpdate overload passes 0
	 * instead.
	 */
	private final static int RETRY_COUNT = 2;
	private final static int DEFAULT_PATTERN = 0;
	/**
	 * The foreground notification and the progress notification share this id, so the progress
	 * text replaces the foreground one; update and error notifications use the item id instead.
	 */
	private final static int NOTIFICATION_ID = 1009999;
	private final static String GROUP_UPDATED = "net.braronix.SiteWatcher.updated";
	private final static String GROUP_ERROR = "net.braronix.SiteWatcher.error";
	/**
	 * Shared by checkUpdate, onHandleIntent, cancel and getLastResult, and reset to NOT_UPDATED
	 * before each check.
	 */
	private int result = NOT_UPDATED;
	private boolean canceled = false;
    /**
     * Set by openDatabase or by the public checkUpdate overload; one of these must run before the
     * private checkUpdate uses the managers.
     */
    private ItemManager imgr;
    private LogItemManager limgr;
    private boolean startForeground;
    private boolean detectRedirect;
	private DatabaseHelper dbHelper;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public Crawler() {
		super("Crawler");
	}
	
	public Crawler(String name) {
		super(name);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Both preferences are read once per service instance: foreground defaults to on, redirect
		// detection to off.
		SharedPreferences dsp = getDefaultSharedPreferences(this);
		startForeground = dsp.getBoolean(getString(R.string.key_start_foreground_value), true);
		detectRedirect = dsp.getBoolean(getString(R.string.key_redirection_value), false);
		
		// The service enters the foreground before any intent is handled; onHandleIntent later
		// replaces this notification with one naming the item being checked.
		if (startForeground) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(R.drawable.ic_stat_notify_going);
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
			startForeground(NOTIFICATION_ID, builder.build());
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Without the extra the id is 0. When getItem returns null the method returns early, and
		// the finally still closes the database.
		int id = intent.getIntExtra(SiteWatcherConst.EXTRA_KEY_ID, 0);
		openDatabase(this);
		try {
			Item item = imgr.getItem(id);
			if (item == null) {
				return;
			}

			if (startForeground) {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setSmallIcon(R.drawable.ic_stat_notify_going);
				builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				builder.setContentTitle(getString(R.string.message_checking));
				builder.setContentText(item.getTitle());
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.notify(NOTIFICATION_ID, builder.build());
			}

			// Example: with frequency 3 and a stored counter of 1, counter becomes 2, so there is
			// no fetch and 2 is saved. The next run gives 3, which fetches and saves 0. A
			// frequency of 0 or 1 fetches on every run.
			int frequency = item.getFrequency();
			int counter = item.getCounter() + 1;
			result = NOT_UPDATED;
		
			if (counter >= frequency) {
				checkUpdate(this, item, detectRedirect, RETRY_COUNT);
				counter = 0;
			}

			// On a redirect the counter and the execution time are not saved, so the stored
			// counter stays put and the next run fetches again at once.
			if (result != REDIRECTED) {
				item.setCounter(counter);
				imgr.updateCounter(item);
				// CrawlerManager.setup uses this stored time to compute when the next alarm fires.
				saveExecutedTime(this);
			}
		} finally {
			closeDatabase();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Entry point for callers outside the service: it uses the caller's ItemManager and that
	 * manager's database for logs, makes a single attempt with no retries, and leaves the outcome
	 * for getLastResult.
	 */
	public void checkUpdate(Context context, Item item, boolean redirect, ItemManager imgr) {
		this.imgr = imgr;
		this.limgr = new LogItemManager(imgr.mDb);
		checkUpdate(context, item, redirect, 0);
	}
	
	/**
	 * Fetches the item's URL, sorts the response into an outcome, sets result and inserts one
	 * LogItem at the end. The only exception is the early return after cancel inside the retry
	 * loop, which writes no log.
	 */
	private void checkUpdate(Context context, Item item, boolean redirect, int retryCount) {
		canceled = false;
		result = NOT_UPDATED;
		String url = item.getUrl();
		DefaultHttpClient client = new DefaultHttpClient();
		
        HttpParams params = client.getParams();
        UserAgent ua = new UserAgent(context);
		params.setParameter(CoreProtocolPNames.USER_AGENT, ua.get());

        // The connect timeout and the read timeout are each 60 000 ms.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);

		if (item.isBasicAuthRequired()) {
			Uri uri = Uri.parse(url);
			// Credentials are scoped to the URL's host and port; Uri.getPort returns -1 when the
			// URL names no port, which AuthScope treats as any port.
			AuthScope authScope = new AuthScope(uri.getHost(), uri.getPort());
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(item.getUserName(), item.getPassword());
			client.getCredentialsProvider().setCredentials(authScope, credentials);
		}
	
		// One timestamp is taken before the request and used for the log, the checked date and any
		// detected date, so all of them match.
		Calendar cal = Calendar.getInstance();
		LogItem log = new LogItem();
		log.setItemId(item.getId());
		log.setCheckedDateSerial(cal.getTimeInMillis());
		log.setUrl(item.getUrl());

		try {
			// The context records the host the final request reached after any redirects, and
			// getTargetHost reads it back from there.
			HttpContext httpContext = new BasicHttpContext();
			HttpResponse response = null;

			// Loops until a response arrives or retryCount extra attempts are used up, so
			// retryCount 2 allows at most three calls. Cancellation is checked only between
			// attempts.
			for (int i = 0; ; i++) {
				response = client.execute(new HttpGet(url), httpContext);
				if (i >= retryCount || response != null) {
					break;
				}
				if (canceled) {
					return;
				}
			}
	
			if (response != null) {
			    StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					String targetHost = getTargetHost(httpContext);
					// With detection on, a final host that differs from the item's host is logged
					// and returned as REDIRECTED and the content is not compared. A path change on
					// the same host is not treated as a redirect.
					if (redirect && isRedirected(item.getUrl(), targetHost)) {
						log.setResult(SiteWatcherConst.REDIRECTED);
						log.setRedirectedTo(targetHost);
						log.setMessage("Redirected to " + targetHost);
						notifyError(context, item, log);
						result = REDIRECTED;
					} else {
						HttpEntity entity = response.getEntity();
						// A missing entity or a declared length of 0 is treated as an IO error; an
						// unknown length (-1) still goes on to compareContent.
						if (entity == null || entity.getContentLength() == 0) {
							log.setResult(SiteWatcherConst.ERROR);
							log.setMessage("IO Error");
							notifyError(context, item, log);
							result = FAILED;
						} else {
							result = compareContent(context, item, entity, cal);
							// UPDATED only sets the log result here, because compareContent has
							// already posted its notification.
							switch (result) {
							case FAILED:
								log.setResult(SiteWatcherConst.ERROR);
								log.setMessage("IO Error");
								notifyError(context, item, log);
								break;
							case NOT_UPDATED:
								log.setResult(SiteWatcherConst.NOT_UPDATED);
								break;
							case UPDATED:
								log.setResult(SiteWatcherConst.UPDATED);
							}
						}
					}
				} else {
					log.setResult(SiteWatcherConst.ERROR);
					log.setStatusCode(statusLine.getStatusCode());
					log.setMessage("Access Error: Status Code (" + statusLine.getStatusCode() + ")");
					notifyError(context, item, log);
					result = FAILED;
				}
			} else {
				log.setResult(SiteWatcherConst.ERROR);
				log.setMessage("No Response");
				notifyError(context, item, log);
				result = FAILED;
			}
		} catch (Exception e) {
			log.setResult(SiteWatcherConst.ERROR);
			log.setMessage(e.getMessage());
			notifyError(context, item, log);
			result = FAILED;
		} finally {
			// The connection manager is shut down on every path, including the early return after
			// cancel.
			client.getConnectionManager().shutdown();
		}
		limgr.insert(log);
	}
	
	/**
	 * Hashes the lines inside the configured range after tag cleanup and updates the item's
	 * digest, dates and icon in the database. It returns UPDATED only when a previous digest
	 * existed and differs, and any exception inside the try returns FAILED.
	 */
	private int compareContent(Context context, Item item, HttpEntity entity, Calendar cal) {
		int ret = NOT_UPDATED;
		final boolean isDebugMode = item.getIsDebugMode();
		String faviconPath = null;
		
		// SourceWriter
		SourceWriter sw = null;
		
		// Old Digest
		final String oldDigest = item.getDigest();
		
		// In debug mode SourceWriter records every raw line and every hashed line.
		if (isDebugMode) {
			sw = new SourceWriter(context, item.getId());
		}
		
		// regexp
		Pattern pStringOfBeginning = null;
		Pattern pStringOfEnd = null;
		Pattern pStringIgnored = null;
		// Patterns are compiled only in regexp mode and only for non-empty strings; otherwise
		// match uses a plain substring test. An invalid pattern throws here, outside the try, so
		// checkUpdate's catch handles it.
		if (item.useRegexp()) {
			if (!item.getStringOfBeginning().isEmpty()) {
				pStringOfBeginning = Pattern.compile(item.getStringOfBeginning());
			}
			if (!item.getStringOfEnd().isEmpty()) {
				pStringOfEnd = Pattern.compile(item.getStringOfEnd());
			}
			if (!item.getStringIgnored().isEmpty()) {
				pStringIgnored = Pattern.compile(item.getStringIgnored());
			}
		}

		try {
			CacheManager cm = new CacheManager(context);
			// The content is cached because it is read twice: once to detect the charset and once
			// to decode the lines.
			cm.create(entity.getContent());
	
			TagCleaner cleaner = new TagCleaner();
			cleaner.isHeadIgnored = item.isHeadIgnored();
			cleaner.isScriptIgnored = item.isScriptIgnored();
			cleaner.isCommentIgnored = item.isCommentIgnored();
			cleaner.isInputIgnored = item.isInputIgnored();
			cleaner.isLinkIgnored = item.isLinkIgnored();
			cleaner.isImageIgnored = item.isImageIgnored();
			cleaner.isIdIgnored = item.isIdIgnored();
	
			MessageDigest md = MessageDigest.getInstance("MD5");
			Boolean isInRange = true;
			Boolean exitFromLoop = false;
		
			// With no beginning marker the range starts at the first line; otherwise lines are
			// skipped until one matches the beginning marker.
			if (!item.getStringOfBeginning().isEmpty()) {
				isInRange = false;
			}
		
			String charset = SiteWatcherUtils.getCharset(cm.open());
			BufferedReader in = cm.open(charset);
			String line;
			try {
				while ((line = in.readLine()) != null) {
					if (isDebugMode) {
						sw.writeOrg(line);
					}
					// The first line that yields a favicon path wins. This runs before the range
					// test, so the icon can come from outside the hashed range.
					if (faviconPath == null) {
						faviconPath = getFaviconPath(line);
					}
					// Example with beginning A and end B: lines before the one containing A are
					// skipped, and the line with A is hashed. Hashing continues up to and
					// including the next line containing B, then the loop stops. The line holding
					// A is not tested for B, and an empty end marker never matches, so the rest of
					// the page is hashed.
					if (isInRange) {
						if (match(line, pStringOfEnd, item.getStringOfEnd())) {
							exitFromLoop = true;
						}
					} else {
						if (match(line, pStringOfBeginning, item.getStringOfBeginning())) {
							isInRange = true;
						} else {
							continue;
						}
					}
					// Lines matching the ignore marker are left out of the digest but still count
					// toward the range.
					if (!match(line, pStringIgnored, item.getStringIgnored())) {
						line = cleaner.cleanUp(line);
						if (item.getIsDebugMode()) {
							sw.writeCmp(line);
						}
						// getBytes uses the platform default charset, so the digest depends on
						// that charset as well as on the text.
						md.update(line.getBytes());
					}
				
					if (exitFromLoop) {
						break;
					}
				}
			} finally {
				// The reader is closed and the cache file deleted even when reading fails.
				in.close();
				cm.delete();
				if (isDebugMode) {
					sw.close();
				}
			}
			entity.consumeContent();
			
			// update Digest
			String newDigest = toString(md.digest());
			// An empty old digest marks the first check: the digest and detected date are stored,
			// but no notification is sent and NOT_UPDATED is returned.
			if (!newDigest.equals(oldDigest)) {
				item.setDigest(newDigest);
			    SimpleDateFormat fmt = new SimpleDateFormat(context.getString(R.string.format_date_time), Locale.US);
				item.setDetectedDate(fmt.format(cal.getTime()));
				item.setDetectedDateSerial(cal.getTimeInMillis());
				if (oldDigest.length() > 0) {
					notify(context, item);
					ret = UPDATED;
				}
			}
			
		    // The checked date is refreshed on every comparison that completes, whether or not the
		    // page changed.
		    SimpleDateFormat fmt = new SimpleDateFormat(context.getString(R.string.format_date_time), Locale.US);
			item.setCheckedDate(fmt.format(cal.getTime()));
			item.setCheckedDateSerial(cal.getTimeInMillis());
			
			// download icon
			if (item.getIconSource().isEmpty()) {
				Bitmap bmp = SiteWatcherUtils.getFavicon(item.getUrl(), faviconPath);
				if (bmp != null) {
					String fileName = SiteWatcherUtils.getFileName("png");
					FileOutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.close();
					item.setIconSource(fileName);
				}
			}
			
			// Digest, dates and icon are written together, so an exception above leaves none of
			// these item changes saved.
			imgr.updateResult(item);
			
		} catch (Exception e) {
			ret = FAILED;
		}
		
		return ret;
	}
	
	/**
	 * Returns false when there is neither a pattern nor a non-empty string, so an unset marker
	 * never matches; with a pattern, find accepts a match anywhere in the line.
	 */
	private boolean match(String str, Pattern p, String subStr) {
		boolean ret = false;
		
		if (p != null) {
			Matcher m = p.matcher(str);
			ret = m.find();
		} else if (!subStr.isEmpty()) {
			ret = str.contains(subStr);
		}
		
		return ret;
	}
	
	public int getLastResult() {
		return result;
	}
	
	/**
	 * A later call to the private checkUpdate resets both the flag and result, so a cancel made
	 * before a check starts has no effect.
	 */
	public void cancel() {
		canceled = true;
		result = CANCELED;
	}

	/**
	 * Returns null when the context holds no target host, and isRedirected treats null as no
	 * redirect.
	 */
	private String getTargetHost(HttpContext httpContext) {
		HttpHost httpHost = (HttpHost) httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		String ret = null;
		if (httpHost != null) {
			ret = httpHost.getHostName();
		}
		return ret;
	}
	
	private boolean isRedirected(String requestedUrl, String targetHost) {
		Uri requestedUri = Uri.parse(requestedUrl);
		String requestedHost = requestedUri.getHost();
		boolean ret = false;
		if (requestedHost != null && targetHost != null && !requestedHost.equalsIgnoreCase(targetHost)) {
			ret =  true;
		}
		return ret;
	}

	/**
	 * Writes each byte as unsigned hex with no zero padding, separated by commas, so bytes 10 and
	 * -1 give "a,ff". Returns null for a null or empty array.
	 */
	private String toString(byte[] bytes) {
		String s = null;
		if (bytes != null && bytes.length != 0) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				int n = bytes[i];
				if (n < 0) {
					n = 256 + n;
				}
				String s1 = Integer.toHexString(n);
				buf.append(s1);
				buf.append(",");
			}
			buf.deleteCharAt(buf.length() - 1);
			s = buf.toString();
		}
		return s;
	}
	
	/**
	 * The notification opens the item's URL in a browser and uses the item id as its notification
	 * id, so a later update or error for the same item replaces it.
	 */
	private void notify(Context context, Item item) {
		Intent intent = SiteWatcherUtils.makeIntentToStartBrowser(item.getUrl());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		
		SharedPreferences dsp = getDefaultSharedPreferences(context);
		boolean useOldFormat = dsp.getBoolean(context.getString(R.string.key_use_old_format_value), false);
		
		String title;
		String text;
		
		// The old format uses a fixed title and puts the item name in the text; the new format
		// puts the item name in the title and the URL in the text.
		if (useOldFormat) {
			title = context.getString(R.string.notification_title);
			text = item.getTitle() + " " + context.getString(R.string.notification_message);
		} else {
			title = item.getTitle() + " " + context.getString(R.string.notification_message);
			text = item.getUrl();
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_stat_notify_updated);
		builder.setTicker(title);
		builder.setLargeIcon(bmp);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		builder.setGroup(GROUP_UPDATED);

		hardwareSetup(context, builder);

		NotificationManager mgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		mgr.notify(item.getId(), builder.build());
	}
	
	/**
	 * Posts only when the error-notification preference is on, which it is not by default; the
	 * caller writes the log either way.
	 */
	private void notifyError(Context context, Item item, LogItem log) {
		SharedPreferences dsp = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean notifyError = dsp.getBoolean(context.getString(R.string.key_notify_error_value), false);
		
		if (notifyError) {
			Intent intent = SiteWatcherUtils.makeIntentToStartBrowser(item.getUrl());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(R.drawable.ic_stat_notify_error);
			builder.setTicker(context.getString(R.string.error_notification_title));
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
			builder.setContentTitle(context.getString(R.string.error_notification_title));
			builder.setContentText(context.getString(R.string.error_notification_message) + " " + item.getTitle());
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);
			builder.setGroup(GROUP_ERROR);
			
			hardwareSetup(context, builder);
			
			NotificationManager mgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			mgr.notify(item.getId(), builder.build());
		}
	}
	
	/**
	 * Vibration, lights and sound are each set independently and stay off unless their preference
	 * is set.
	 */
	private void hardwareSetup(Context context, NotificationCompat.Builder builder) {
		SharedPreferences dsp = getDefaultSharedPreferences(context);
		
		boolean notifyByVibration = dsp.getBoolean(context.getString(R.string.key_notify_by_vibration_value), false);
		if (notifyByVibration) {
			int pattern = dsp.getInt(context.getString(R.string.key_pattern_value), DEFAULT_PATTERN);
			// Values 1 to 5 choose the fixed vibration patterns; any other value, including the
			// default 0, uses the system default vibration.
			switch (pattern) {
			case 1:
				builder.setVibrate(SiteWatcherConst.PATTERN01);
				break;
			case 2:
				builder.setVibrate(SiteWatcherConst.PATTERN02);
				break;
			case 3:
				builder.setVibrate(SiteWatcherConst.PATTERN03);
				break;
			case 4:
				builder.setVibrate(SiteWatcherConst.PATTERN04);
				break;
			case 5:
				builder.setVibrate(SiteWatcherConst.PATTERN05);
				break;
			default:
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
				break;
			}
		}
		
		boolean notifyByLights = dsp.getBoolean(context.getString(R.string.key_notify_by_lights_value), false);
		if (notifyByLights) {
			int color = dsp.getInt(context.getString(R.string.key_color_value), SiteWatcherConst.DEFAULT_LIGHT_COLOR);
			// OR-ing with 0xff000000 forces full alpha on the stored color; the light stays on for
			// 300 ms and off for 1000 ms.
			builder.setLights(0xff000000|color, 300, 1000);
		}
		
		// Sound is added only when the type is audio or ringtone and the matching URI is
		// non-empty.
		String notifyBySound = dsp.getString(context.getString(R.string.key_notify_by_sound_value), null);
		if (SiteWatcherConst.TYPE_AUDIO.equals(notifyBySound)) {
			String audio = dsp.getString(context.getString(R.string.key_audio_uri_value), null);
			if (audio != null && !audio.isEmpty()) {
				Uri audioUri = Uri.parse(audio);
				builder.setSound(audioUri, AudioManager.STREAM_NOTIFICATION);
			}
		} else if (SiteWatcherConst.TYPE_RINGTONE.equals(notifyBySound)) {
			String ringtone = dsp.getString(context.getString(R.string.key_ringtone_uri_value), null);
			if (ringtone != null && !ringtone.isEmpty()) {
				Uri ringtoneUri = Uri.parse(ringtone);
				builder.setSound(ringtoneUri, AudioManager.STREAM_NOTIFICATION);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private SharedPreferences getDefaultSharedPreferences(Context context) {
		// Opens the app's default preference file in multi-process mode, so values written by
		// another process are read again.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
	}
	
	/**
	 * Returns the last saved execution time, or 0 when none exists; in that case it also stores
	 * the current time, so later calls return that time instead.
	 */
	public static long getExecutedTime(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(SiteWatcherConst.PREF_EXECUTED_TIME, Context.MODE_PRIVATE);
		long executedTime = preferences.getLong("CRAWLER", 0);

		if (executedTime == 0) {
			saveExecutedTime(context);
		}
		return executedTime;
	}
	
	/**
	 * commit writes synchronously, so the time is stored before the method returns.
	 */
	private static void saveExecutedTime(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(SiteWatcherConst.PREF_EXECUTED_TIME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putLong("CRAWLER", System.currentTimeMillis());
		edit.commit();
	}
	
	/**
	 * Looks for a line naming a shortcut icon and returns the text between the first pair of
	 * double quotes after the first href. For example, <link rel="shortcut icon" href="/fav.ico">
	 * gives /fav.ico; single-quoted values, unquoted values and tags split across lines give null.
	 */
	private String getFaviconPath(String line) {
		String path = null;
		String lc = line.toLowerCase(Locale.US);
		if (lc.contains("shortcut icon") && lc.contains("href")) {
			int pos = lc.indexOf("href");
			int start = line.indexOf('"', pos);
			if (start >= 0) {
				int end = line.indexOf('"', start + 1);
				if (end > 0) {
					path = line.substring(start + 1, end);
				}
			}
		}
		return path;
	}
	
	/**
	 * onHandleIntent pairs this with closeDatabase in its finally; other callers must close the
	 * helper the same way.
	 */
	public void openDatabase(Context context) {
		dbHelper = new DatabaseHelper(context);
		imgr = new ItemManager(dbHelper.getDatabase());
	    limgr = new LogItemManager(dbHelper.getDatabase());
	}
	
	public void closeDatabase() {
		dbHelper.close();
	}
}
