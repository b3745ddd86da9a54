/*
 * Lets the user pick a color with three seekbars or a typed hex value, and stores it in the
 * default shared preferences. Both inputs lead to updateScreen, which rebuilds the color from the
 * red, green and blue fields and refreshes the preview, the labels and the text field. Edits to
 * the text move the seekbars, and their listeners call updateScreen in turn, so the updateEditText
 * flag keeps the text from being rewritten while it is typed. OK saves the typed value and
 * finishes with RESULT_OK, while Cancel finishes with RESULT_CANCELED.
 */
package net.braronix.SiteWatcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class ColorPickerActivity extends AppCompatActivity {
	private Context context;
	private SharedPreferences dsp;
	private int color;
	private int red;
	private int green;
	private int blue;
	/**
	 * Cleared only while afterTextChanged moves the seekbars, so updateScreen leaves the text
	 * field alone during that time.
	 */
	private boolean updateEditText = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		dsp = PreferenceManager.getDefaultSharedPreferences(context);

		setContentView(R.layout.color_picker);

		//////////////////////////////////////
		// 表示設定
		//////////////////////////////////////
		color = dsp.getInt(getString(R.string.key_color_value), SiteWatcherConst.DEFAULT_LIGHT_COLOR);
		red = Color.red(color);
		green = Color.green(color);
		blue = Color.blue(color);

		// カラー画像
		ImageView imageSample = (ImageView)this.findViewById(R.id.ImageSample);
		imageSample.setBackgroundColor(color);

		// シークバー（赤）
		SeekBar seekRed = (SeekBar)this.findViewById(R.id.SeekRed);
		seekRed.setProgress(red);
		// シークバー（緑）
		SeekBar seekGreen = (SeekBar)this.findViewById(R.id.SeekGreen);
		seekGreen.setProgress(green);
		// シークバー（青）
		SeekBar seekBlue = (SeekBar)this.findViewById(R.id.SeekBlue);
		seekBlue.setProgress(blue);

		// Listeners are attached only after the initial setProgress calls, so this explicit call
		// fills the text field and labels for the starting color.
		this.updateScreen();

		//////////////////////////////////////
		// イベント処理
		//////////////////////////////////////
		// シークバー変更イベント（赤）
		seekRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Every progress change, whether from the user or from setProgress, recomputes the
			// color at once.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				red = seekBar.getProgress();
				updateScreen();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				red = seekBar.getProgress();
				updateScreen();
			}
		});

		// シークバー変更イベント（緑）
		seekGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				green = seekBar.getProgress();
				updateScreen();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				green = seekBar.getProgress();
				updateScreen();
			}
		});

		// シークバー変更イベント（青）
		seekBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				blue = seekBar.getProgress();
				updateScreen();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				blue = seekBar.getProgress();
				updateScreen();
			}
		});

		// OKボタン
		Button buttonOk = (Button)findViewById(R.id.ButtonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 色の値を取得
				TextView textColorValue = (TextView)findViewById(R.id.EditColorValue);
				String val = textColorValue.getText().toString();
				try {
					// The typed text is saved, not the seekbar state. parseColor throws
					// IllegalArgumentException for text it cannot read, so the screen stays open
					// and shows a message.
					int rgb = Color.parseColor(val);

					// 色をセーブデータに保存
					SharedPreferences.Editor editor = dsp.edit();
					editor.putInt(getString(R.string.key_color_value), rgb);
					editor.commit();

					// OK返し
					setResult(RESULT_OK);
					finish();
				}
				catch(IllegalArgumentException e) {
					Toast.makeText(context, R.string.message_invalid_color, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Cancelボタン
		Button buttonCancel = (Button)findViewById(R.id.ButtonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// キャンセル返し
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// 色テキスト変更イベント
		EditText textColorValue = (EditText)findViewById(R.id.EditColorValue);
		textColorValue.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				// プログラムによる更新中はスキップ
				updateEditText = false;

				try {
					// Unparsable text, such as a half-typed value, is ignored, so the seekbars
					// keep their last positions.
					int rgb = Color.parseColor(s.toString());

					// シークバー（赤）
					SeekBar seekRed = (SeekBar)findViewById(R.id.SeekRed);
					// When the value changes, setProgress fires onProgressChanged, which calls
					// updateScreen while the flag is false.
					seekRed.setProgress(Color.red(rgb));
					// シークバー（緑）
					SeekBar seekGreen = (SeekBar)findViewById(R.id.SeekGreen);
					seekGreen.setProgress(Color.green(rgb));
					// シークバー（青）
					SeekBar seekBlue = (SeekBar)findViewById(R.id.SeekBlue);
					seekBlue.setProgress(Color.blue(rgb));
				}
				catch(Exception e) {
				}

				updateEditText = true;
			}
		});
	}

	private void updateScreen() {
		// 色を更新
		color = Color.rgb(red, green, blue);

		// カラー画像
		ImageView imageSample = (ImageView)this.findViewById(R.id.ImageSample);
		imageSample.setBackgroundColor(color);

		//  色の値
		if (updateEditText) {
			TextView textColorValue = (TextView)this.findViewById(R.id.EditColorValue);
			// Masking off the alpha byte leaves six hex digits: red 255, green 128, blue 0 gives
			// #FF8000.
			textColorValue.setText("#" + String.format("%06X", color & 0xFFFFFF));
		}
		// 赤
		TextView textRed = (TextView)this.findViewById(R.id.TextRed);
		textRed.setText(getString(R.string.label_red) + red);
		// 緑
		TextView textGreen = (TextView)this.findViewById(R.id.TextGreen);
		textGreen.setText(getString(R.string.label_green) + green);
		// 青
		TextView textBlue = (TextView)this.findViewById(R.id.TextBlue);
		textBlue.setText(getString(R.string.label_blue) + blue);
	}
}
