package com.symebex.gesture;

import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Detects a double tap with a four-state machine:
 * down, up, down, up, each step within 500 ms of the previous one.
 * On success the client's onDoubleTap() is called.
 */

public class DoubleTapDetector {
	private State state;
	private ClientOfDoubleTap client;
	private long time;
	public interface ClientOfDoubleTap {
		void onDoubleTap();
	}

	private enum State {
		WAITING_FIRST_DW, WAITING_FIRST_UP, WAITING_SECOND_DW, WAITING_SECOND_UP
	}
	private static final long DW_2_UP_TIME = 500;
	private static final long UP_2_DW_TIME = 500;
	public DoubleTapDetector(ClientOfDoubleTap client) {
		this.client=client; 	
		state = State.WAITING_FIRST_DW;
	}

	public void onTouch(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);

		if (action == MotionEvent.ACTION_DOWN) {
			if (state == State.WAITING_FIRST_DW) {
				time = event.getEventTime();
				state = State.WAITING_FIRST_UP;
			} else {
				// Any down more than UP_2_DW_TIME after the last accepted event restarts the
				// sequence from this down, whatever the state.
				if (event.getEventTime() - time > UP_2_DW_TIME) {
					// too late: treat it as a new first down
					time = event.getEventTime();
					state = State.WAITING_FIRST_UP;
				} else {
		
				// Within the window, a down in any state other than WAITING_SECOND_DW changes
				// nothing.
				if (state == State.WAITING_SECOND_DW) {
					long milli = event.getEventTime();
					if (milli - time < UP_2_DW_TIME) {
						time = milli;
						state = State.WAITING_SECOND_UP;
					} else {
						// too long: this may be the first tap of a new sequence
						time = event.getEventTime();
						state = State.WAITING_FIRST_UP;
					}
				}
			}
		} 
		} else if (action == MotionEvent.ACTION_UP) {
			if (state == State.WAITING_FIRST_UP) {

				long milli = event.getEventTime();
				if (milli - time < DW_2_UP_TIME) {
					// time holds the last accepted event, so each 500 ms window runs from the
					// previous step, not from the first down.
					time = milli;
					state = State.WAITING_SECOND_DW;
				} else {
					// Return to default
					state = State.WAITING_FIRST_DW;
				}
			} else {
				if (state == State.WAITING_SECOND_UP) {
					long milli = event.getEventTime();
					Log.d("gesture", "milli - time = "
							+ Long.toString(milli - time));					
					if (milli - time < DW_2_UP_TIME) {
						// The state is reset before the callback, so a following tap starts a new
						// sequence.
						state = State.WAITING_FIRST_DW;
						client.onDoubleTap();
					}
				}
			}
		}
	}

};
