/*
 * Shows the app's preference list from R.xml.preferences. When a tapped preference names a
 * fragment, the activity reopens itself showing that fragment, and only
 * PreferencesNotificationFragment is accepted.
 */
package net.braronix.SiteWatcher;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class PreferencesActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通知設定の画面（フラグメント）として開かれた場合は設定一覧を読み込まない
		if (!getIntent().hasExtra(EXTRA_SHOW_FRAGMENT)) {
			addPreferencesFromResource(R.xml.preferences);
		}
	}

	// android:fragmentの設定を開く（自身をそのフラグメントで開き直す）
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference.getFragment() != null) {
			startWithFragment(preference.getFragment(), preference.getExtras(), null, 0);
			// Returning true marks the click as handled, so the default handling does not also
			// run.
			return true;
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// PreferenceActivity checks this before loading a fragment by name, and any other class
		// name is refused.
		return PreferencesNotificationFragment.class.getName().equals(fragmentName);
	}
}
