/*
 * Lets the user pick the check interval from a list and stores the chosen value in default shared
 * preferences. The display names and stored values are parallel arrays, and the picker works on
 * indexes, so index n shows names[n] and saves values[n]. OK writes the value and returns
 * RESULT_OK, while Cancel returns RESULT_CANCELED without writing.
 */
package net.braronix.SiteWatcher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

public class IntervalPickerActivity extends AppCompatActivity {
	// インスタンス
	private Context context;
	private SharedPreferences dsp;

	/*
	 * 画面生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		dsp = PreferenceManager.getDefaultSharedPreferences(context);
		String[] names = getResources().getStringArray(R.array.list_interval_names);
		final String[] values = getResources().getStringArray(R.array.list_interval_values);

		// レイアウト設定
		setContentView(R.layout.interval_picker);

		// チェック間隔
		String interval = dsp.getString(getString(R.string.key_interval_value), SiteWatcherConst.DEFAULT_INTERVAL);
		// Falls back to index 0 when the stored value is not in the list.
		int idx = 0;
		for (int i = 0; i < values.length; i++) {
			if (interval.equals(values[i])) {
				idx = i;
				break;
			}
		}
		final NumberPicker np = (NumberPicker) findViewById(R.id.NumPickInterval);
		np.setMinValue(0);
		// Range 0 to names.length - 1 with wrapping off, so the wheel stops at both ends.
		np.setMaxValue(names.length - 1);
		np.setDisplayedValues(names);
		np.setValue(idx);
		np.setWrapSelectorWheel(false);

		// ボタン
		Button buttonOk = (Button) findViewById(R.id.ButtonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int n = np.getValue();
				// 設定保存
				SharedPreferences.Editor editor = dsp.edit();
				editor.putString(getString(R.string.key_interval_value), values[n]);
				// commit writes synchronously, before the result is set and the screen closes.
				editor.commit();
				// 結果を設定
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		Button buttonCancel = (Button) findViewById(R.id.ButtonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}
}
