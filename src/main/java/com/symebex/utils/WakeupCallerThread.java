package com.symebex.utils;

import com.symebex.interfaces.Awakable;

public class WakeupCallerThread extends Thread {
	private Awakable awakable;
	private int alarmIx;
	private long clockAtReset;
	private long[] wakeupTimes;
	boolean playing;
	
	/** Busy-waits and fires each wake-up once its time is reached. */
	@Override
	public void run() {
		// The loop spins without sleeping and ends after the last wake-up fires.
		while (playing) {
			if (alarmIx>=wakeupTimes.length) {	// exit loop
				playing = false;
			} else {
				if (System.nanoTime() >= wakeupTimes[alarmIx]) {
					awakable.wakeup(alarmIx);
					alarmIx++;
				}
			}
		}
	}
	public WakeupCallerThread(long[] times, Awakable who) {
		wakeupTimes = new long[times.length];
		int nn = 0;
		for (long e : times) {
			// This converts a copy of the caller's array from ms to absolute nanoTime.
			wakeupTimes[nn++] = 1000000L*e;
		}
		awakable = who;
		alarmIx = 0;
		int N = times.length;
		clockAtReset = System.nanoTime();
		for (nn=0;nn<N;nn++)
			wakeupTimes[nn] += clockAtReset;
		playing = true;
		start();
	}
}
