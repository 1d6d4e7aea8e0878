package com.symebex.audio;

/**
 * GRACE is neither final nor private, so any class in the package can change it.
 */
public class Globals {
	
	/* 
	 *  -----------------------
	 *  Sound Analysis Defaults
	 *  ------------------------
	 */
	
	static float GRACE = 0.1f;

}//public class Globals {
