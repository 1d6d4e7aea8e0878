/*
 * Runs one drag at a time for a TouchPadClient, using the touch events that reach the layout it
 * listens to. A client view calls actionDown at touch-down, which picks the axis, records the
 * client and turns off scrolling of the MyScrollView. Later events on the layout go to
 * dragDetection, which tracks one active pointer and turns its travel from the start point into a
 * pixel offset for onFingerMove. On release it calls onFingerUp and turns scrolling back on. All
 * state is static, so every TouchPad instance shares the same drag and the last MyScrollView
 * passed in.
 */
package com.symebex.gesture;

import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class TouchPad {

	protected static MyScrollView scroll;

	protected static boolean dragEnable;
	protected static boolean scrollEnable;
	
	protected static boolean movingHorizontally;
	
	protected static float dragStartY;
	protected static float dragStartX;

	protected static float mLastTouchX;
	protected static float mLastTouchY;
	protected static float mPosX;
	protected static float mPosY;
	/**
	 * -1 means no pointer is being tracked.
	 */
	protected static int mActivePointerId = -1;
	
	protected static TouchPadClient touchPadClient;

	// ////////////////////////////////////////////////////////////////////////////////////////////
	
	public TouchPad(RelativeLayout rl, MyScrollView scroll_) {

		scroll = scroll_;

		init();
		
		rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("touch", "TouchPad.onTouch()");
				// Runs only while a client has started a drag and scrolling is off; otherwise the
				// event is consumed but ignored.
				if (dragEnable && !scrollEnable){
					dragDetection(event);
				}
				// Returning true keeps the layout as the receiver of the rest of the gesture's
				// events.
				return true;
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	
	private static void init(){
		// Called from the constructor, so creating a TouchPad clears any drag in progress and,
		// when a scroll view is given, turns scrolling on.
		mActivePointerId = -1;
		dragEnable = false;
		enableScrolling(true);
	}
	
    private boolean dragDetection(MotionEvent ev){

    	Log.d("touch", "TouchPad.dragDetection()");
    	
        boolean out = true;
        
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: { 
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final float x = MotionEventCompat.getX(ev, pointerIndex);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                
                // Remember where we started (for dragging)
                mLastTouchX = x;
                mLastTouchY = y;
                // mPos starts at the touch point and dragStart stays there, so onMove's offset is
                // the finger's total travel since touch-down.
                mPosX = x;
                mPosY = y;

                dragStartX = x;
                dragStartY = y;
                
                // Save the ID of this pointer (for dragging)
                mActivePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                break;
            }
                
            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);

                Log.d("touch", "pointerIndex = "+pointerIndex);
                
                final float x = MotionEventCompat.getX(ev, pointerIndex);
                final float y = MotionEventCompat.getY(ev, pointerIndex);

                // Calculate the distance moved
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                // Steps since the last event are added to mPos rather than using x directly. After
                // the active pointer changes in ACTION_POINTER_UP, the position carries on from
                // where it was instead of jumping.
                mPosX += dx;
                mPosY += dy;

                // onMove reads only mPos, which has already been advanced, so it can run before
                // mLast is updated.
                onMove();

                // Remember this touch position for the next move event
                mLastTouchX = x;
                mLastTouchY = y;

                break;
            }
                
            // UP commits through onFingerUp and re-enables scrolling. CANCEL clears drag state
            // and gives scrolling back through onDragCancel, but does not call onFingerUp.
            case MotionEvent.ACTION_UP: {
                mActivePointerId = -1;
                dragEnable = false;
                
                onFingerUp();
                
                out = false;

                break;
            }
                
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = -1;
                dragEnable = false;
                onDragCancel();
                break;
            }
                
            case MotionEvent.ACTION_POINTER_UP: {

            	final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // The new pointer is index 1 if the lifted one was index 0, and index 0
                    // otherwise. Its position becomes mLast, so the next move measures from there.
                    mLastTouchX = MotionEventCompat.getX(ev, newPointerIndex);
                    mLastTouchY = MotionEventCompat.getY(ev, newPointerIndex);
                    mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                break;
            }
        }       

        return out;
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////
    
    private static void onMove(){
    	int nPixels;
    	if(movingHorizontally){
    		// Example: a drag that started at y 300 and is now at y 260 gives -40 on the vertical
    		// axis; the int cast cuts off any fraction.
    		nPixels = (int) (mPosX - dragStartX);
    	}
    	else {
    		nPixels = (int) (mPosY - dragStartY);
    	}
    	// touchPadClient is set by actionDown, which must have run before any move reaches here.
    	touchPadClient.onFingerMove(nPixels);
    }

    protected void onFingerUp() {
		// The client commits first, then scrolling is turned back on.
		touchPadClient.onFingerUp();
    	enableScrolling(true);
	}

    protected void onDragCancel() {
    	enableScrolling(true);
	}

    // ////////////////////////////////////////////////////////////////////////////////////////////

    protected static void enableScrolling(boolean enable){
		// Without a MyScrollView, scrollEnable is not touched either and keeps its previous value.
		if (scroll != null) {
    		scrollEnable = enable;
    		scroll.setEnableScrolling(scrollEnable);
		}
    }
    
	/**
	 * horizontally selects whether onMove reports X or Y travel. Turning scrolling off here is
	 * what lets the layout listener pass events to dragDetection.
	 */
	public void actionDown(TouchPadClient client, boolean horizontally) {

        touchPadClient = client;
		
		dragEnable = true;
		movingHorizontally = horizontally;
		
		enableScrolling(false);
	}

}
