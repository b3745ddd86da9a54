/*
 * Edits one watched-site record in one of three ways, chosen by the launching intent's action. A
 * share (SEND) pre-fills a new record from the intent's title or subject and its text. EDIT loads
 * a stored record by id and keeps a snapshot of it. Any other action starts an empty record. The
 * spinner listener writes the check frequency into the shared item as it changes, but the other
 * widgets are copied into the item only when the save menu runs after validation. A view-source
 * child screen can fill the three range and ignore fields on return. Saving inserts or updates
 * through the item manager and clears stored check results when the watched target differs.
 */
package net.braronix.SiteWatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class InputActivity extends AppCompatActivity {
	// 定数
	private static final int MODE_UPDATE = 1;
	/**
	 * Chosen for SEND and for the default branch; on save it selects insert and always clears the
	 * check results.
	 */
	private static final int MODE_INSERT = 2;
	/**
	 * Request code passed when launching the view-source screen and matched in onActivityResult to
	 * recognise its reply.
	 */
	private static final int ACTION_VIEW_SOURCE = 200;
	// インスタンス
	private DatabaseHelper dbHelper;
	private ItemManager imgr;
	// 変数
	private int mode = MODE_UPDATE;
	/**
	 * Record id from the EDIT intent extra, 0 when the extra is absent; set only in EDIT mode.
	 */
	private int id;
	/**
	 * True only when launched by a share, so that save shows the added toast before finishing.
	 */
	private boolean isActionSend = false;
	/**
	 * The record being edited; listeners change it (frequency, counter reset) and save copies the
	 * form into it.
	 */
	private Item item;
	/**
	 * Copy taken when the record is loaded in EDIT mode and left unchanged for isTargetChanged; it
	 * stays null in insert mode, which is why the save path tests the mode first.
	 */
	private Item oldItem;
	
	/*
	 * 画面生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// データベース取得
		dbHelper = new DatabaseHelper(this);
		// Item manager built over the helper's database; every read and write in this screen goes
		// through it.
		imgr = new ItemManager(dbHelper.getDatabase());
		
		setContentView(R.layout.input);
		
		// ActionBar設定
		ActionBar actionBar = getSupportActionBar();
		// Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected by
		// finishing.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// チェック間隔の値を取得
		final String[] frequencyValues = getResources().getStringArray(R.array.list_frequency_values);
		Spinner spinner = (Spinner) findViewById(R.id.SpinnerFrequency);
		// Spinnerアダプタの生成
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.list_frequency_names, android.R.layout.simple_spinner_item);
		// アダプタにデフォルトレイアウトを指定
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// アダプタをspinnerに指定
		spinner.setAdapter(adapter);
		
		// インテント取得
		Intent intent = getIntent();
		// The action decides the mode; mode, item and, for EDIT, oldItem are all set in these
		// branches before the listeners below use them.
		if (intent.getAction().equals(Intent.ACTION_SEND)) {
			// SEND
			// モード設定
			mode = MODE_INSERT;
			isActionSend = true;
			// 件数チェック
			long count = imgr.getRecordCount();
			// The test is >=, so a share is refused as soon as the stored count equals the limit,
			// not only when it exceeds it.
			if (count >= SiteWatcherConst.MAX_ITEM_COUNT) {
				Toast.makeText(this, R.string.message_no_more_items, Toast.LENGTH_SHORT).show();
				finish();
			}
			// アイテムを生成
			item = new Item();
			item.setEnabled(true);
			item.setBasicAuthRequired(false);
			// 表示
			EditText editTitle = (EditText) findViewById(R.id.EditTitle);
			// The title prefers EXTRA_TITLE and falls back to EXTRA_SUBJECT; the shared text goes
			// into the URL field as sent and is only checked on save.
			String title = intent.getStringExtra(Intent.EXTRA_TITLE);
			if (title == null) {
				title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			}
			editTitle.setText(title);
			EditText editUrl = (EditText) findViewById(R.id.EditUrl);
			editUrl.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
		} else if (intent.getAction().equals(Intent.ACTION_EDIT)) {
			// EDIT
			// モード設定
			mode = MODE_UPDATE;
			// アイテムを取得
			id = intent.getIntExtra(SiteWatcherConst.EXTRA_KEY_ID, 0);
			item = imgr.getItem(id);
			// Snapshot taken before any edits, so that save can compare the old and new target
			// settings.
			oldItem = item.clone();
			// 表示
			EditText editTitle = (EditText) findViewById(R.id.EditTitle);
			editTitle.setText(item.getTitle());
			EditText editUrl = (EditText) findViewById(R.id.EditUrl);
			editUrl.setText(item.getUrl());
			EditText editUserName = (EditText) findViewById(R.id.EditUserName);
			editUserName.setText(item.getUserName());
			EditText editPassword = (EditText) findViewById(R.id.EditPassword);
			editPassword.setText(item.getPassword());
			CheckBox checkIgnoreHead = (CheckBox) findViewById(R.id.CheckIgnoreHead);
			// Each ignore box is only ever unchecked here, so a box whose flag is true keeps
			// whatever state the layout gives it.
			if (item.isHeadIgnored() == false) {
				checkIgnoreHead.setChecked(false);
			}
			CheckBox checkIgnoreScript = (CheckBox) findViewById(R.id.CheckIgnoreScript);
			if (item.isScriptIgnored() == false) {
				checkIgnoreScript.setChecked(false);
			}
			CheckBox checkIgnoreComment = (CheckBox) findViewById(R.id.CheckIgnoreComment);
			if (item.isCommentIgnored() == false) {
				checkIgnoreComment.setChecked(false);
			}
			CheckBox checkIgnoreInput = (CheckBox) findViewById(R.id.CheckIgnoreInput);
			if (item.isInputIgnored() == false) {
				checkIgnoreInput.setChecked(false);
			}
			CheckBox checkIgnoreLink = (CheckBox) findViewById(R.id.CheckIgnoreLink);
			if (item.isLinkIgnored() == false) {
				checkIgnoreLink.setChecked(false);
			}
			CheckBox checkIgnoreImage = (CheckBox) findViewById(R.id.CheckIgnoreImage);
			if (item.isImageIgnored() == false) {
				checkIgnoreImage.setChecked(false);
			}
			CheckBox checkIgnoreId = (CheckBox) findViewById(R.id.CheckIgnoreId);
			if (item.isIdIgnored() == false) {
				checkIgnoreId.setChecked(false);
			}
			EditText editStringOfBeginning = (EditText) findViewById(R.id.EditStringOfBeginning);
			editStringOfBeginning.setText(item.getStringOfBeginning());
			EditText editStringOfEnd = (EditText) findViewById(R.id.EditStringOfEnd);
			editStringOfEnd.setText(item.getStringOfEnd());
			EditText editStringIgnored = (EditText) findViewById(R.id.EditStringIgnored);
			editStringIgnored.setText(item.getStringIgnored());
			CheckBox checkDebugMode = (CheckBox) findViewById(R.id.CheckDebugMode);
			// Set before the debug listener is registered below, so restoring a saved true flag
			// does not open the warning dialog.
			if (item.getIsDebugMode() == true) {
				checkDebugMode.setChecked(true);
			}
			CheckBox checkUseRegexp = (CheckBox) findViewById(R.id.CheckUseRegexp);
			if (item.useRegexp() == true) {
				checkUseRegexp.setChecked(true);
			}
			// チェック間隔を選択
			for (int i = 0; i < spinner.getCount(); i++) {
				if (Integer.valueOf(frequencyValues[i]) == item.getFrequency()) {
					spinner.setSelection(i);
					break;
				}
			}
		} else {
			// INSERT
			// モード設定
			mode = MODE_INSERT;
			// アイテムを生成
			item = new Item();
			item.setEnabled(true);
			item.setBasicAuthRequired(false);
		}
		
		// カウンタ
		TextView textCounter = (TextView) findViewById(R.id.TextCounter);
		// Shows the stored count; for a new record it is whatever a fresh Item holds.
		textCounter.setText(getString(R.string.title_text_counter) + " " + item.getCounter());
		final CheckBox checkBasicAuth = (CheckBox) findViewById(R.id.CheckBasicAuth);
		final LinearLayout layoutBasicAuth = (LinearLayout) findViewById(R.id.LayoutBasicAuth);
		// The credentials section starts visible only when the record needs basic auth; the
		// listener below then toggles it with the box.
		if (item.isBasicAuthRequired()) {
			checkBasicAuth.setChecked(true);
			layoutBasicAuth.setVisibility(View.VISIBLE);
		} else {
			checkBasicAuth.setChecked(false);
			layoutBasicAuth.setVisibility(View.GONE);
		}
		checkBasicAuth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LinearLayout layoutBasicAuth = (LinearLayout) findViewById(R.id.LayoutBasicAuth);
				if (isChecked) {
					layoutBasicAuth.setVisibility(View.VISIBLE);
				} else {
					layoutBasicAuth.setVisibility(View.GONE);
				}
			}
		});

		// Spinnerが選択されたときのリスナー設定
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { 
				// The frequency goes straight into item. The spinner also reports its initial
				// selection once laid out, so the displayed entry's value reaches item even if the
				// user never touches it.
				item.setFrequency(Integer.valueOf(frequencyValues[pos]));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// 詳細設定
		final CheckBox checkShowDetails = (CheckBox) findViewById(R.id.CheckShowDetails);
		// Shows or hides the three detail sections together and switches the box text between the
		// show and hide labels.
		checkShowDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LinearLayout layoutFrequency = (LinearLayout) findViewById(R.id.LayoutFrequency);
				LinearLayout layoutRange = (LinearLayout) findViewById(R.id.LayoutRange);
				LinearLayout layoutTags = (LinearLayout) findViewById(R.id.LayoutTags);
				if (isChecked) {
					// 表示
					layoutFrequency.setVisibility(View.VISIBLE);
					layoutRange.setVisibility(View.VISIBLE);
					layoutTags.setVisibility(View.VISIBLE);
					checkShowDetails.setText(R.string.title_check_hide_details);
				} else {
					// 非表示
					layoutFrequency.setVisibility(View.GONE);
					layoutRange.setVisibility(View.GONE);
					layoutTags.setVisibility(View.GONE);
					checkShowDetails.setText(R.string.title_check_show_details);
				}
			}
		});
		
		// リセットボタンのリスナー登録
		Button buttonReset = (Button) findViewById(R.id.ButtonReset);
		// Zeroes the counter in item and writes only the counter through updateCounter
		// immediately, without waiting for save. The result is set to OK so the caller sees a
		// change even if the user then leaves without saving.
		buttonReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// リセット処理
				item.setCounter(0);
				// アップデート
				imgr.updateCounter(item);
				// 表示更新
				TextView textCounter = (TextView) findViewById(R.id.TextCounter);
				textCounter.setText(getString(R.string.title_text_counter) + " 0");
				// 結果を設定
				setResult(Activity.RESULT_OK);
			}
		});

		// Viewソースボタンのリスナー登録
		Button buttonViewSource = (Button) findViewById(R.id.ButtonViewSource);
		buttonViewSource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// コンテキストを取得
				final Context context = InputActivity.this;

				// 編集コントロールから値を取得
				EditText editUrl = (EditText) findViewById(R.id.EditUrl);
				// Values are read from the form rather than from item, so unsaved edits are used
				// for the preview.
				final String url = editUrl.getText().toString();
				EditText editUserName = (EditText) findViewById(R.id.EditUserName);
				final String userName = editUserName.getText().toString();
				EditText editPassword = (EditText) findViewById(R.id.EditPassword);
				final String password = editPassword.getText().toString();
				CheckBox checkBasicAuth = (CheckBox) findViewById(R.id.CheckBasicAuth);
				EditText editStringOfBeginning = (EditText) findViewById(R.id.EditStringOfBeginning);
				final String stringOfBeginning = editStringOfBeginning.getText().toString();
				EditText editStringOfEnd = (EditText) findViewById(R.id.EditStringOfEnd);
				final String stringOfEnd = editStringOfEnd.getText().toString();
				EditText editStringIgnored = (EditText) findViewById(R.id.EditStringIgnored);
				final String stringIgnored = editStringIgnored.getText().toString();
				
				// チェック
				if (url.isEmpty()) {
					SiteWatcherUtils.showDialog(context, R.string.message_no_url);
				} else {
					// checkUrl returns an error message, or null when the URL passes; these are
					// the same checks as save, except that no title is required here.
					String err = SiteWatcherUtils.checkUrl(context, url);
					if (err != null) {
						SiteWatcherUtils.showDialog(context, err);
					} else {
						// Credentials are required only while the basic auth box is checked;
						// otherwise the possibly empty strings are still passed along.
						if (checkBasicAuth.isChecked()) {
							if (userName.isEmpty()) {
								SiteWatcherUtils.showDialog(context, R.string.message_no_user_name);
								return;
							}
							if (password.isEmpty()) {
								SiteWatcherUtils.showDialog(context, R.string.message_no_password);
								return;
							}
						}
						// ビュー実行
						Intent intent = new Intent(context, ViewSourceActivity.class);
						intent.putExtra(SiteWatcherConst.EXTRA_KEY_URL, url);
						intent.putExtra(SiteWatcherConst.EXTRA_KEY_USER_NAME, userName);
						intent.putExtra(SiteWatcherConst.EXTRA_KEY_PASSWORD, password);
						intent.putExtra(SiteWatcherConst.EXTRA_KEY_STRING_OF_BEGINNING, stringOfBeginning);
						intent.putExtra(SiteWatcherConst.EXTRA_KEY_STRING_OF_END, stringOfEnd);
						intent.putExtra(SiteWatcherConst.EXTRA_KEY_STRING_IGNORED, stringIgnored);
						// The reply, handled in onActivityResult, may replace the three range and
						// ignore fields.
						startActivityForResult(intent, ACTION_VIEW_SOURCE);
					}
				}
			}
		});
		
		// デバッグモードのリスナー登録
		final CheckBox checkDebugMode = (CheckBox) findViewById(R.id.CheckDebugMode);
		checkDebugMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				// コンテキストを取得
				final Context context = InputActivity.this;
				// Only turning the box on asks for confirmation, with a message that includes the
				// path from SourceWriter.getPath. OK leaves the box checked, while Cancel or
				// dismissing the dialog unchecks it; that calls this listener again with false,
				// which shows nothing.
				if (isChecked) {
					// Create Dialog
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InputActivity.this);
					alertDialogBuilder.setTitle(R.string.message_debug_mode_title);
					alertDialogBuilder.setMessage(context.getText(R.string.message_debug_mode) + " " + SourceWriter.getPath(context));
					alertDialogBuilder.setPositiveButton(R.string.title_button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing.
						}
					});
					alertDialogBuilder.setNegativeButton(R.string.title_button_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							buttonView.setChecked(false);
						}
					});
					alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							buttonView.setChecked(false);
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					// Display Dialog
					alertDialog.show();
				}
			}
		});
	}

	/*
	 * オプションメニューの作成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.input_menu, menu);
		// 保存メニューを可能ならアクションバーに表示
		MenuItem menuSave = menu.findItem(R.id.MenuSave);
		// Save goes in the action bar when there is room, otherwise in the overflow menu.
		menuSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}

	/*
	 * オプション選択イベント
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem mitem) {
		// The URL is read before the switch because both save and the view menu use it.
		EditText editUrl = (EditText) findViewById(R.id.EditUrl);
		String url = editUrl.getText().toString();
		
		// 各メニューの処理
		switch (mitem.getItemId()) {
		case android.R.id.home:
			// ボタンタップ
			finish();
			return true;
		case R.id.MenuSave:
			// 値を取得
			EditText editTitle = (EditText) findViewById(R.id.EditTitle);
			String title = editTitle.getText().toString();
			EditText editUserName = (EditText) findViewById(R.id.EditUserName);
			String userName = editUserName.getText().toString();
			EditText editPassword = (EditText) findViewById(R.id.EditPassword);
			String password = editPassword.getText().toString();
			CheckBox checkBasicAuth = (CheckBox) findViewById(R.id.CheckBasicAuth);
			CheckBox checkIgnoreHead = (CheckBox) findViewById(R.id.CheckIgnoreHead);
			CheckBox checkIgnoreScript = (CheckBox) findViewById(R.id.CheckIgnoreScript);
			CheckBox checkIgnoreComment = (CheckBox) findViewById(R.id.CheckIgnoreComment);
			CheckBox checkIgnoreInput = (CheckBox) findViewById(R.id.CheckIgnoreInput);
			CheckBox checkIgnoreLink = (CheckBox) findViewById(R.id.CheckIgnoreLink);
			CheckBox checkIgnoreImage = (CheckBox) findViewById(R.id.CheckIgnoreImage);
			CheckBox checkIgnoreId = (CheckBox) findViewById(R.id.CheckIgnoreId);
			EditText editStringOfBeginning = (EditText) findViewById(R.id.EditStringOfBeginning);
			String stringOfBeginning = editStringOfBeginning.getText().toString();
			EditText editStringOfEnd = (EditText) findViewById(R.id.EditStringOfEnd);
			String stringOfEnd = editStringOfEnd.getText().toString();
			EditText editStringIgnored = (EditText) findViewById(R.id.EditStringIgnored);
			String stringIgnored = editStringIgnored.getText().toString();
			CheckBox checkDebugMode = (CheckBox) findViewById(R.id.CheckDebugMode);
			CheckBox checkUseRegexp = (CheckBox) findViewById(R.id.CheckUseRegexp);
			
			// チェック
			if (title.isEmpty()) {
				// Checks run in order: title, URL presence, URL format, then credentials when
				// basic auth is on. The first failure shows a dialog and returns true, so the
				// screen stays open and nothing is written.
				SiteWatcherUtils.showDialog(this, R.string.message_no_title);
				return true;
			}
			if (url.isEmpty()) {
				SiteWatcherUtils.showDialog(this, R.string.message_no_url);
				return true;
			}
			String err = SiteWatcherUtils.checkUrl(this, url);
			if (err != null) {
				SiteWatcherUtils.showDialog(this, err);
				return true;
			} else if (checkBasicAuth.isChecked()) {
				if (userName.isEmpty()) {
					SiteWatcherUtils.showDialog(this, R.string.message_no_user_name);
					return true;
				}
				if (password.isEmpty()) {
					SiteWatcherUtils.showDialog(this, R.string.message_no_password);
					return true;
				}
			}

			// アイテムに情報を設定
			item.setTitle(title);
			// Form values are copied into item only after validation passes, so a failed save
			// leaves item as it was apart from changes the listeners made.
			item.setUrl(url);
			item.setUserName(userName);
			item.setPassword(password);
			item.setBasicAuthRequired(checkBasicAuth.isChecked());
			item.setHeadIgnored(checkIgnoreHead.isChecked());
			item.setScriptIgnored(checkIgnoreScript.isChecked());
			item.setCommentIgnored(checkIgnoreComment.isChecked());
			item.setInputIgnored(checkIgnoreInput.isChecked());
			item.setLinkIgnored(checkIgnoreLink.isChecked());
			item.setImageIgnored(checkIgnoreImage.isChecked());
			item.setIdIgnored(checkIgnoreId.isChecked());
			item.setStringOfBeginning(stringOfBeginning);
			item.setStringOfEnd(stringOfEnd);
			item.setStringIgnored(stringIgnored);
			item.setIsDebugMode(checkDebugMode.isChecked());
			item.setUseRegexp(checkUseRegexp.isChecked());
			
			// 対象が変更された場合、ダイジェスト等をクリア（カウンタはクリアしない）
			if (mode == MODE_INSERT || isTargetChanged(oldItem, item)) {
				// Insert always clears; update clears only when isTargetChanged finds a
				// difference. For example, editing only the title keeps the digest and dates,
				// while changing the end string clears them. The mode test comes first, so
				// isTargetChanged never sees the null oldItem of insert mode.
				item.setDigest("");
				item.setCheckedDate("");
				item.setCheckedDateSerial(0);
				item.setDetectedDate("");
				item.setDetectedDateSerial(0);
				item.setIconSource("");
				item.setAverageSize(0);
				item.setCheckCount(0);
			}
			
			// インサートまたはアップデート
			if (mode == MODE_INSERT) {
				// インサート
				imgr.insert(item);
			} else {
				// アップデート
				imgr.update(item);
			}
			
			// Toast表示
			if (isActionSend) {
				// Only a share launch shows this toast.
				Toast.makeText(this, R.string.message_added, Toast.LENGTH_SHORT).show();
			}
			
			// 結果を設定
			setResult(Activity.RESULT_OK);
			
			// 終了
			finish();
			
			return true;
			
		// Opens the URL as currently typed through startBrowser; nothing here validates or saves
		// it first.
		case R.id.MenuView:
			// URLのViewメニュー
			SiteWatcherUtils.startBrowser(this, url);
			return true;
		
		default:
			break;
		}
		
		// Unhandled items return false so that the system can handle them.
		return false;
	}

	/*
	 * startActivityForResultの戻りを受ける 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	    switch(requestCode) {
	    case (ACTION_VIEW_SOURCE):
			// Only an OK reply is read for the three strings; they replace the form fields and
			// reach item only when the user saves, and any other result leaves the fields
			// unchanged.
			if (resultCode == Activity.RESULT_OK) { 
				// 戻り値取得
				String stringOfBeginning = intent.getStringExtra(SiteWatcherConst.EXTRA_KEY_STRING_OF_BEGINNING);
				String stringOfEnd = intent.getStringExtra(SiteWatcherConst.EXTRA_KEY_STRING_OF_END);
				String stringIgnored = intent.getStringExtra(SiteWatcherConst.EXTRA_KEY_STRING_IGNORED);
				// 値をセット
				EditText editStringOfBeginning = (EditText) findViewById(R.id.EditStringOfBeginning);
				editStringOfBeginning.setText(stringOfBeginning);
				EditText editStringOfEnd = (EditText) findViewById(R.id.EditStringOfEnd);
				editStringOfEnd.setText(stringOfEnd);
				EditText editStringIgnored = (EditText) findViewById(R.id.EditStringIgnored);
				editStringIgnored.setText(stringIgnored);
			}
			break;
	    default:
	    	break;
	    }
	}

	/*
	 * アイテムの対象情報が変更されたかをチェックするメソッド
	 */
	private boolean isTargetChanged(Item oldItem, Item newItem) {
		// Returns true at the first difference among the URL, the three range and ignore strings,
		// the seven ignore flags and the regexp flag. Title, credentials, basic auth, frequency
		// and debug mode do not count as a target change. The string checks call equals on the old
		// values, so those getters are expected to return non-null strings.
		if (! oldItem.getUrl().equals(newItem.getUrl())) {
			return true;
		}
		if (! oldItem.getStringOfBeginning().equals(newItem.getStringOfBeginning())) {
			return true;
		}
		if (! oldItem.getStringOfEnd().equals(newItem.getStringOfEnd())) {
			return true;
		}
		if (! oldItem.getStringIgnored().equals(newItem.getStringIgnored())) {
			return true;
		}
		if (oldItem.isHeadIgnored() != newItem.isHeadIgnored()) {
			return true;
		}
		if (oldItem.isScriptIgnored() != newItem.isScriptIgnored()) {
			return true;
		}
		if (oldItem.isCommentIgnored() != newItem.isCommentIgnored()) {
			return true;
		}
		if (oldItem.isInputIgnored() != newItem.isInputIgnored()) {
			return true;
		}
		if (oldItem.isLinkIgnored() != newItem.isLinkIgnored()) {
			return true;
		}
		if (oldItem.isImageIgnored() != newItem.isImageIgnored()) {
			return true;
		}
		if (oldItem.isIdIgnored() != newItem.isIdIgnored()) {
			return true;
		}
		if (oldItem.useRegexp() != newItem.useRegexp()) {
			return true;
		}
		// 全て同じ場合
		return false;
	}
}
