/*
 * Shows the watched pages stored in the database as a list and routes the user to the app's other
 * screens. onCreate opens the database, stores the WebView's user agent as the default, drops logs
 * older than 30 days and wires up the list. onResume then reloads the rows and reapplies the check
 * schedule. A tap edits a page, the options menu opens the add, log, export, import and settings
 * screens, and a long press offers view, check now, export, move up or down and delete. The
 * handlers look rows up in items by list position, so items must match what the adapter shows.
 */
package net.braronix.SiteWatcher;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class SiteWatcherActivity extends AppCompatActivity {
	// インスタンス
	private DatabaseHelper dbHelper;
	/**
	 * Uses the helper's database, which onCreate also hands to the log manager.
	 */
	private ItemManager imgr;
	/**
	 * Backing list given to the adapter; the click and context menu handlers index it by the row's
	 * position.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();
	private ItemAdapter adapter;

	/*
	 * 画面生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// データベース取得
		dbHelper = new DatabaseHelper(this);
		imgr = new ItemManager(dbHelper.getDatabase());

		setContentView(R.layout.main);

		// デフォルトのユーザーエージェントを保存
		UserAgent ua = new UserAgent(this);
		// The agent read from a WebView is stored as the default and saved each time this screen
		// is created.
		ua.setDefaultUserAgent(ua.getUserAgentFromWebView());
		ua.save();

		// 30日より古いログを削除
		Calendar cal = Calendar.getInstance();
		// Cutoff is now minus 30 calendar days, in milliseconds; opened on the 31st of a 31-day
		// month, for example, the cutoff is the 1st of that month at the same time of day.
		cal.add(Calendar.DAY_OF_MONTH, -30);
		new LogItemManager(dbHelper.getDatabase()).delete(cal.getTimeInMillis());

		// リスト
		adapter = new ItemAdapter(this, R.layout.item, items, imgr);
		ListView listView = (ListView) findViewById(R.id.ListItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SiteWatcherActivity.this, InputActivity.class);
				intent.setAction(Intent.ACTION_EDIT);
				// The edit screen gets the page's database id, not the row position.
				intent.putExtra(SiteWatcherConst.EXTRA_KEY_ID, items.get(position).getId());
				startActivity(intent);
			}
		});
		// Long presses open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	/*
	 * 表示のたびにリストを読み直し、チェックの予定を設定
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows pages added, edited or imported in the screens opened
		// from here. Calling setup afterwards applies monitoring and interval settings changed
		// there, which PreferencesTest checks by pausing and resuming.
		showList();
		CrawlerManager.setup(this);
	}

	private void showList() {
		// Clears the adapter and refills it with the current rows from the database.
		adapter.clear();
		adapter.addAll(imgr.getItems());
	}

	/*
	 * オプションメニュー
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mitem) {
		Intent intent;
		switch (mitem.getItemId()) {
		// Adding uses ACTION_INSERT with no id, while a row tap uses ACTION_EDIT with one.
		case R.id.MenuAdd:
			intent = new Intent(this, InputActivity.class);
			intent.setAction(Intent.ACTION_INSERT);
			break;
		case R.id.MenuLog:
			intent = new Intent(this, LogViewerActivity.class);
			break;
		// Without an id extra the export covers every page; the context menu entry below passes
		// one to export a single page.
		case R.id.MenuExport:
			intent = new Intent(this, ExportActivity.class);
			break;
		case R.id.MenuImport:
			intent = new Intent(this, ImportActivity.class);
			break;
		case R.id.MenuSettings:
			intent = new Intent(this, PreferencesActivity.class);
			break;
		default:
			// Ids not handled here go to the superclass and start nothing.
			return super.onOptionsItemSelected(mitem);
		}
		startActivity(intent);
		return true;
	}

	/*
	 * コンテキストメニュー
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header shows the long-pressed row's title.
		menu.setHeaderTitle(items.get(info.position).getTitle());
		getMenuInflater().inflate(R.menu.item_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem mitem) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) mitem.getMenuInfo();
		int position = info.position;
		Item item = items.get(position);

		switch (mitem.getItemId()) {
		case R.id.MenuView:
			SiteWatcherUtils.startBrowser(this, item.getUrl());
			break;
		case R.id.MenuCheck:
			checkNow(item);
			break;
		case R.id.MenuExport:
			Intent intent = new Intent(this, ExportActivity.class);
			intent.putExtra(SiteWatcherConst.EXTRA_KEY_ID, item.getId());
			startActivity(intent);
			break;
		case R.id.MenuUp:
			// The first row cannot move up and the last cannot move down, so at either end nothing
			// moves, though the entry is still reported as handled.
			if (position > 0) {
				swap(item, items.get(position - 1));
			}
			break;
		case R.id.MenuDown:
			if (position < items.size() - 1) {
				swap(item, items.get(position + 1));
			}
			break;
		case R.id.MenuDelete:
			// Deletes the page, then reloads so items and the positions used by the handlers match
			// the list again.
			imgr.delete(item);
			showList();
			break;
		default:
			// Returning false lets other handlers see menu entries not handled here.
			return false;
		}
		return true;
	}

	// 隣のアイテムと順番を入れ替える
	private void swap(Item item, Item neighbour) {
		// Swaps the order values of the two pages, so orders 3 and 4 become 4 and 3, saves both in
		// one call and reloads the list from the database.
		int order = item.getOrder();
		item.setOrder(neighbour.getOrder());
		neighbour.setOrder(order);
		imgr.updateOrders(Arrays.asList(item, neighbour));
		showList();
	}

	// 今すぐチェック
	private void checkNow(final Item item) {
		// Checks one page right away: a progress dialog is shown, the crawler runs on its own
		// thread with the redirect setting read beforehand, and the outcome comes back to the UI
		// thread. Cancelling the dialog asks the crawler to stop.
		final Crawler crawler = new Crawler();
		// Read once on the UI thread and false by default; CrawlerTest shows that with it on, a
		// redirect to another host logs R and stores no digest.
		final boolean redirect = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(getString(R.string.key_redirection_value), false);
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.message_checking));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				crawler.cancel();
			}
		});
		dialog.show();
		// Keeps the network check off the UI thread, where Android does not allow network access.
		new Thread() {
			@Override
			public void run() {
				crawler.checkUpdate(SiteWatcherActivity.this, item, redirect, imgr);
				// Dismissing the dialog, showing a toast and reloading all touch views, so they
				// are posted back to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// A result that matches none of the cases shows no toast, but the list is
						// still reloaded.
						switch (crawler.getLastResult()) {
						case Crawler.UPDATED:
							Toast.makeText(SiteWatcherActivity.this, R.string.message_updated, Toast.LENGTH_SHORT).show();
							break;
						case Crawler.NOT_UPDATED:
							Toast.makeText(SiteWatcherActivity.this, R.string.message_not_updated, Toast.LENGTH_SHORT).show();
							break;
						case Crawler.FAILED:
							Toast.makeText(SiteWatcherActivity.this, R.string.message_failed, Toast.LENGTH_SHORT).show();
							break;
						}
						showList();
					}
				});
			}
		}.start();
	}
}
