/*
 * Shared constants for the app: one-letter check result codes, shared-preference keys for entries
 * and settings, intent extra keys, the sound type values, the export extension and vibration
 * patterns. Most of them are string keys, so stored data and intents depend on their exact text.
 */
package net.braronix.SiteWatcher;

public class SiteWatcherConst {
	/**
	 * Each check result is stored as one of these one-letter codes.
	 */
	public static final String NOT_UPDATED = "N";    // 未更新
	public static final String UPDATED = "U";        // 更新
	public static final String ERROR = "E";          // エラー
	public static final String REDIRECTED = "R";     // リダイレクト
	
	/**
	 * Names used for the entry count, entry and counter values in shared preferences.
	 */
	public static final String PREF_ENTRY_COUNT = "ENTRY_COUNT";
	public static final String PREF_ENTRY = "ENTRY";
	public static final String PREF_KEY_COUNTER = "COUNTER";
	
	// IntentのExtraのKey
	public static final String EXTRA_KEY_URL = "URL";
	/**
	 * These are intent extra keys. Some have the same text as preference keys, for example "URL",
	 * but the two sets are used in different places.
	 */
	public static final String EXTRA_KEY_ID = "ID";
	public static final String EXTRA_KEY_USER_NAME = "USER_NAME";
	public static final String EXTRA_KEY_PASSWORD = "PASSWORD";
	public static final String EXTRA_KEY_STRING_OF_BEGINNING = "STRING_OF_BEGINNING";
	public static final String EXTRA_KEY_STRING_OF_END = "STRING_OF_END";
	public static final String EXTRA_KEY_STRING_IGNORED = "STRING_IGNORED";

	// エントリの設定値で使用されるSharedPreferenceのKey
	public static final String PREF_KEY_TITLE = "TITLE";                                 // タイトル
	public static final String PREF_KEY_URL = "URL";                                     // URL
	public static final String PREF_KEY_ICON_SOURCE = "ICON_SOURCE";                    // アイコンのURLまたはパス
	public static final String PREF_KEY_ENABLED = "ENABLED";                             // チェック有効／無効
	public static final String PREF_KEY_FREQUENCY = "FREQUENCY";                         // チェックの頻度
	public static final String PREF_KEY_DETECTED_DATE = "DETECTED_DATE";                 // 更新日時
	/**
	 * The checked date is stored under "DATE", not "CHECKED_DATE". Changing any key text here
	 * means values saved under the old text can no longer be read.
	 */
	public static final String PREF_KEY_CHECKED_DATE = "DATE";                           // チェック日時
	public static final String PREF_KEY_COUNT = "COUNT";                                 // 更新回数
	public static final String PREF_KEY_CRAWLER = "CRAWLER";                             // クローラータイプ
	public static final String PREF_KEY_DIGEST = "DIGEST";                               // ダイジェスト
	public static final String PREF_KEY_STRING_OF_BEGINNING = "STRING_OF_BEGINNING";     // 特定開始文字列
	public static final String PREF_KEY_STRING_OF_END = "STRING_OF_END";                 // 特定終了文字列
	public static final String PREF_KEY_STRING_IGNORED = "STRING_IGNORED";               // 無視文字列
	public static final String PREF_KEY_IGNORE_INPUT = "IGNORE_INPUT";                   // 入力要素を無視
	public static final String PREF_KEY_IGNORE_SCRIPT = "IGNORE_SCRIPT";                 // スクリプトを無視
	public static final String PREF_KEY_IGNORE_IMAGE = "IGNORE_IMAGE";                   // 画像を無視
	public static final String PREF_KEY_IGNORE_COMMENT = "IGNORE_COMMENT";               // コメントを無視
	public static final String PREF_KEY_IGNORE_ID = "IGNORE_ID";                         // 特定のIDを無視
	public static final String PREF_KEY_IGNORE_LINK = "IGNORE_LINK";                     // リンクを無視
	public static final String PREF_KEY_USER_NAME = "USER_NAME";                         // ユーザー名
	public static final String PREF_KEY_PASSWORD = "PASSWORD";                           // パスワード
	public static final String PREF_KEY_BASIC_AUTH = "BASIC_AUTH";                       // BASIC認証
	public static final String PREF_KEY_DEBUG_MODE = "DEBUG_MODE";                       // デバッグモード
	public static final String PREF_KEY_VERSION = "VERSION";                             // バージョン
	public static final String PREF_KEY_DEFAULT_USER_AGENT = "DEFAULT_USER_AGENT";       // デフォルトのユーザーエージェント
	public static final String PREF_KEY_SPECIFIED_USER_AGENT = "SPECIFIED_USER_AGENT";   // 指定されたユーザーエージェント
	public static final String PREF_KEY_USE_DEFAULT_USER_AGENT = "USE_DEFAULT_USER_AGENT";   // デフォルトのユーザーエージェントを使用
	public static final String PREF_KEY_IGNORE_HEAD = "IGNORE_HEAD";                     // head要素を無視
	public static final String PREF_EXECUTED_TIME = "EXECUTED_TIME";                     // 実行時間
	public static final String PREF_USER_AGENT = "USER_AGENT";                           // ユーザーエージェント
	
	/**
	 * The upper limit on the number of entries.
	 */
	public static final int MAX_ITEM_COUNT = 999999; // エントリの最大値
	
	/**
	 * The default interval is held as a String, not a number.
	 */
	public static final String DEFAULT_INTERVAL = "30";
	
	/**
	 * PreferencesUserAgentActivity opens this address in the browser with ACTION_VIEW from its
	 * show button.
	 */
	public static final String SHOW_USER_AGENT = "http://useragent.example/cgi-bin/getua.cgi";
	
	// エクスポートファイルの拡張子
	public static final String EXPORT_FILE_EXT = ".swex";

	// オーディオのタイプ
	public static final String TYPE_AUDIO = "MUSIC";
	/**
	 * PreferencesNotificationFragment compares these values with the sound type list preference's
	 * value, so they must match that list's entry values exactly.
	 */
	public static final String TYPE_RINGTONE = "RINGTONE";

	// ライトの色
	public static final int DEFAULT_LIGHT_COLOR = 0xFF;

	// Vibrateパターン
	public static final long[] PATTERN01 = {0, 800, 200, 800, 200, 800, 200, 800};
	/**
	 * Android's Vibrator reads a pattern array as alternating off and on durations in
	 * milliseconds, starting with an off delay.
	 */
	public static final long[] PATTERN02 = {0, 100, 200, 600, 300, 100, 200, 600, 300, 100, 200, 600};
	public static final long[] PATTERN03 = {0, 100, 200, 200, 300, 600, 300, 100, 200, 200, 300, 600, 300, 100, 200, 200, 300, 600};
	public static final long[] PATTERN04 = {75, 25, 75, 25, 75, 25, 75, 25, 75, 25, 75, 525, 175, 25, 75, 25, 75, 25, 75, 25, 75, 525};
	public static final long[] PATTERN05 = {0, 100, 200, 100, 100, 100, 100, 100, 200, 100, 500, 100, 225, 100};
}
