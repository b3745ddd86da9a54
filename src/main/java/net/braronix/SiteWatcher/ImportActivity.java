/*
 * Lists the export files in the same external-storage folder, in descending name order, and
 * imports the one the user selects. The chosen file is read into a string, parsed, and inserted
 * through a database helper that is closed even when the insert throws. I/O and JSON errors show a
 * failure message and keep the screen open; a clean read and close finish with RESULT_OK.
 */
package net.braronix.SiteWatcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONException;

public class ImportActivity extends AppCompatActivity {

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.importer);
		TextView textFolder = (TextView) findViewById(R.id.TextImportFolder);
		String folderName = Environment.getExternalStorageDirectory().getPath() + "/data/"
				+ this.mContext.getPackageName();
		textFolder.setText(folderName);
		final File folder = new File(folderName);
		// Creating the folder first means list runs on an existing directory on first use.
		folder.mkdirs();
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(SiteWatcherConst.EXPORT_FILE_EXT)) {
					return true;
				}
				return false;
			}
		};
		final String[] fileNames = folder.list(filter);
		// Descending order puts default export names, which begin with date and time, newest
		// first.
		Arrays.sort(fileNames, new NameComparator());
		final ListView lvFileNames = (ListView) findViewById(R.id.ListFileNames);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.mContext,
				android.R.layout.simple_list_item_single_choice, fileNames);
		lvFileNames.setAdapter(adapter);
		Button buttonOk = (Button) findViewById(R.id.ButtonOk);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked first so an empty folder gets its own message instead of the
				// not-selected one.
				if (fileNames.length == 0) {
					Toast.makeText(mContext, R.string.message_no_file, Toast.LENGTH_LONG).show();
				} else {
					int pos = lvFileNames.getCheckedItemPosition();
					if (pos == ListView.INVALID_POSITION) {
						Toast.makeText(mContext, R.string.message_not_selected, Toast.LENGTH_LONG).show();
					} else {
						String fileName = adapter.getItem(pos);
						File file = new File(folder, fileName);
						// The file length sets the buffer size for the single read call below.
						int size = (int) file.length();
						boolean isError = false;
						BufferedReader br = null;
						try {
							br = new BufferedReader(new FileReader(new File(folder, fileName)));
							char[] buf = new char[size];
							br.read(buf, 0, size);
							String jsonStr = new String(buf);
							DatabaseHelper dbHelper = new DatabaseHelper(mContext);
							ItemManager imgr = new ItemManager(dbHelper.getDatabase());
							// The inner finally closes the database whether the insert succeeds or
							// throws, before the outer handlers run.
							try {
								imgr.insertFromJSONString(jsonStr);
							} finally {
								dbHelper.close();
							}
						} catch (IOException | JSONException e) {
							isError = true;
							e.printStackTrace();
							Toast.makeText(mContext, R.string.message_import_failed, Toast.LENGTH_LONG)
									.show();
						} finally {
							if (br != null) {
								try {
									br.close();
								} catch (IOException e) {
									// A close failure marks the import as failed even though the
									// data was already passed to the insert.
									isError = true;
									e.printStackTrace();
								}
							}
						}
						if (isError == false) {
							Toast.makeText(mContext, R.string.message_import_completed, Toast.LENGTH_LONG)
									.show();
							setResult(RESULT_OK);
							finish();
						}
					}
				}
			}
		});
		Button buttonCancel = (Button) findViewById(R.id.ButtonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Orders names in descending string order, so "b" sorts before "a".
	 */
	private class NameComparator implements Comparator<String> {
		@Override
		public int compare(String str1, String str2) {
			return str2.compareTo(str1);// 逆順
		}
	}
}
