/*
 * Lets the user pick a vibration pattern by name on a wheel and keeps the chosen index in default
 * shared preferences under key_pattern_value. OK saves the index and returns RESULT_OK, while
 * Cancel returns RESULT_CANCELED and leaves the stored value unchanged.
 */
package net.braronix.SiteWatcher;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

public class PatternPickerActivity extends AppCompatActivity {
	// インスタンス
	private SharedPreferences dsp;

	/*
	 * 画面生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dsp = PreferenceManager.getDefaultSharedPreferences(this);
		String[] names = getResources().getStringArray(R.array.list_pattern_names);

		// レイアウト設定（IntervalPickerActivityと共用）
		setContentView(R.layout.interval_picker);

		// バイブレーションパターン
		final NumberPicker np = (NumberPicker) findViewById(R.id.NumPickInterval);
		np.setMinValue(0);
		// The range is 0 to length-1, so the picker value is the index into names. For example,
		// three names give the values 0, 1 and 2.
		np.setMaxValue(names.length - 1);
		np.setDisplayedValues(names);
		// Shows the saved index, or the first pattern (0) if none was ever saved.
		np.setValue(dsp.getInt(getString(R.string.key_pattern_value), 0));
		// With wrapping off, scrolling stops at the first and last pattern instead of cycling
		// round.
		np.setWrapSelectorWheel(false);

		// ボタン
		Button buttonOk = (Button) findViewById(R.id.ButtonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 設定保存
				SharedPreferences.Editor editor = dsp.edit();
				editor.putInt(getString(R.string.key_pattern_value), np.getValue());
				// commit writes synchronously, so the new index is stored before the caller
				// receives RESULT_OK.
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
