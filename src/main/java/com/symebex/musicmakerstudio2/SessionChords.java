/*
 * Holds a single static boolean, shared process-wide, that starts false.
 */
package com.symebex.musicmakerstudio2;

public class SessionChords {
	static boolean cbOnlyChords;
}
