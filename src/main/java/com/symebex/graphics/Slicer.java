/*
 * Cuts a private copy of a Grafico into windows of blocklen points that advance by shift;
 * nextSlice returns null once a full window no longer fits.
 */
package com.symebex.graphics;

public class Slicer {

	private int blocklen;
	private Grafico graph;
	private int shift;
	private int start, end;

	public Slicer(Grafico graph, int blocklen, int shift) {
		this.blocklen = blocklen;
		this.graph = graph.copy();
		this.shift = shift;
		start = 0;
		end = 0;
	}

	public Grafico nextSlice() {
		// With blocklen 4, shift 2 and size 10, the cuts are (0,4), (2,6), (4,8) and (6,10), then
		// null.
		int new_b = end+blocklen;
		Grafico s;
		if (graph.size() >= new_b) {
			s = graph.cut(start,new_b);
			start += shift;
			end += shift;
		}
		else { 
			s = null;
		}
		return s;
	}

	public Grafico lastSlice() {
		int new_b = end+blocklen;
		Grafico s;
		if (graph.size() <= new_b) {
			s = graph.cut(start,end=graph.size());
		}
		else { 
			s = null;
		}
		return s;
	}
}
