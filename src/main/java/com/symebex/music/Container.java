/*
 * Builds a tree in which each Container is a list of child Containers and also carries start,
 * absStart, value, ottava, timbro, style and name. The setters return this so calls can be
 * chained, and newCopy copies the tree recursively.
 */
package com.symebex.music;

import com.symebex.utils.Numpi;

import java.util.ArrayList;

public class Container extends ArrayList<Container>{


	public int start=-1, absStart=-1;
	public int value = -1;
	public int ottava=0;
	public int timbro;
	public String style;
	public String name="Untitled";
	
	
	
	public Container stylize (String parentStyle, String parentTimbro) {
		return this;
	}
	
	/**
	 * The result is the latest end among reals, each end being absStart plus note.ticks; notes at
	 * 0 with 10 ticks and at 4 with 8 ticks give max(10, 12) = 12.
	 */
	public float getAbsStop(ArrayList<RealNote> reals){
		int N = reals.size();
		float[] stops = new float[N];
		for(int nn=0;nn<N;++nn){
			int absStart = reals.get(nn).absStart;
			stops[nn] = reals.get(nn).note.ticks+absStart;
		 }
		return Numpi.max(stops);
	}

	public Container setStyle(String style){
		this.style=style;
		return this;
	}
	
	public Container setTimbro(int timbro){
		this.timbro=timbro;
		return this;
	}
	
	public Container setOttava(int ottava) {
		this.ottava = ottava;
		return this;
	}
	
	public Container setName(String name){
		this.name = name;
		return this; 
	}
	
	public Container addMany(Container... children) {
		for (Container child : children) {
			add(child);
		}
		return this;
	}
	
	/**
	 * Only start, style and timbro are copied, plus recursively copied children; name, value,
	 * absStart and ottava keep their defaults.
	 */
	public Container newCopy() {
		Container out = new Container();
		out.start = start;
		out.style = style;
		out.timbro = timbro;
		if (size() > 0) {
			for (Container child : this) {
				out.add(child.newCopy());
			}
		}
		return out;
	}
	
}
