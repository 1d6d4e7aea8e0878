/*
 * Logs wall-clock milliseconds between a tic and a later toc with the same id; the two static
 * lists keep each id and its start time at matching indexes, and toc removes both.
 */
package com.symebex.utils;

import android.util.Log;

import java.util.ArrayList;

public class Crono {
	
	private static ArrayList<String> ids = new ArrayList<String>();
	private static ArrayList<Long> clocks = new ArrayList<Long>();
			
	public static void tic(String id) {
		ids.add(id);
		clocks.add(System.currentTimeMillis());
	}
	
	public static void toc(String id) {
		long now = System.currentTimeMillis();
		int f = NumpiL.findFirstEqualTo(ids, id);
		long elapsed = now - clocks.get(f);
		ids.remove(f);
		clocks.remove(f);
		
		Log.d("crono: ", id + ": " + Long.toString(elapsed) + " ms");
	}
}
