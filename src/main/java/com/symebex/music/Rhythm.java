/*
 * Records a rhythm as parallel lists of durations and note-or-rest types that stay the same length
 * because add appends to both; each position indexes both lists.
 */
package com.symebex.music;

import java.util.ArrayList;

public class Rhythm {
	
	private ArrayList<Integer> values = new ArrayList<Integer>();
	private ArrayList<Type> types = new ArrayList<Type>();
	
	public static enum Type {NOTE, REST};
	
	public void add(int value, Type type) {
		this.values.add(value);
		this.types.add(type);
	}
	
	public int valueOf(int pos) {
		return this.values.get(pos);
	}
	
	public Type typeOf(int pos) {
		return this.types.get(pos);
	}
	
	public int size() {
		return this.values.size();
	}
	
	public int[] allValues() {
		int N = this.values.size();
		int[] out = new int[N];
		for (int nn=0; nn<N; nn++) out[nn] = this.values.get(nn);
		
		return out;
	}
	
	/**
	 * Returns the enum constant names, "NOTE" or "REST", one per position.
	 */
	public String[] allTypes() {
		int N = this.values.size();
		String[] out = new String[N];
		for (int nn=0; nn<N; nn++) out[nn] = this.types.get(nn).toString();
		
		return out;
	}
	
	
}
