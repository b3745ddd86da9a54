/*
 * Keeps a single file in the app's cache directory. create copies an input stream into it, delete
 * removes it, and the two open methods return a reader over it. Failures are swallowed rather than
 * thrown, so callers see them only as a null reader or a missing file.
 */
package net.braronix.SiteWatcher;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class CacheManager {
	private static final String FILE_NAME = "cache.dat";
	private static final int BUF_SIZE = 1024;

	private Context context;

	CacheManager(Context context) {
		this.context = context;
	}

	public String getPathName() {
		return context.getCacheDir().getPath() + "/" + FILE_NAME;
	}

	/**
	 * Copies the stream in chunks of up to BUF_SIZE bytes until read returns -1. On any exception
	 * the output is closed and the partial file is deleted.
	 */
	public void create(InputStream is) {
		FileOutputStream os = null;
		try {
			byte[] buffer = new byte[BUF_SIZE];
			os = new FileOutputStream(this.getPathName());
			while (true) {
				int n = is.read(buffer);
				if (n < 0) {
					break;
				}
				os.write(buffer, 0, n);
			}
			os.close();
		}
		catch (Exception e) {
			try {
				if (os != null) {
					os.close();
				}
			}
			catch (Exception muteException) {
			}
			this.delete();
		}
	}

	public void delete() {
		File file = new File(this.getPathName());
		file.delete();
	}

	/**
	 * Returns null when the file cannot be opened, and reads with the platform default charset.
	 */
	public BufferedReader open() {
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader(this.getPathName());
			br = new BufferedReader(fr);
		}
		catch (Exception e) {
		}
		return br;
	}

	public BufferedReader open(String charset) {
		BufferedReader br = null;
		try {
			Charset cs = Charset.forName(charset);
			FileInputStream is = new FileInputStream(this.getPathName());
			br = new BufferedReader(new InputStreamReader(is, cs));
		}
		catch (Exception e) {
		}
		return br;
	}
}
