/*
 * Builds the notification settings screen from a preference XML and keeps three entry summaries,
 * for the vibration pattern, the light colour and the sound, in step with what is stored in shared
 * preferences. Clicking an entry opens a picker with startActivityForResult, and the pattern and
 * colour pickers are activities of this app. onActivityResult writes the audio or ringtone URI
 * that comes back into shared preferences. onResume refreshes every summary and registers the
 * change listener, and onPause unregisters it. While the screen is visible, only a change of the
 * sound type refreshes the sound summary.
 */
package net.braronix.SiteWatcher;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;

public class PreferencesNotificationFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Holds the host activity, taken in onCreate. The intents, the content resolver and the
	 * ringtone lookups all use it, so it is only valid after onCreate has run.
	 */
	private Context context;
	/**
	 * These request codes tell picker results apart in onActivityResult, so they only need to be
	 * distinct from each other.
	 */
	private static final int PATTERN_PICK = 100;
	private static final int COLOR_PICK   = 101;
	private static final int AUDIO_PICK   = 102;
	private static final int RINGTONE_PICK= 103;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		addPreferencesFromResource(R.xml.pref_notification);

		final PreferenceScreen prefPatternSelect = (PreferenceScreen) getPreference(R.string.preference_pattern_select); 
		// Returning false leaves the click unconsumed, so the framework's default handling still
		// runs after the picker starts.
		prefPatternSelect.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(context, PatternPickerActivity.class);
				startActivityForResult(intent, PATTERN_PICK);				
				return false;
			}
		});
		
		final PreferenceScreen prefColorSelect = (PreferenceScreen) getPreference(R.string.preference_color_select); 
		prefColorSelect.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(context, ColorPickerActivity.class);
				startActivityForResult(intent, COLOR_PICK);				
				return false;
			}
		});
		
		final PreferenceScreen prefSoundSelect = (PreferenceScreen) getPreference(R.string.preference_sound_select); 
		prefSoundSelect.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The picker depends on the sound type currently chosen. For any other type the
				// click starts nothing.
				ListPreference lp = (ListPreference) getPreference(R.string.key_notify_by_sound_value);
				if( SiteWatcherConst.TYPE_AUDIO.equals(lp.getValue()) ){
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, AUDIO_PICK);
				}else if( SiteWatcherConst.TYPE_RINGTONE.equals(lp.getValue()) ){
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					// When a ringtone is already stored, the system picker opens with it
					// preselected.
					String ringtoneUriString = getValue(R.string.key_ringtone_uri_value, null);
					if( ringtoneUriString != null ){
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneUriString));
					}
					startActivityForResult(intent, RINGTONE_PICK);
				}
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		showNotifyByVibration();
		showNotifyByLight();
		showNotifyBySound();
		// Registering here and unregistering in onPause keeps the listener active only while the
		// screen is shown.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the sound type key triggers a refresh here. A URI written in onActivityResult is
		// shown by the onResume that follows the picker's return.
		if( key.equals(getString(R.string.key_notify_by_sound_value)) ) {
			showNotifyBySound();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick falls through, so the stored URI stays as it was.
		if( resultCode == Activity.RESULT_OK ){
			switch( requestCode ){
			case AUDIO_PICK:
				// When no URI comes back, an empty string is stored, and getTitleFromAudioUri then
				// falls back to the "no sound" title.
				String audioUriString = "";
				Uri audioUri = data.getData();
				if( audioUri != null ){
					audioUriString = audioUri.toString();
				}
				getPreferenceScreen().getSharedPreferences().edit().putString(getString(R.string.key_audio_uri_value ), audioUriString).commit();
				break;
			case RINGTONE_PICK:
				String ringtoneUriString = "";
				Bundle bundle = data.getExtras();
				if( bundle != null ){
					// The ringtone picker can return no URI, for example when silent is chosen. An
					// empty string is then stored.
					Uri ringtoneUri = (Uri)bundle.get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if( ringtoneUri != null ){
						ringtoneUriString = ringtoneUri.toString();
					}
				}
				getPreferenceScreen().getSharedPreferences().edit().putString(getString(R.string.key_ringtone_uri_value), ringtoneUriString).commit();
				break;
			}
		}
	}	
	
	private void showNotifyByVibration(){
		try{
			// The stored int is an index into the pattern name array. Any failure, such as an
			// index past the end of the array, leaves the summary unchanged.
			int pattern = getIntValue(R.string.key_pattern_value, 0);
			String[] names = getResources().getStringArray(R.array.list_pattern_names);
			PreferenceScreen ps = (PreferenceScreen) getPreference(R.string.preference_pattern_select);
			ps.setSummary(names[pattern]);
		}catch(Exception e){
		}
	}

	private void showNotifyByLight(){
		int color = getIntValue(R.string.key_color_value, SiteWatcherConst.DEFAULT_LIGHT_COLOR);
		PreferenceScreen ps = (PreferenceScreen) getPreference(R.string.preference_color_select);
		// The mask drops the alpha byte and %06X pads the value to six hex digits. For example,
		// 0xFF00FF00 shows as #00FF00 and the default 0xFF shows as #0000FF.
		ps.setSummary("#" + String.format("%06X", 0xffffff & color));
	}
	
	private void showNotifyBySound(){
		ListPreference lp = (ListPreference) getPreference(R.string.key_notify_by_sound_value);
		lp.setSummary(lp.getEntry());
		// This title is kept when no URI is stored or the lookup fails.
		String title = getString(R.string.no_sound_data);
		if( SiteWatcherConst.TYPE_AUDIO.equals(lp.getValue()) ){
			String uriString = getValue(R.string.key_audio_uri_value, null);
			if( uriString != null ){
				title = getTitleFromAudioUri(uriString, title);
			}
		}else if( SiteWatcherConst.TYPE_RINGTONE.equals(lp.getValue()) ){
			String uriString = getValue(R.string.key_ringtone_uri_value, null);
			if( uriString != null ){
				title = getTitleFromRingtoneUri(uriString, title);
			}
		}
		PreferenceScreen ps = (PreferenceScreen) getPreference(R.string.preference_sound_select);
		ps.setSummary(title);
	}
	
	/**
	 * Preference keys live in string resources, so each helper turns a resource id into its key
	 * first.
	 */
	private Preference getPreference(int id){
		return getPreferenceScreen().findPreference(getString(id));
	}
	
	private String getValue(int id, String def){
		return getPreferenceScreen().getSharedPreferences().getString(getString(id), def);
	}
	
	private int getIntValue(int id, int def){
		return getPreferenceScreen().getSharedPreferences().getInt(getString(id), def);
	}
	
	/**
	 * Queries the media provider for the TITLE column of the stored URI. A null or empty URI
	 * returns defaultTitle without a query.
	 */
	private String getTitleFromAudioUri(String uriString, String defaultTitle){
		String title = defaultTitle;
		if( uriString != null && !uriString.isEmpty() ){
			Uri uri = Uri.parse(uriString);
			Cursor cursor = null;
			try{
				ContentResolver resolver = context.getContentResolver();
				cursor = resolver.query(
					uri, 
					new String[] {MediaStore.Audio.Media.TITLE}, 
					null, 
					null, 
					null
				);
				// An empty cursor or a null one makes the next lines throw, and the catch returns
				// defaultTitle and closes the cursor if it is still open.
				cursor.moveToFirst();
				title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				cursor.close();
			}catch(Exception e){
				title = defaultTitle;
				if( cursor != null && !cursor.isClosed() ) cursor.close();
			}
		}
		return title;
	}

	private String getTitleFromRingtoneUri(String uriString, String defaultTitle){
		String title = defaultTitle;
		if( uriString != null && !uriString.isEmpty() ){
			Uri uri = Uri.parse(uriString);
			try{
				// getRingtone can return null for a URI it cannot resolve, and then defaultTitle
				// is kept.
				Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
				if( ringtone != null ){
					title = ringtone.getTitle(context);
				}
			}catch(Exception e){
			}
		}
		return title;
	}
}
