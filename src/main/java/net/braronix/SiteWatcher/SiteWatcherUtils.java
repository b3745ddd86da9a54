/*
 * Static helpers shared across the app. They cover an OK-only message dialog, URL checks and
 * launching the browser, timestamp file names, downloading a site's favicon over HTTP, and reading
 * a page's charset from its meta tag. Failures are mostly turned into null, a default value or a
 * dialog rather than an exception.
 */
package net.braronix.SiteWatcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SiteWatcherUtils {
	
	/**
	 * The OK button has a null listener, so pressing it just dismisses the dialog.
	 */
	public static void showDialog(Context context, String message){
		new AlertDialog.Builder(context)
			.setMessage(message)
			.setPositiveButton(context.getString(R.string.title_button_ok), null )
			.show();
	}
	
	public static void showDialog(Context context, int id){
		new AlertDialog.Builder(context)
			.setMessage(id)
			.setPositiveButton(context.getString(R.string.title_button_ok), null )
			.show();
	}

	/**
	 * Returns null for an acceptable URL, otherwise an error message. The prefix check is
	 * case-sensitive, so an upper-case scheme is rejected.
	 */
	public static String checkUrl(Context context, String url){
		String err = null;
		
		if( url.length() == 0 ){
			err = context.getString(R.string.message_no_url);
		}else if( !url.startsWith("http://") && !url.startsWith("https://") ){
			err = context.getString(R.string.message_invalid_url);
		}
		return err;
	}
	
	public static void startBrowser(Context context, String url){
		String err = checkUrl(context, url);
		if( err != null ){
			showDialog(context, err);
		}else{
			try{
				Intent intent = makeIntentToStartBrowser(url);
				context.startActivity(intent);
			}catch(Exception e){
				// Launch failures, such as no activity to handle the intent, are shown as a dialog
				// with the exception message.
				showDialog(context, e.getMessage());
			}
		}
	}

	public static Intent makeIntentToStartBrowser(String strUri){
		Uri uri = Uri.parse(strUri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_TASK lets this intent be started from a Context that is not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;		
	}

	
	// 現在時刻に対してファイル名を生成します。
	public static String getFileName(String ext){
		// Two-digit year through milliseconds gives a 15-character name. A dot is inserted before
		// ext, and a null ext gives no extension.
		SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US);
		String name = fmt.format(new Date());
		if( ext != null ){
			name = name + "." + ext;
		}
		return name;
	}


	public static Bitmap getFavicon(String url, String path) {
		Bitmap bmp = null;
		
		try{
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			String host = uri.getAuthority();
			String faviconUrl = null;
			// With no path, the favicon is taken from the root of the page's host. A path starting
			// with "http" is used as it is. Any other path is resolved against the page URL with
			// java.net.URL rules.
			if( path == null ){
				faviconUrl = scheme + "://" + host + "/favicon.ico";
			}else if( path.startsWith("http") ){
				faviconUrl = path;
			}else{
				faviconUrl = new URL(uri.toURL(), path).toString();
			}
			// This does blocking network I/O on the calling thread. Any failure, or a status other
			// than 200, leaves bmp null.
			HttpResponse response = getResponse(faviconUrl);
			if(response !=  null){
				InputStream is = response.getEntity().getContent();
				bmp = BitmapFactory.decodeStream(is);
			}
		}catch(Exception e){
		}	        
		return bmp;
	}

	private static HttpResponse getResponse(String url){
		HttpResponse response = null;
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			response = client.execute(get);
			StatusLine statusLine = response.getStatusLine();
			// Only HTTP 200 counts. Other statuses, and any exception, give null.
			if(statusLine.getStatusCode() != HttpStatus.SC_OK) {
				response = null;
			}
		}catch (Exception e){
		}
		return response;
	}

	public static String getCharset(BufferedReader br){
		String charset = null;
		try{
			String str = null;
			while( (str = br.readLine()) != null ){
				str = str.toUpperCase(Locale.US);
				// Only the first line with both META and CONTENT-TYPE is examined. If none of the
				// listed charsets is on it, the loop still stops and UTF-8 is used. For example, a
				// meta line naming Shift_JIS upper-cases to SHIFT_JIS and gives "SJIS".
				if( str.contains("META") && str.contains("CONTENT-TYPE") ) {
					if(str.contains("EUC-JP") || str.contains("EUC_JP")) {
						charset = "EUC-JP";
					}else if(str.contains("SHIFT-JIS") || str.contains("SHIFT_JIS")) {
						charset = "SJIS";
					}else if(str.contains("ISO-2022-JP")) {
						charset = "ISO2022JP";
					}
					break;
				}
			}
		}catch(Exception e){
		}finally{
			// The reader is always closed here, so the caller cannot read from it afterwards.
			try{ br.close(); }catch(Exception e){}
		}
		if( charset == null ){
			charset = "UTF-8";
		}
		return charset;
	}
}
