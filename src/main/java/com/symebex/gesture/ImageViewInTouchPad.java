/*
 * Image view that adds itself to the given RelativeLayout at construction, with its size and
 * margins held in params, and forwards each touch down to the shared TouchPad as its client. The
 * move and up callbacks do nothing here. The subclasses shown change params in onFingerMove and
 * copy them back to the saved fields in onFingerUp. detectDoubleTap is a helper that subclasses
 * call from their own touch listeners.
 */
package com.symebex.gesture;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * ImageView placed in a RelativeLayout that reports its touch downs to a TouchPad.
 * Subclasses react to the finger movement through the TouchPadClient callbacks.
 */

public class ImageViewInTouchPad extends ImageView  implements TouchPadClient{

	protected Context ctx;
	protected TouchPad touchPad;
	protected State state;
	protected long time;
	protected RelativeLayout container;
	protected int leftMargin, topMargin, width, height;
	protected ImageView thisView;
	protected static final int INTER_TAP_TIME = 400;
	protected RelativeLayout.LayoutParams params;

	protected enum State {
		WAITING_FIRST_DOWN, WAITING_SECOND_DOWN
	}

	public ImageViewInTouchPad(TouchPad touchPad,
			RelativeLayout container, int width, int height, int left,
			int top, int res) {
		super(container.getContext());

		this.touchPad = touchPad;
		this.height =height;
		this.width = width;
		this.leftMargin=left;
		this.topMargin=top;
		this.container=container;
		thisView = this;
		ctx = container.getContext();
		state = State.WAITING_FIRST_DOWN;
		
		params =
				new RelativeLayout.LayoutParams(width,
						height);
		params.leftMargin = left;
		params.topMargin = top;
		setBackgroundResource(res);
							
			container.addView(this,params);
			setTouchBehavior(this);
				
		}
	

	protected void setTouchBehavior(ImageView btn){
		class SmartListener implements OnTouchListener {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = MotionEventCompat.getActionMasked(event);

				if (action == MotionEvent.ACTION_DOWN) {
					touchPad.actionDown((TouchPadClient) v, false);

				}

				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}

		}

		btn.setOnTouchListener(new SmartListener());
	}
	

	// a second down within INTER_TAP_TIME removes this view from its container
	protected void detectDoubleTap(MotionEvent event) {
		
		if (state == State.WAITING_FIRST_DOWN) {
			time = event.getEventTime();
			state = State.WAITING_SECOND_DOWN;
		} else {
			if (state == State.WAITING_SECOND_DOWN) {
				long milli = event.getEventTime();
				// For example, downs at 1000 and 1300 ms are 300 apart, under 400, so the view is
				// removed. Downs at 1000 and 1500 only move time to 1500 and keep waiting for a
				// second down.
				if (milli - time < INTER_TAP_TIME) {
					container.removeView(thisView);

				} else
					time = milli;
			}
		}
	}

	// meant to be overridden

	@Override
	public void onFingerMove(int nPixels) {
	}

	@Override
	public void onFingerUp() {
	}

}
