/*
 * Lets the user export the watched items as JSON to a file in a fixed folder on external storage.
 * When started with an item id extra only that item is exported, otherwise all items. The database
 * is opened for building the JSON and closed before the file is written. The activity finishes
 * with RESULT_OK only after both the write and the close succeed.
 */
package net.braronix.SiteWatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class ExportActivity extends AppCompatActivity {
	
	/**
	 * Value getIntExtra returns when the intent has no id, which selects a full export.
	 */
	static private final int NO_ID = -1;
	private Context mContext;
	private int mId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		Intent intent = getIntent();
        this.mId = intent.getIntExtra(SiteWatcherConst.EXTRA_KEY_ID, NO_ID);
		setContentView(R.layout.exporter);
		TextView textFolder = (TextView) findViewById(R.id.TextExportFolder);
		final String folderName = Environment.getExternalStorageDirectory().getPath()+"/data/"+this.mContext.getPackageName();
		textFolder.setText(folderName);
		File folder = new File(folderName);
		// Created up front so the later write does not fail on a missing folder.
		folder.mkdirs();
		final EditText editFile = (EditText) findViewById(R.id.EditExportFile);
		Calendar cal = Calendar.getInstance();
		// The date-then-time pattern gives default names whose text order is time order, which the
		// import list uses when sorting.
		editFile.setText(DateFormat.format("yyyyMMdd-HHmmss", cal));
		Button buttonOk = (Button) findViewById(R.id.ButtonOk);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed; the extension is appended at write time, so the
				// user types only the base name.
				String fileName = editFile.getText().toString().trim();
				if (fileName.isEmpty() == true) {
					Toast.makeText(mContext, R.string.message_no_file_name, Toast.LENGTH_LONG).show();
				} else {
					DatabaseHelper dbHelper = new DatabaseHelper(mContext);
					ItemManager imgr = new ItemManager(dbHelper.getDatabase());
					String jsonStr = null;
					if(mId == NO_ID) {
						jsonStr = imgr.makeJSONString();
					} else {
						jsonStr = imgr.makeJSONString(mId);
					}
					// The database is closed before the file write, so it is not held open during
					// disk output.
					dbHelper.close();
					if (jsonStr == null || jsonStr.isEmpty()) {
						Toast.makeText(mContext, R.string.message_export_data_is_empty, Toast.LENGTH_LONG)
								.show();
					} else {
						boolean isError = false;
						BufferedWriter bw = null;
						try {
							// FileWriter replaces an existing file of the same name.
							bw = new BufferedWriter(new FileWriter(new File(folder, fileName + SiteWatcherConst.EXPORT_FILE_EXT)));
							bw.write(jsonStr, 0, jsonStr.length());
						} catch (IOException e) {
							isError = true;
							e.printStackTrace();
							Toast.makeText(mContext, R.string.message_export_failed, Toast.LENGTH_LONG).show();
						} finally {
							if(bw != null) {
							  try {
								bw.close();
							  } catch(IOException e) {
								// A close failure also counts as an error, since buffered text may
								// not have reached the file.
								isError = true;
								e.printStackTrace();
							  }
							}
						}
						// On any failure the screen stays open so the user can try again.
						if(isError == false) {
							Toast.makeText(mContext, R.string.message_export_completed, Toast.LENGTH_LONG).show();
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
}
