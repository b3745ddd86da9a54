/*
 * Holds the user agent choice: a default string, a user-specified string and a switch between
 * them. They are loaded from private SharedPreferences when the object is constructed and written
 * back only by save. get returns whichever string the switch selects, and the setters change only
 * the in-memory values until save runs.
 */
package net.braronix.SiteWatcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class UserAgent {
	private String defaultUserAgent;
	private String specifiedUserAgent;
	private Boolean useDefaultUserAgent;
	private Context context;
	
	public UserAgent(Context context){
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences(SiteWatcherConst.PREF_USER_AGENT, Context.MODE_PRIVATE);
		defaultUserAgent = prefs.getString(SiteWatcherConst.PREF_KEY_DEFAULT_USER_AGENT, "");
		specifiedUserAgent = prefs.getString(SiteWatcherConst.PREF_KEY_SPECIFIED_USER_AGENT, "");
		// Before anything has been saved, both strings are empty and the default string is
		// selected.
		useDefaultUserAgent = prefs.getBoolean(SiteWatcherConst.PREF_KEY_USE_DEFAULT_USER_AGENT, true);
	}
	
	public void save(){
		SharedPreferences prefs = context.getSharedPreferences(SiteWatcherConst.PREF_USER_AGENT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SiteWatcherConst.PREF_KEY_DEFAULT_USER_AGENT, defaultUserAgent);
		editor.putString(SiteWatcherConst.PREF_KEY_SPECIFIED_USER_AGENT, specifiedUserAgent);
		editor.putBoolean(SiteWatcherConst.PREF_KEY_USE_DEFAULT_USER_AGENT, useDefaultUserAgent);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public void setDefaultUserAgent(String defaultUserAgent){
		this.defaultUserAgent = defaultUserAgent;
	}
	
	public void setSpecifiedUserAgent(String specifiedUserAgent){
		this.specifiedUserAgent = specifiedUserAgent;
	}
	
	public void setUseDefaultUserAgent(Boolean useDefaultUserAgent){
		this.useDefaultUserAgent = useDefaultUserAgent;
	}
	
	public String getDefaultUserAgent(){
		return defaultUserAgent;
	}
	
	public String getSpecifiedUserAgent(){
		return specifiedUserAgent;
	}
	
	public Boolean useDefaultUserAgent(){
		return useDefaultUserAgent;
	}

	/**
	 * Returns only the stored value: defaultUserAgent changes only through its setter, never by
	 * querying a WebView here.
	 */
	public String get(){
		String userAgent;
		if(useDefaultUserAgent){
			userAgent = defaultUserAgent;
		} else {
			userAgent = specifiedUserAgent;
		}
		return userAgent;
	}
	
	/**
	 * Reads the user agent of a newly created WebView without storing it; any exception yields an
	 * empty string.
	 */
	public String getUserAgentFromWebView(){
		String ua = "";
		try{
			WebView wv = new WebView(context);
			WebSettings settings = wv.getSettings();
			ua = settings.getUserAgentString(); 
		} catch (Exception e){
		}

		return ua;
	}
}
