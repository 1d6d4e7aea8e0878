package com.symebex.utils;

import android.os.Handler;
import android.os.SystemClock;

import com.symebex.interfaces.Awakable;

public class WakeupCaller {
	private Handler handler;
	private Awakable awakable;
	private int alarmIx;
	private long clockAtReset;
	private long[] wakeupTimes;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reposts itself at the next absolute uptime until the last index. The
			// index advances first, so wakeup receives the index that just fired.
			if (alarmIx>=wakeupTimes.length-1)
				handler.removeCallbacks(this);
			else
				handler.postAtTime(this, wakeupTimes[alarmIx+1]);
			alarmIx++;
			awakable.wakeup(alarmIx-1);
		}
	};
	
	/**
	 * Constructs a WakeupCaller ready to
	 * execute a series of delayed actions.
	 * Wait for <code>set()</code> to start.
	 * @param who desired class requesting the delayed action. 
	 */
	public WakeupCaller(Awakable who) {
		// The Handler binds to the constructing thread's Looper, so posted wake-ups run there.
		handler = new Handler();
		awakable = who;
	}
	/**
	 * Sets a sequence of delayed executions.
	 * Resets the alarm index to zero.
	 * @param times array of times (ms) relative to current time.
	 */
	public void set(long[] times) {
		handler.removeCallbacks(runnable);
		wakeupTimes = times.clone();
		clockAtReset = SystemClock.uptimeMillis();
		for (int nn=0;nn<times.length;nn++)
			wakeupTimes[nn] += clockAtReset;
		alarmIx = 0;
		// The runnable is posted to the handler's Looper thread, and index 0 fires immediately.
		handler.post(runnable);
	}
}
