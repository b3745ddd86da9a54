package net.braronix.SiteWatcher;

import android.content.Context;
import android.content.SharedPreferences;

public class EntryEntity {

	private static final int VERSION = 1;

	private Context context = null;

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
	private Boolean isDebugMode = false;
	private int version = 0;

	public EntryEntity(Context context, int position) {
		this.context = context;
		this.position = position;
		// preferencesから読み込む
		String keyName = "ENTRY" + String.valueOf(position);
		SharedPreferences prefs = context.getSharedPreferences(keyName,
				Context.MODE_PRIVATE);
		this.enabled = prefs.getBoolean("ENABLED", true);
		this.title = prefs.getString("TITLE", "");
		this.url = prefs.getString("URL", "");
		this.isBasicAuthRequired = prefs.getBoolean("BASIC_AUTH",
				false);
		this.userName = prefs.getString("USER_NAME", "");
		this.password = prefs.getString("PASSWORD", "");
		this.isHeadIgnored = prefs.getBoolean("IGNORE_HEAD", true);
		this.isScriptIgnored = prefs.getBoolean("IGNORE_SCRIPT",
				true);
		this.isCommentIgnored = prefs.getBoolean("IGNORE_COMMENT",
				true);
		this.isInputIgnored = prefs.getBoolean("IGNORE_INPUT", true);
		this.isLinkIgnored = prefs.getBoolean("IGNORE_LINK", true);
		this.isImageIgnored = prefs.getBoolean("IGNORE_IMAGE", true);
		this.isIdIgnored = prefs.getBoolean("IGNORE_ID", true);
		this.stringOfBeginning = prefs
				.getString("STRING_OF_BEGINNING", "");
		this.stringOfEnd = prefs.getString("STRING_OF_END", "");
		this.stringIgnored = prefs.getString("STRING_IGNORED", "");
		this.digest = prefs.getString("DIGEST", "");
		this.frequency = prefs.getInt("FREQUENCY", 1);
		this.counter = prefs.getInt("COUNTER", 0);
		this.checkedDate = prefs.getString("DATE", "");
		this.detectedDate = prefs.getString("DETECTED_DATE", "");
		this.iconSource = prefs.getString("ICON_SOURCE", "");
		this.isDebugMode = prefs.getBoolean("DEBUG_MODE", false);
		this.version = prefs.getInt("VERSION", 0);
		// 日付のバージョンアップ
		if (this.version == 0) {
			this.checkedDate = this.checkedDate.replaceFirst("2011 ", "");
			this.checkedDate = this.checkedDate.replaceFirst("2011/", "");
			this.detectedDate = this.detectedDate.replaceFirst("2011 ", "");
			this.detectedDate = this.detectedDate.replaceFirst("2011/", "");
			this.save();
		}
	}

	// preferencesにデータを保存
	public void save() {
		String keyName = "ENTRY" + String.valueOf(position);
		SharedPreferences prefs = context.getSharedPreferences(keyName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ENABLED", enabled);
		editor.putString("TITLE", title);
		editor.putString("URL", url);
		editor.putBoolean("BASIC_AUTH", isBasicAuthRequired);
		editor.putString("USER_NAME", userName);
		editor.putString("PASSWORD", password);
		editor.putBoolean("IGNORE_HEAD", isHeadIgnored);
		editor.putBoolean("IGNORE_SCRIPT", isScriptIgnored);
		editor.putBoolean("IGNORE_COMMENT", isCommentIgnored);
		editor.putBoolean("IGNORE_INPUT", isInputIgnored);
		editor.putBoolean("IGNORE_LINK", isLinkIgnored);
		editor.putBoolean("IGNORE_IMAGE", isImageIgnored);
		editor.putBoolean("IGNORE_ID", isIdIgnored);
		editor.putString("STRING_OF_BEGINNING", stringOfBeginning);
		editor.putString("STRING_OF_END", stringOfEnd);
		editor.putString("STRING_IGNORED", stringIgnored);
		editor.putString("DIGEST", digest);
		editor.putInt("FREQUENCY", frequency);
		editor.putInt("COUNTER", counter);
		editor.putString("DATE", checkedDate);
		editor.putString("DETECTED_DATE", detectedDate);
		editor.putString("ICON_SOURCE", iconSource);
		editor.putBoolean("DEBUG_MODE", isDebugMode);
		editor.putInt("VERSION", VERSION);
		editor.commit();
	}

	public void saveCounter() {
		String keyName = "ENTRY" + String.valueOf(position);
		SharedPreferences prefs = context.getSharedPreferences(keyName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("COUNTER", counter);
		editor.commit();
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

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

	public void enableDebugMode() {
		this.isDebugMode = true;
	}

	public void disableDebugMode() {
		this.isDebugMode = false;
	}

	public boolean isDebugMode() {
		return this.isDebugMode.booleanValue();
	}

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
