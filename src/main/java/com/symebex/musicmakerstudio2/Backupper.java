package com.symebex.musicmakerstudio2;

import android.content.Context;

import com.symebex.mms.JSONGateway;
import com.symebex.utils.FileGateway;
import com.symebex.utils.Scrambler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes songs and the bar and chord presets to one external backup file, and merges them back on
 * import.
 */
public class Backupper {
	
	// chooce whether or not to use the scrambler to put the data in an ugly format
	// When it's not scrambled, the data is written in JSON and is human readable
	private static final boolean USE_SCRAMBLER = true;
	
	// the folder where the songs were saved
	private static final String SRC_FOLDER = "songs";
	
	// folder and name of the exported backup file
	static final String BU_DIRECTORY = Globals.BU_DIRECTORY, BU_FOLDER = "Music Maker Studio", BU_FILE = "backup";

	//  names of entries in JSON file
	private static final String JS_SONGS = "songs", JS_BARS = "bars", JS_CHORDS = "chords";
	
	// exports songs, saved bars patterns, and saved chords into a single JSON file
	// returns an array where:
	// 		[0] (int): number of songs in appintstorage
	// 		[1] (int): number of songs that were written
	//		[2] (boolean): 	0 = could not write bars
	//						1 = did write bars
	//		[3] (boolean): 	0 = could not write chords
	//						1 = did write chords
	static int[] backupAllJson(Context ctx){
		
		// the big json file that everything goes in
		JSONObject top = new JSONObject();
		
		// results
		int[] out = new int[4];
		
		// music
		JSONArray songs = new JSONArray();
		
		// the stored songs as an array of strings
		String[] list = FileGateway.listInternalFiles(ctx, SRC_FOLDER);
		
		// number of elements
		if(list != null){
			// out[0] counts the listed files and out[1] the ones that parse. For example, 5 files
			// with one invalid JSON gives [5, 4, ...]. If the list is null, nothing is written and
			// all four results stay 0.
			out[0] = list.length;
			
			// the backup of the music
			for(String filename : list){
				// the file
				String txt = FileGateway.readInternalTextFile(ctx, SRC_FOLDER, filename);
				// the json
				try {
					JSONObject song = new JSONObject(txt);
					songs.put(song);
					// count the ones that were successfully passed
					out[1]++;
				} catch (JSONException e){
					// do not write the ones that are invalid
					e.printStackTrace();
				}
			}
			
			// insert music into total
			try {
				top.put(JS_SONGS, songs);
			} catch (JSONException e) {
				e.printStackTrace();
				out[1] = 0;
			}
			
			// the backup of the saved patterns presets
			String txt = null;
			try {
				txt = FileGateway.readInternalTextFile(ctx, "saved_bars.txt");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// A missing or unreadable presets file leaves the key out of the backup and out[2] at
			// 0.
			if(txt != null){ // if it didn't fail in reading
				try {
					JSONObject savedBars = new JSONObject(txt);
					top.put(JS_BARS, savedBars);
					out[2] = 1;
				} catch (JSONException e){
					e.printStackTrace();
					out[2] = 0;
				}
			}
			
			// the backup of the saved chords presets
			txt = null;
			try {
				txt = FileGateway.readInternalTextFile(ctx, "saved_chords.txt");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(txt != null){ // if it didn't fail in reading
				try {
					JSONObject savedChords = new JSONObject(txt);
					top.put(JS_CHORDS, savedChords);
					out[3] = 1;
				} catch (JSONException e){
					e.printStackTrace();
					out[3] = 0;
				}
			}
			
			// write file
			try {
				// importBackup reads this file with the same USE_SCRAMBLER flag and decodes it as
				// UTF-8, Android's default charset for getBytes(). Both sides have to agree.
				FileGateway.writeExternalByteFile(BU_DIRECTORY, BU_FOLDER, BU_FILE, 
					USE_SCRAMBLER ? Scrambler.scramble(top.toString().getBytes()) : top.toString().getBytes());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A failed write zeroes the written counts and flags but keeps out[0], the number
				// of songs found.
				out[1] = 0;
				out[2] = 0;
				out[3] = 0;
			} catch (IOException e) {
				e.printStackTrace();
				out[1] = 0;
				out[2] = 0;
				out[3] = 0;
			}
		}
		
		return out;
	}
	
	// imports the backup file from the standard folder
	// returns an array where:
	// 		[0] (int): number of songs in backup file
	// 		[1] (int): number of songs that were written
	//		[2] (boolean): 	0 = bars could not be imported
	//						1 = bars were imported
	//		[3] (boolean): 	0 = chords could not be imported
	//						1 = chords were imported
	public static int[] importBackup(Context ctx){
		
		int[] out = new int[4];
		
		try{
			// read file
			// the scrambled data
			byte[] b = FileGateway.readExternalByteFile(BU_DIRECTORY, BU_FOLDER, BU_FILE);
			// the unscrambled data
			if(USE_SCRAMBLER){
				b = Scrambler.descramble(b);
			}
			// build the big json
			String txt = new String(b, "UTF-8");
			// Any JSONException, including a missing "songs" or "chords" key, skips all remaining
			// steps; a missing "bars" key skips only the bar presets. Results already set are kept,
			// so songs can be counted as written while out[2] and out[3] stay 0.
			JSONObject top = new JSONObject(txt);
			// MUSIC
			// build the music array
			JSONArray songs = top.getJSONArray(JS_SONGS);
			
			// length
			out[0] = songs.length();
			
			// iterate thru backup
			for(int nn = 0; nn < out[0]; nn++){
				// The song file name is its title plus ".txt", so a backup song replaces an
				// existing song with the same title.
				JSONObject song = songs.getJSONObject(nn);
				// overwrite the files
				String filename = song.getString("title") + ".txt";
				// only names of files directly inside the songs folder
				if(!isPlainFileName(filename)){
					continue;
				}
				try {
					FileGateway.writeInternalTextFile(ctx, SRC_FOLDER, filename, song.toString());
					// count the written files
					out[1]++;
				} catch (FileNotFoundException e){
					e.printStackTrace();
				}
			}
			
			// SAVED BARS PRESETS
			
			if(top.has(JS_BARS)){
			// the backup
			JSONObject savedBars = top.getJSONObject(JS_BARS);
			// the current json file of savedBars
			JSONArray jarray = JSONGateway.get_patterns_presets();
			// include backup into aarray, but only unique data
			mergeAllSavedBarsUniquely(jarray, savedBars.getJSONArray("pres"));
			// write json file
			try {
				FileGateway.writeInternalTextFile(ctx, "saved_bars.txt", JSONGateway.saved_bars.toString());
				out[2] = 1; // the bar presets are imported
			} catch (FileNotFoundException e){
				e.printStackTrace();
				out[2] = 0;
			}
			}
			
			// SAVED CHORDS PRESETS
			
			// the backup
			JSONObject savedChords = top.getJSONObject(JS_CHORDS);
			// the current json file of saved chords
			JSONArray jarray = JSONGateway.get_chords_presets();
			// include backup into aarray, but only unique data
			Globals.mergePresetsUniquely(jarray, savedChords.getJSONArray("pres"));
			// write json file
			try {
				FileGateway.writeInternalTextFile(ctx, "saved_chords.txt", JSONGateway.saved_chords.toString());
				out[3] = 1; // the chords presets are imported
			} catch (FileNotFoundException e){
				e.printStackTrace();
				out[3] = 0;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return out;
	}
	
	// true if the name denotes a file directly inside its folder
	private static boolean isPlainFileName(String name){
		// Rejects separators, NUL, "." and "..", so a title from the backup file cannot name a
		// path outside the songs folder.
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
				&& !name.equals(".") && !name.equals("..");
	}
	
	// takes content from backup and puts it in the given array only if there is no object with the
	// same key inside the array
	private static void mergeAllSavedBarsUniquely(JSONArray target, JSONArray source){
		for(int nn = 0; nn < source.length(); nn++){
			try {
				JSONObject preset = source.getJSONObject(nn);
				// Duplicates are matched by preset name, and the existing preset wins. A malformed
				// entry is skipped and the loop goes on with the next one.
				if(!JSONGateway.savedbars_exists(JSONGateway.get_preset_name(preset))){
					target.put(preset);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
