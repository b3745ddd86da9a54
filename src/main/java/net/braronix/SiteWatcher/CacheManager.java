package net.braronix.SiteWatcher;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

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

	public void create(InputStream is) {
		try {
			byte[] buffer = new byte[BUF_SIZE];
			FileOutputStream os = new FileOutputStream(this.getPathName());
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
			this.delete();
		}
	}

	public void delete() {
		File file = new File(this.getPathName());
		file.delete();
	}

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
			FileInputStream is = new FileInputStream(this.getPathName());
			br = new BufferedReader(new InputStreamReader(is, charset));
		}
		catch (Exception e) {
		}
		return br;
	}
}
