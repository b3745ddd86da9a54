/*
 * Writes text lines into two parallel files, an "org" and a "cmp" copy, which the constructor
 * opens together in one folder under external storage named after the app package. Each write
 * appends the line plus a line separator to that file's buffer, and close must run afterwards so
 * the buffered lines reach the files.
 */
package net.braronix.SiteWatcher;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class SourceWriter {

	private BufferedWriter bwOrg;
	private BufferedWriter bwCmp;
	
	public SourceWriter(Context context, int number){
		String path = getPath(context);
		String fileName = SiteWatcherUtils.getFileName(null);
		bwOrg = openFile(path, number, fileName, "org");
		bwCmp = openFile(path, number, fileName, "cmp");
	}

	public static String getPath(Context context) {
		return Environment.getExternalStorageDirectory().getPath() + "/data/"
				+ context.getPackageName();
	}
	
	public void writeOrg(String line){
		try {
			bwOrg.write(line); 
			bwOrg.newLine();
		} catch (Exception e) {
		}
	}

	public void writeCmp(String line){
		try {
			bwCmp.write(line); 
			bwCmp.newLine();
		} catch (Exception e) {
		}
	}
	
	public void close(){
		try {
			bwOrg.close(); 
			bwCmp.close(); 
		} catch (Exception e) {
		}
	}
	
	/**
	 * Creates the folder if it is absent, then opens <number>_<fileName>_<suffix>.txt, replacing
	 * any earlier content; any exception leaves null to be returned.
	 */
	private BufferedWriter openFile(String path, int number, String fileName, String suffix){
		BufferedWriter bw = null;

		try{
			File hDirectory = new File(path);
			if (!hDirectory.exists()) {
				hDirectory.mkdirs();
			}
			File htmlFile = new File(path, "" + number + "_" + fileName + "_"
					+ suffix + ".txt");
			bw = new BufferedWriter(new FileWriter(htmlFile));
		} catch (Exception e) {
		}
		return bw;
	}
}
