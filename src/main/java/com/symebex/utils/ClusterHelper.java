package com.symebex.utils;

public class ClusterHelper { // silly function to find centers in non-uniform distributions
	/**
	 * Counts neighbours within radiusPc times each point's own value; returns the point with the
	 * most, or 0 when that count is below minCrowd.
	 */
	public float centerOfMostCrowdedCircle(float[] dataIn, float radiusPc, int minCrowd) {
		// returns the center of the circle with the most number of points within, 
		// SUPPOSING they're spread non-uniformely
		// divides data up in groups of similar values
		
		int N = dataIn.length;
		int[] reps = new int[N];
		
		float repCenter = 0.0f;
		
		for(int nn = 0; nn < N; nn++) {
			float radius = dataIn[nn] * radiusPc;
			for (int jj = 0; jj < N; jj++) {
				if (Math.abs(dataIn[nn] - dataIn[jj]) < radius) { reps[nn]++; }
			}
		}
		
		int maxCrowd = Numpi.max(reps);
		
		if(maxCrowd >= minCrowd) { // avoid cases in which points are random
			int bestCenterIx = Numpi.posmax(reps);
			repCenter = dataIn[bestCenterIx];
		} 
		
		return repCenter;
	}
}
