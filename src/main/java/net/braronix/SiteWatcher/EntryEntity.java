/*
 * Holds one watched entry's settings, mirrored in a private preference file whose name is the
 * entry prefix followed by the position, so position 3 uses the prefix plus "3". The constructor
 * loads every field, falling back to the field's own default when a key is missing, and rewrites
 * entries stored with format version 0 after trimming their dates. Setters only change the
 * in-memory copy. save writes every field back in one commit and stamps the current format
 * version, while saveCounter writes only the counter.
 */
package net.braronix.SiteWatcher;

import android.content.Context;
import android.content.SharedPreferences;

public class EntryEntity {

	/**
	 * Format version written by every save; the constructor converts dates only when the stored
	 * value is 0, so a saved entry is converted once.
	 */
	private static final int VERSION = 1;

	/**
	 * Kept so save and saveCounter can reopen the same preference file after construction.
	 */
	private Context context = null;

	/**
	 * Selects the preference file; changing it with setPosition makes later saves write to a
	 * different entry's file.
	 */
	private int position = 0;
	private boolean enabled = true;
	private String title = "";
	private String url = "";
	private boolean isBasicAuthRequired = false;
	private String userName = "";
	private String password = "";
	private boolean isHeadIgnored = true;
	private boolean isScriptIgnored = true;
	private boolean isCommentIgnored = true;
	private boolean isInputIgnored = true;
	private boolean isLinkIgnored = true;
	private boolean isImageIgnored = true;
	private boolean isIdIgnored = true;
	private String stringOfBeginning = "";
	private String stringOfEnd = "";
	private String stringIgnored = "";
	private String digest = "";
	private int frequency = 1;
	private int counter = 0;
	private String checkedDate = "";
	private String detectedDate = "";
	private String iconSource = "";
	/**
	 * Boxed, but every assignment in this class stores a plain boolean, so isDebugMode can unbox
	 * it without meeting null.
	 */
	private Boolean isDebugMode = false;
	/**
	 * Stored format version as read at load; save ignores it and writes VERSION instead.
	 */
	private int version = 0;

	public EntryEntity(Context context, int position) {
		this.context = context;
		this.position = position;
		// preferencesから読み込む
		String keyName = SiteWatcherConst.PREF_ENTRY + String.valueOf(position);
		// The file is private to the app, and the platform creates it on first write if it does
		// not exist.
		SharedPreferences prefs = context.getSharedPreferences(keyName,
				Context.MODE_PRIVATE);
		// Each read falls back to the field's initial value, so a missing file yields enabled
		// true, every ignore flag true, frequency 1, counter 0 and empty strings.
		this.enabled = prefs.getBoolean(SiteWatcherConst.PREF_KEY_ENABLED, true);
		this.title = prefs.getString(SiteWatcherConst.PREF_KEY_TITLE, "");
		this.url = prefs.getString(SiteWatcherConst.PREF_KEY_URL, "");
		this.isBasicAuthRequired = prefs.getBoolean(SiteWatcherConst.PREF_KEY_BASIC_AUTH,
				false);
		this.userName = prefs.getString(SiteWatcherConst.PREF_KEY_USER_NAME, "");
		this.password = prefs.getString(SiteWatcherConst.PREF_KEY_PASSWORD, "");
		this.isHeadIgnored = prefs.getBoolean(SiteWatcherConst.PREF_KEY_IGNORE_HEAD, true);
		this.isScriptIgnored = prefs.getBoolean(SiteWatcherConst.PREF_KEY_IGNORE_SCRIPT,
				true);
		this.isCommentIgnored = prefs.getBoolean(SiteWatcherConst.PREF_KEY_IGNORE_COMMENT,
				true);
		this.isInputIgnored = prefs.getBoolean(SiteWatcherConst.PREF_KEY_IGNORE_INPUT, true);
		this.isLinkIgnored = prefs.getBoolean(SiteWatcherConst.PREF_KEY_IGNORE_LINK, true);
		this.isImageIgnored = prefs.getBoolean(SiteWatcherConst.PREF_KEY_IGNORE_IMAGE, true);
		this.isIdIgnored = prefs.getBoolean(SiteWatcherConst.PREF_KEY_IGNORE_ID, true);
		this.stringOfBeginning = prefs
				.getString(SiteWatcherConst.PREF_KEY_STRING_OF_BEGINNING, "");
		this.stringOfEnd = prefs.getString(SiteWatcherConst.PREF_KEY_STRING_OF_END, "");
		this.stringIgnored = prefs.getString(SiteWatcherConst.PREF_KEY_STRING_IGNORED, "");
		this.digest = prefs.getString(SiteWatcherConst.PREF_KEY_DIGEST, "");
		this.frequency = prefs.getInt(SiteWatcherConst.PREF_KEY_FREQUENCY, 1);
		this.counter = prefs.getInt(SiteWatcherConst.PREF_KEY_COUNTER, 0);
		this.checkedDate = prefs.getString(SiteWatcherConst.PREF_KEY_CHECKED_DATE, "");
		this.detectedDate = prefs.getString(SiteWatcherConst.PREF_KEY_DETECTED_DATE, "");
		this.iconSource = prefs.getString(SiteWatcherConst.PREF_KEY_ICON_SOURCE, "");
		this.isDebugMode = prefs.getBoolean(SiteWatcherConst.PREF_KEY_DEBUG_MODE, false);
		// A missing version key reads as 0, so an entry never saved by this class also takes the
		// conversion branch below.
		this.version = prefs.getInt(SiteWatcherConst.PREF_KEY_VERSION, 0);
		// 日付のバージョンアップ
		if (this.version == 0) {
			// Only the first occurrence of the fixed prefix followed by a space or a slash is
			// removed, the space form tried first; a value without it is left unchanged.
			this.checkedDate = this.checkedDate.replaceFirst("2011 ", "");
			this.checkedDate = this.checkedDate.replaceFirst("2011/", "");
			this.detectedDate = this.detectedDate.replaceFirst("2011 ", "");
			this.detectedDate = this.detectedDate.replaceFirst("2011/", "");
			// Saving here stamps VERSION, so the conversion does not run again on the next load;
			// it also writes every field, creating the file for a position that had none.
			this.save();
		}
	}

	// preferencesにデータを保存
	public void save() {
		// Writes all fields, not just changed ones, so it overwrites whatever another object for
		// the same position saved earlier.
		String keyName = SiteWatcherConst.PREF_ENTRY + String.valueOf(position);
		SharedPreferences prefs = context.getSharedPreferences(keyName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SiteWatcherConst.PREF_KEY_ENABLED, enabled);
		editor.putString(SiteWatcherConst.PREF_KEY_TITLE, title);
		editor.putString(SiteWatcherConst.PREF_KEY_URL, url);
		editor.putBoolean(SiteWatcherConst.PREF_KEY_BASIC_AUTH, isBasicAuthRequired);
		editor.putString(SiteWatcherConst.PREF_KEY_USER_NAME, userName);
		editor.putString(SiteWatcherConst.PREF_KEY_PASSWORD, password);
		editor.putBoolean(SiteWatcherConst.PREF_KEY_IGNORE_HEAD, isHeadIgnored);
		editor.putBoolean(SiteWatcherConst.PREF_KEY_IGNORE_SCRIPT, isScriptIgnored);
		editor.putBoolean(SiteWatcherConst.PREF_KEY_IGNORE_COMMENT, isCommentIgnored);
		editor.putBoolean(SiteWatcherConst.PREF_KEY_IGNORE_INPUT, isInputIgnored);
		editor.putBoolean(SiteWatcherConst.PREF_KEY_IGNORE_LINK, isLinkIgnored);
		editor.putBoolean(SiteWatcherConst.PREF_KEY_IGNORE_IMAGE, isImageIgnored);
		editor.putBoolean(SiteWatcherConst.PREF_KEY_IGNORE_ID, isIdIgnored);
		editor.putString(SiteWatcherConst.PREF_KEY_STRING_OF_BEGINNING, stringOfBeginning);
		editor.putString(SiteWatcherConst.PREF_KEY_STRING_OF_END, stringOfEnd);
		editor.putString(SiteWatcherConst.PREF_KEY_STRING_IGNORED, stringIgnored);
		editor.putString(SiteWatcherConst.PREF_KEY_DIGEST, digest);
		editor.putInt(SiteWatcherConst.PREF_KEY_FREQUENCY, frequency);
		editor.putInt(SiteWatcherConst.PREF_KEY_COUNTER, counter);
		editor.putString(SiteWatcherConst.PREF_KEY_CHECKED_DATE, checkedDate);
		editor.putString(SiteWatcherConst.PREF_KEY_DETECTED_DATE, detectedDate);
		editor.putString(SiteWatcherConst.PREF_KEY_ICON_SOURCE, iconSource);
		editor.putBoolean(SiteWatcherConst.PREF_KEY_DEBUG_MODE, isDebugMode);
		// The constant, not the version read at load, is written, which marks the stored entry as
		// already converted.
		editor.putInt(SiteWatcherConst.PREF_KEY_VERSION, VERSION);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}

	/**
	 * Updates only the counter key, leaving every other stored field as it was even if its
	 * in-memory value has changed since loading.
	 */
	public void saveCounter() {
		String keyName = SiteWatcherConst.PREF_ENTRY + String.valueOf(position);
		SharedPreferences prefs = context.getSharedPreferences(keyName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SiteWatcherConst.PREF_KEY_COUNTER, counter);
		editor.commit();
	}

	/**
	 * enable and disable change only memory; the stored flag changes on the next save.
	 */
	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Stores the given flag in memory only; it reaches storage through save.
	 */
	public void basicAuthIsRequired(boolean isBasicAuthRequired) {
		this.isBasicAuthRequired = isBasicAuthRequired;
	}

	public boolean isBasicAuthRequired() {
		return isBasicAuthRequired;
	}

	public void headIsIgnored(boolean isHeadIgnored) {
		this.isHeadIgnored = isHeadIgnored;
	}

	public boolean isHeadIgnored() {
		return this.isHeadIgnored;
	}

	public void scriptIsIgnored(boolean isScriptIgnored) {
		this.isScriptIgnored = isScriptIgnored;
	}

	public boolean isScriptIgnored() {
		return this.isScriptIgnored;
	}

	public void commentIsIgnored(boolean isCommentIgnored) {
		this.isCommentIgnored = isCommentIgnored;
	}

	public boolean isCommentIgnored() {
		return this.isCommentIgnored;
	}

	public void inputIsIgnored(boolean isInputIgnored) {
		this.isInputIgnored = isInputIgnored;
	}

	public boolean isInputIgnored() {
		return this.isInputIgnored;
	}

	public void linkIsIgnored(boolean isLinkIgnored) {
		this.isLinkIgnored = isLinkIgnored;
	}

	public boolean isLinkIgnored() {
		return this.isLinkIgnored;
	}

	public void imageIsIgnored(boolean isImageIgnored) {
		this.isImageIgnored = isImageIgnored;
	}

	public boolean isImageIgnored() {
		return this.isImageIgnored;
	}

	public void idIsIgnored(boolean isIdIgnored) {
		this.isIdIgnored = isIdIgnored;
	}

	public boolean isIdIgnored() {
		return this.isIdIgnored;
	}

	/**
	 * Like the other setters, the debug toggles reach storage only through save.
	 */
	public void enableDebugMode() {
		this.isDebugMode = true;
	}

	public void disableDebugMode() {
		this.isDebugMode = false;
	}

	public boolean isDebugMode() {
		return this.isDebugMode.booleanValue();
	}

	/**
	 * Moving the position neither copies nor deletes stored data; the next save writes the current
	 * fields under the new position's file.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setStringOfBeginning(String stringOfBeginning) {
		this.stringOfBeginning = stringOfBeginning;
	}

	public void setStringOfEnd(String stringOfEnd) {
		this.stringOfEnd = stringOfEnd;
	}

	public void setStringIgnored(String stringIgnored) {
		this.stringIgnored = stringIgnored;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	/**
	 * Dates are kept as the given strings; no format is checked here or in save.
	 */
	public void setCheckedDate(String date) {
		this.checkedDate = date;
	}

	public void setDetectedDate(String date) {
		this.detectedDate = date;
	}

	public void setIconSource(String iconSource) {
		this.iconSource = iconSource;
	}

	public int getPosition() {
		return position;
	}

	public String getTitle() {
		return this.title;
	}

	public String getUrl() {
		return this.url;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getPassword() {
		return this.password;
	}

	public String getStringOfBeginning() {
		return this.stringOfBeginning;
	}

	public String getStringOfEnd() {
		return this.stringOfEnd;
	}

	public String getStringIgnored() {
		return this.stringIgnored;
	}

	public String getDigest() {
		return this.digest;
	}

	public int getCounter() {
		return this.counter;
	}

	public int getFrequency() {
		return this.frequency;
	}

	public String getCheckedDate() {
		return this.checkedDate;
	}

	public String getDetectedDate() {
		return this.detectedDate;
	}

	public String getIconSource() {
		return this.iconSource;
	}

}
