/*
 * Shows the raw text of a web page line by line so the user can copy lines and edit three strings
 * that are handed back to the calling screen. onCreate fills the edit fields from intent extras,
 * shows a cancelable spinner and starts a background thread that downloads the page with doGet.
 * The thread saves the body to a cache, reads it into the shared lines field, then posts a result
 * code to a handler on the main thread. The handler binds the list and enables its copy menu, or
 * reports failure, and dismisses the spinner. Leaving through back or up returns the three edited
 * strings with RESULT_OK.
 */
package net.braronix.SiteWatcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class ViewSourceActivity extends AppCompatActivity {

	/**
	 * Item id of the single context-menu entry; onContextItemSelected checks for it.
	 */
	private static final int CONTEXT_ITEM_COPY = 2 * 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because UserAgent, the progress dialog and the download thread's CacheManager
		// all use it.
		context = this;
		setContentView(R.layout.source);
		androidx.appcompat.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		EditText editStringOfBeginning = findViewById(R.id.EditStringOfBeginning);
		String stringOfBeginning = intent.getStringExtra(SiteWatcherConst.EXTRA_KEY_STRING_OF_BEGINNING);
		editStringOfBeginning.setText(stringOfBeginning);
		EditText editStringOfEnd = findViewById(R.id.EditStringOfEnd);
		String stringOfEnd = intent.getStringExtra(SiteWatcherConst.EXTRA_KEY_STRING_OF_END);
		editStringOfEnd.setText(stringOfEnd);
		EditText editStringIgnored = findViewById(R.id.EditStringIgnored);
		String stringIgnored = intent.getStringExtra(SiteWatcherConst.EXTRA_KEY_STRING_IGNORED);
		editStringIgnored.setText(stringIgnored);
		UserAgent userAgent = new UserAgent(context);
		String agent = userAgent.get();
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(context.getString(R.string.message_geting));
		dialog.setCancelable(true);
		dialog.setIndeterminate(false);
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling only posts CANCELED; the handler is what finishes the activity.
				handler.sendEmptyMessage(CANCELED);
			}

		});
		dialog.show();
		String url = intent.getStringExtra(SiteWatcherConst.EXTRA_KEY_URL);
		String userName = intent.getStringExtra(SiteWatcherConst.EXTRA_KEY_USER_NAME);
		String password = intent.getStringExtra(SiteWatcherConst.EXTRA_KEY_PASSWORD);
		// A missing user-name or password extra arrives as null, so length() in doGet throws
		// inside its try, the method returns null, and the thread posts FAILED.
		HtmlDownloader thread = new HtmlDownloader(agent, url, userName,
				password);
		thread.start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu is registered only on the list view once lines is filled, so the info is
		// adapter info whose position indexes lines directly.
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		String line = lines.get(position);
		// The header shows the full text of the pressed line.
		menu.setHeaderTitle(line);
		String titleCopy = getString(R.string.title_menu_copy);
		menu.add(0, CONTEXT_ITEM_COPY, 0, titleCopy);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		String line = lines.get(position);
		// Returning false for any other id leaves the item to other handlers.
		if (item.getItemId() == CONTEXT_ITEM_COPY) {
			ClipData.Item ci = new ClipData.Item(line);
			String[] mimeType = new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN };
			// The clip carries a single plain-text item labelled "text_data".
			ClipDescription cd = new ClipDescription("text_data", mimeType);
			ClipData clipData = new ClipData(cd, ci);
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(clipData);
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The result must be set before finish() so the caller receives the edited strings.
			setResult();
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Set before the superclass call, which finishes the activity.
		setResult();
		super.onBackPressed();
	}

	/**
	 * Message codes sent through msg.what from the download thread or cancel listener to
	 * AfterGetHandler.
	 */
	private static final int SUCCEEDED = 1;

	private static final int FAILED = 0;

	private static final int CANCELED = 2;

	// Holds the activity weakly so a pending message does not keep it alive.
	private static class AfterGetHandler extends Handler {

		public AfterGetHandler(ViewSourceActivity activity) {
			ref = new WeakReference<>(activity);
		}

		private final WeakReference<ViewSourceActivity> ref;

		@Override
		public void handleMessage(Message msg) {
			// Null once the activity has been garbage-collected; the message is then dropped.
			ViewSourceActivity activity = ref.get();
			if (activity == null) {
				return;
			}
			// Only CANCELED and FAILED are tested; any other code, including SUCCEEDED, takes the
			// final branch.
			if (msg.what == CANCELED) {
				activity.finish();
			} else if (msg.what == FAILED) {
				Toast.makeText(activity, R.string.message_failed,
						Toast.LENGTH_SHORT).show();
				activity.dialog.dismiss();
				activity.finish();
			} else {
				ListView lv = activity.findViewById(R.id.ListLines);
				LineAdapter adapter = new LineAdapter(activity, R.layout.line,
						activity.lines);
				lv.setAdapter(adapter);
				activity.registerForContextMenu(lv);
				activity.dialog.dismiss();
			}
		}

	}

	/**
	 * Always reports RESULT_OK; an empty field is returned as an empty string, not omitted.
	 */
	private void setResult() {
		Intent intent = new Intent();
		EditText editStringOfBeginning = findViewById(R.id.EditStringOfBeginning);
		String stringOfBeginning = editStringOfBeginning.getText().toString();
		intent.putExtra(SiteWatcherConst.EXTRA_KEY_STRING_OF_BEGINNING, stringOfBeginning);
		EditText editStringOfEnd = findViewById(R.id.EditStringOfEnd);
		String stringOfEnd = editStringOfEnd.getText().toString();
		intent.putExtra(SiteWatcherConst.EXTRA_KEY_STRING_OF_END, stringOfEnd);
		EditText editStringIgnored = findViewById(R.id.EditStringIgnored);
		String stringIgnored = editStringIgnored.getText().toString();
		intent.putExtra(SiteWatcherConst.EXTRA_KEY_STRING_IGNORED, stringIgnored);
		setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * Runs the download off the main thread and reports only through handler messages.
	 */
	private class HtmlDownloader extends Thread {

		public HtmlDownloader(String userAgent, String url, String userName,
				String password) {
			this.userAgent = userAgent;
			this.url = url;
			this.userName = userName;
			this.password = password;
		}

		String userAgent;

		String url;

		String userName;

		String password;

		@Override
		public void run() {
			HttpResponse response = doGet(userAgent, url, userName, password);
			if (response == null) {
				handler.sendEmptyMessage(FAILED);
			} else {
				try {
					CacheManager cm = new CacheManager(context);
					// The body is stored first so it can be opened twice: once to detect the
					// charset, then again to read it with that charset.
					cm.create(response.getEntity().getContent());
					// The handler reads this list only after SUCCEEDED, which is posted after the
					// whole body has been read.
					lines = new ArrayList<String>();
					String charset = SiteWatcherUtils.getCharset(cm.open());
					BufferedReader br = cm.open(charset);
					try {
						while (true) {
							String line = br.readLine();
							if (line == null) {
								break;
							}
							lines.add(line);
						}
					} finally {
						br.close();
						cm.delete();
					}
					handler.sendEmptyMessage(SUCCEEDED);
				} catch (Exception e) {
					handler.sendEmptyMessage(FAILED);
				}
			}
		}

	}

	/**
	 * Returns the response only for status 200; any other status or any exception yields null.
	 */
	private HttpResponse doGet(String userAgent, String url, String userName,
			String password) {
		HttpResponse result = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
			HttpGet httpGet = new HttpGet(url);
			// Authentication is set up only when both values are non-empty; user "a" with an empty
			// password sends no credentials.
			if ((userName.length() != 0) && (password.length() != 0)) {
				Uri uri = Uri.parse(url);
				// Uri.getPort() gives -1 when the URL has no explicit port, and AuthScope treats
				// -1 as any port.
				AuthScope authScope = new AuthScope(uri.getHost(),
						uri.getPort());
				UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
						userName, password);
				CredentialsProvider credentialsProvider = httpClient
						.getCredentialsProvider();
				credentialsProvider.setCredentials(authScope, credentials);
			}
			HttpResponse httpResponse = httpClient.execute(httpGet);
			StatusLine statusLine = httpResponse.getStatusLine();
			// A 404 or 500, for example, leaves result null, so the caller posts FAILED.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				result = httpResponse;
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Shown in onCreate and dismissed by the handler once the download succeeds or fails.
	 */
	private ProgressDialog dialog;

	/**
	 * Created when the activity is constructed, so it is bound to the thread that builds the
	 * activity.
	 */
	private AfterGetHandler handler = new AfterGetHandler(this);

	/**
	 * Written by the download thread, then read by the handler and the context-menu methods.
	 */
	private List<String> lines;

	private Context context;

}
