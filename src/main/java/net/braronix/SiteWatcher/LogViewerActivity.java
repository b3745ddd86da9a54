/*
 * Shows the stored check log, filtered by watched item and by result type. onCreate opens the
 * database and restores four result-type flags from the default shared preferences into
 * checkboxes. It then loads the log with day headers into a LogItemAdapter and fills the toolbar
 * spinner with an all-items entry followed by each item title. Any checkbox or spinner change
 * updates a field and calls showList, which rebuilds the filter and reloads the adapter. The Save
 * button writes the flags back as the next defaults, and a long press on a log row offers to open
 * its URL in a browser.
 */
package net.braronix.SiteWatcher;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogViewerActivity extends AppCompatActivity {
	
	/**
	 * Id of the only context menu entry, matched in onContextItemSelected.
	 */
	private static final int CONTEXT_ITEM_VIEW = 1001;

	private DrawerLayout drawer;
	private ActionBarDrawerToggle toggle;
	
    private DatabaseHelper dbHelper;
    private ItemManager imgr;
    private LogItemManager limgr;
    
    private List<Item> items;
    private List<LogItem> logs;
    private LogItemAdapter adapter;
    /**
     * Item id of the current spinner choice; ALL_ITEMS while the first entry is selected.
     */
    private int itemId = LogItemManager.ALL_ITEMS;

	private boolean showNotUpdated;
	private boolean showUpdated;
	private boolean showRedirected;
	private boolean showError;
	
	/**
	 * Maps item id to item title, used as the context menu header.
	 */
	private Map<Integer, String> titles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbHelper = new DatabaseHelper(this);
		imgr = new ItemManager(dbHelper.getDatabase());
		limgr = new LogItemManager(dbHelper.getDatabase());
		
		setContentView(R.layout.log_viewer);

		Toolbar toolBar = (Toolbar) findViewById(R.id.ToolBar);
		setSupportActionBar(toolBar);
		getSupportActionBar().setHomeButtonEnabled(true);

		drawer = (DrawerLayout) findViewById(R.id.Drawer);
		// The options menu is invalidated when the drawer closes, so it is rebuilt.
		toggle = new ActionBarDrawerToggle(this, drawer, toolBar, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				supportInvalidateOptionsMenu();
			}
		};
		drawer.setDrawerListener(toggle);
		
		SharedPreferences dsp = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Each flag defaults to true, so with no saved preference every result type is shown.
		showNotUpdated = dsp.getBoolean(getString(R.string.key_type_not_updated_value), true);
		CheckBox checkNotUpdated = (CheckBox) findViewById(R.id.CheckNotUpdated);
		checkNotUpdated.setChecked(showNotUpdated);
		checkNotUpdated.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The change applies to the list at once but is persisted only by the Save button.
				showNotUpdated = isChecked;
				showList();
			}
		});
		
		showUpdated = dsp.getBoolean(getString(R.string.key_type_updated_value), true);
		CheckBox checkUpdated = (CheckBox) findViewById(R.id.CheckUpdated);
		checkUpdated.setChecked(showUpdated);
		checkUpdated.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showUpdated = isChecked;
				showList();
			}
		});

		showRedirected = dsp.getBoolean(getString(R.string.key_type_redirected_value), true);
		CheckBox checkRedirected = (CheckBox) findViewById(R.id.CheckRedirected);
		checkRedirected.setChecked(showRedirected);
		checkRedirected.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showRedirected = isChecked;
				showList();
			}
		});

		showError = dsp.getBoolean(getString(R.string.key_type_error_value), true);
		CheckBox checkError = (CheckBox) findViewById(R.id.CheckError);
		checkError.setChecked(showError);
		checkError.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showError = isChecked;
				showList();
			}
		});

		// Kept in a local so the click listener can reach the activity; inside the anonymous
		// class, this refers to the listener.
		LogViewerActivity activity = this;
		Button buttonSave = (Button) findViewById(R.id.ButtonSave);
		buttonSave.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences dsp = PreferenceManager.getDefaultSharedPreferences(activity);

				// commit writes all four flags together, synchronously, before returning.
				dsp.edit()
						.putBoolean(getString(R.string.key_type_not_updated_value), showNotUpdated)
						.putBoolean(getString(R.string.key_type_updated_value), showUpdated)
						.putBoolean(getString(R.string.key_type_redirected_value), showRedirected)
						.putBoolean(getString(R.string.key_type_error_value), showError)
						.commit();
			}
		});

        items = imgr.getItems();
        
        titles = new HashMap<Integer, String>();
        for (Item item : items) titles.put(item.getId(), item.getTitle());
        // This first load ignores the restored flags and uses no result filter; filtering applies
        // once showList runs.
        logs = limgr.getLogItems(LogItemManager.ALL_ITEMS, null, true);
        adapter = new LogItemAdapter(this, R.layout.item, items, logs);
        ListView listView = (ListView) findViewById(R.id.ListItems);
        listView.setAdapter(adapter);
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
		arrayAdapter.add(getString(R.string.title_all_items));
		for (Item item : items) {
			arrayAdapter.add(item.getTitle());
		}

		Spinner spinner = (Spinner) findViewById(R.id.ToolBarSpinner);
		spinner.setAdapter(arrayAdapter);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the all-items entry, so item positions are shifted by one; for
				// example, position 2 maps to items.get(1).
				itemId = position == 0 ? LogItemManager.ALL_ITEMS : items.get(position - 1).getId();
				showList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A long press on a list row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer indicator in line with the drawer's restored open or closed state.
		toggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		toggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LogItem log = adapter.getItem(info.position);
		// Day-header rows get no menu entries, since they have no item title or URL of their own.
		if (log.getItemId() != LogItemManager.DATE_ITEM) {
			menu.setHeaderTitle(titles.get(log.getItemId()));
			menu.add(0, CONTEXT_ITEM_VIEW, 0, getString(R.string.title_menu_view));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home button that opens and closes the drawer; other items fall
		// through to the default handling.
		if (toggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public boolean onContextItemSelected(MenuItem mitem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)mitem.getMenuInfo();
        int position = info.position;
        LogItem log = adapter.getItem(position);
        boolean ret = false;
        
        switch (mitem.getItemId()) {
        case CONTEXT_ITEM_VIEW:
        	SiteWatcherUtils.startBrowser(this, log.getUrl());
        	ret = true;
        	break;
        }
        
        // Returns false for any id other than the view entry, leaving that selection unhandled
        // here.
        return ret;
    }
    
    private void showList() {
    	String inParam = null;

		// The result filter is built only when some type is hidden. With all four shown, inParam
		// stays null and no result condition is added. Otherwise each shown type appends its code;
		// for example, only updated and error shown gives UPDATED followed by ERROR.
		if (!showNotUpdated || !showUpdated || !showRedirected || !showError) {
			inParam = "";
			if (showNotUpdated) inParam += SiteWatcherConst.NOT_UPDATED;
			if (showUpdated) inParam += SiteWatcherConst.UPDATED;
			if (showRedirected) inParam += SiteWatcherConst.REDIRECTED;
			if (showError) inParam += SiteWatcherConst.ERROR;
		}
		
    	// Day headers are rebuilt from the filtered rows, so a day with no matching rows gets no
    	// header.
    	logs = limgr.getLogItems(itemId, inParam, true);
    	// The adapter's contents are replaced in place, so the ListView keeps the same adapter.
    	adapter.clear();
    	adapter.addAll(logs);
    }
}
