/*
 * Counts beats per bar: 6/8 gives 2, 9/8 3, 3/4 3.
 */
package com.symebex.music;

public class MusicFuncs {


	public static int calcBeatsPerBar(int timeNum, int timeDen) {
		return (timeNum%3==0&&timeDen==8)? (timeNum/3) : timeNum;
	}
	
	
	
}
