/*
 * Lets the user view the default user agent, type a custom one and pick which of the two to use
 * with a pair of radio buttons. Values are loaded through UserAgent in onCreate. They are written
 * back only when the user leaves with Back or the Up button, and leaving any other way does not
 * save them. A button opens a page in the browser that shows the user agent.
 */
package net.braronix.SiteWatcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

public class PreferencesUserAgentActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agent);
		ActionBar actionBar = getSupportActionBar(); 
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		UserAgent ua = new UserAgent(this);
		EditText editDefaultUserAgent = (EditText)findViewById(R.id.EditDefaultUserAgent);
		editDefaultUserAgent.setText(ua.getDefaultUserAgent());
		EditText editSpecifiedUserAgent = (EditText)findViewById(R.id.EditSpecifiedUserAgent);
		editSpecifiedUserAgent.setText(ua.getSpecifiedUserAgent());
		if( ua.useDefaultUserAgent() ){
			RadioButton radio = (RadioButton)findViewById(R.id.RadioDefaultUserAgent);
			radio.setChecked(true);
		}else{
			RadioButton radio = (RadioButton)findViewById(R.id.RadioSpecifiedUserAgent);
			radio.setChecked(true);
		}
		// Consuming Enter on key-down stops a hardware keyboard from inserting a line break. Line
		// breaks that get in some other way are stripped when the value is saved.
		editSpecifiedUserAgent.setOnKeyListener(new View.OnKeyListener(){
	    	public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					return true;
				}
				return false;
	    	}
		});
		
		Button buttonShow = (Button) findViewById(R.id.ButtonShowUserAgent);
		buttonShow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(SiteWatcherConst.SHOW_USER_AGENT));
				startActivity(intent);
			} 
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The Up button saves before finishing, and returning true marks the item as handled.
		case android.R.id.home:
			setResult();
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Saving happens before super.onBackPressed finishes the activity.
		setResult();
		super.onBackPressed();
	}

	/**
	 * This private no-argument method is not Activity.setResult and sets no activity result. It
	 * only saves the field text and the radio choice.
	 */
	private void setResult(){
		EditText editSpecifiedUserAgent = (EditText)findViewById(R.id.EditSpecifiedUserAgent);
		RadioButton radio = (RadioButton)findViewById(R.id.RadioDefaultUserAgent);
		UserAgent ua = new UserAgent(this);
		// CR and LF are removed so the saved user agent is a single line. For example,
		// "abc\r\ndef" becomes "abcdef".
		String userAgent = editSpecifiedUserAgent.getText().toString().replace("\n", "").replace("\r", "");
		ua.setSpecifiedUserAgent(userAgent);
		// If the default radio is checked, the default agent is used. Otherwise the specified text
		// is used.
		ua.setUseDefaultUserAgent(radio.isChecked());
		ua.save();
	}
}
