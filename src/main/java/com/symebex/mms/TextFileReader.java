/*
 * Reads the bundled instrument, bar and chord text resources and manages song files stored as
 * "<title>.txt" in the internal "songs" directory, all through FileGateway helpers. Callers pass
 * bare titles and the extension is appended here. Two helpers locate files in the app's data
 * directory, and one writes text through Context.openFileOutput.
 */
package com.symebex.mms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.symebex.utils.FileGateway;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TextFileReader extends FileGateway
{
	private static final int res_instruments = R.raw.instruments;
	private static final int res_saved_bars = R.raw.saved_bars;
	private static final int res_saved_chords = R.raw.saved_chords;
	
	public static String readInstruments(Context ctx)
	{
		return readRawTextFile(ctx, res_instruments);
	}
	
	public static String readSavedBars(Context ctx)
	{
		return readRawTextFile(ctx, res_saved_bars);
	}
	
	public static String readSavedChords(Context ctx)
	{
		return readRawTextFile(ctx, res_saved_chords);
	}
	
	
	public static String readSong(Context ctx, String songTitle)
	{
		String name = songTitle + ".txt";
		return readInternalTextFile(ctx, "songs", name);
	}
	
	public static String[] listAllSongs(Context ctx)
	{
		return listInternalFiles(ctx, "songs");
	}
	
	/**
	 * Returns true once the write returns; a failure surfaces as the thrown exception instead.
	 */
	public static boolean writeSong(Context ctx, String title, String data) 
		throws FileNotFoundException
	{
		String name = title + ".txt";
		writeInternalTextFile(ctx, "songs", name, data);
		return true;
	}
	
	/**
	 * mss is a bare title, and ".txt" is added before the check.
	 */
	public static boolean songExists(Context ctx, String mss)
	{
		return internalFileExists(ctx, "songs", mss + ".txt");
	}
	
	public static void deleteSong(Context ctx, String songTitle)
	{
		deleteInternalFile(ctx, "songs", songTitle + ".txt");
	}
	
	/**
	 * Both arguments are bare titles, and each gets ".txt" appended.
	 */
	public static void renameSong(Context ctx, String oldName, String newName)
	{
		renameInternalFile(ctx, "songs", oldName + ".txt", newName + ".txt");
	}
	
	
	/**
	 * Looks up the app's own PackageInfo to find its data directory, then returns a File for
	 * filename inside it.
	 */
	private static File makePackagePrivateFile(Context ctx, String filename)
	{
		PackageManager pMgr = ctx.getPackageManager();
		String pkgName = ctx.getPackageName();
		
		PackageInfo pInfo = null;
		try {
			pInfo = pMgr.getPackageInfo(pkgName, 0);
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String dataPath = pInfo.applicationInfo.dataDir;
		return new File(dataPath, filename);
	}
	
	
	private static String makePackagePrivateFullpath(Context ctx, String filename)
	{
		PackageManager pMgr = ctx.getPackageManager();
		String pkgName = ctx.getPackageName();
		
		PackageInfo pInfo = null;
		try {
			pInfo = pMgr.getPackageInfo(pkgName, 0);
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String dataPath = pInfo.applicationInfo.dataDir;
		// The two parts are joined by plain concatenation, so filename needs a leading separator,
		// such as "/x.txt", to land inside dataPath.
		return dataPath + filename;
	}
	
	
	/**
	 * accessmode goes straight to openFileOutput as one of the Context MODE_ values; content is
	 * written with the platform default charset before the stream is closed.
	 */
	static public void writeToPrivateTextFile(Context ctx, String content, String filename, int accessmode) 
		throws IOException
	{
		OutputStreamWriter osw = new OutputStreamWriter(ctx.openFileOutput(filename, accessmode));
		osw.write(content);
		osw.close();
	}
	
}
