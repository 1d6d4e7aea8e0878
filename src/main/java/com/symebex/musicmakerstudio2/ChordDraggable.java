/*
 * A chord label the user can drag vertically between rows of the notes matrix. It is an arrowed
 * image view from the base class plus a transparent container with bold black text whose top
 * margin is kept equal to the image's. Neighbouring chords are linked through prev and next, and a
 * drag is accepted only if it stays clear of both neighbours' rows. On release the view snaps to a
 * row, and NotesMatrix is notified only when that row differs from the previous resting row.
 */
package com.symebex.musicmakerstudio2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symebex.gesture.ImageViewVDragArrow;
import com.symebex.gesture.TouchPad;
import com.symebex.gesture.TouchPadClient;
import com.symebex.utils.Align;
import com.symebex.utils.MyTextView3;

// DRAGGABILE TEXT VIEW + ARROWS

public class ChordDraggable extends ImageViewVDragArrow {

	private RelativeLayout tvContainer;
	private RelativeLayout.LayoutParams tvParams;

	/**
	 * Row where the chord currently rests after its last snap; neighbours read it to bound their
	 * own drags.
	 */
	private int stillRow;
	/**
	 * Row the chord was created for; the drag limit is measured from it, not from stillRow.
	 */
	private int oriRow;
	/**
	 * Null when there is no neighbour on that side; prev is fixed at construction, next is set
	 * later through setNext.
	 */
	private ChordDraggable prev;
	private ChordDraggable next;

	private boolean enableDrag;
	private boolean enabLongPress;

	private GestureDetectorCompat mDetector;
	private boolean showPreRowsIfLongPressed;

	public void setNext(ChordDraggable next) { this.next = next; }

	public ChordDraggable(
			TouchPad touchPad, // commander 
			RelativeLayout outerlay,
			int width, int height,
			int leftMargin,
			int row,
			int oriRow,
			int res,
			int resArrowUp, int resArrowDw,
			String txt, int tspx,
			ChordDraggable prev,
			boolean enabLongPress,
			boolean enableDrag,
			boolean showPreRowsIfLongPressed)
	{	
		// The base view starts at the top of oriRow, so a differing row is applied below.
		super(touchPad, outerlay, width, height,
				leftMargin, NotesMatrix.topOfRow(oriRow),
				res, resArrowUp, resArrowDw);

		this.stillRow = row;
		this.oriRow = oriRow;
		this.prev = prev;
		this.enabLongPress = enabLongPress;
		this.enableDrag = enableDrag;
		this.showPreRowsIfLongPressed = showPreRowsIfLongPressed;

		// Transparent container with text to follow the imageView
		tvContainer = new RelativeLayout(ctx);
		tvParams = new RelativeLayout.LayoutParams(width, height);
		tvParams.topMargin = topMargin;
		tvParams.leftMargin = leftMargin;
		outerlay.addView(tvContainer, tvParams);
		
 		MyTextView3 tv = new MyTextView3(txt, tvContainer,
				width, height, 
				0, 0,
				Align.CENTER_CENTER, 0.25f, 0.25f, 0.25f, 0.25f,
				new float[]{tspx});
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextColor(Color.BLACK);

		// For example, with row 5, oriRow 3 and height h, the view is shifted by 2h and then
		// snapped to topOfRow(5), which also stores that top margin.
		if(row != oriRow) {
			// This builds the image view already moved to the right position.
			onFingerMove((row - oriRow) * height);
			// This fixes the value of topMargin.
			updateOnFingerUp(row);
		}

		// The detector exists only when long press is enabled, and onTouchEvent uses it under the
		// same flag.
		if(enabLongPress) {
			mDetector = new GestureDetectorCompat(outerlay.getContext(), new MyGestureListener());
		}
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public void onLongPress(MotionEvent e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(enabLongPress) {
			mDetector.onTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void setTouchBehavior(ImageView btn) {

		class SmartListener implements View.OnTouchListener {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {

				final int action = MotionEventCompat.getActionMasked(ev);
				switch(action) {
				// Registers with the touch pad only when dragging is enabled both globally and for
				// this chord; returning false lets the event continue.
				case android.view.MotionEvent.ACTION_DOWN:
					// Comunica il pallino che sto strascicando
					if(ActivityNotes.chordsDragEnabled) {
						if(enableDrag) {
							touchPad.actionDown((TouchPadClient) v, false);
						}
					}
					break;
				}
				return false;
			}
		}

		btn.setOnTouchListener(new SmartListener());
	}

	private boolean moveAllowed(float y) {
		// Candidate top margin after moving by y.
		int ntm = (int) (topMargin + y);
		boolean o1, o2, o3;
		if(prev == null) {
			if(ntm < NotesMatrix.topOfRow(0)) return false;
			o1 = true;
		} else if(ntm >= NotesMatrix.bottomOfRow(prev.stillRow)) { 
			o1 = true;
		} else {
			o1 = false;
		}
		if(next == null) {
			o2 = true;
		} else if(ntm + height <= NotesMatrix.topOfRow(next.stillRow)) {
			o2 = true;
		} else {
			o2 = false;
		}
		if(ntm + height <= NotesMatrix.snappedTops[NotesMatrix.snappedTops.length-1]) {
			o3 = true;
		} else {
			o3 = false;
		}

		// With nRowsPerBeat 4 and oriRow 10, a drag to row 15 gives dy 5 and is rejected.
		int dy = NotesMatrix.rowOfTop(ntm) - oriRow;
		if(Math.abs(dy) <= NotesMatrix.nRowsPerBeat) {
			if(o1 && o2 && o3) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void moveView(float y) {
		if(enableDrag && moveAllowed(y)) {
			super.moveView(y);
			tvParams.topMargin = params.topMargin;
			tvContainer.setLayoutParams(tvParams);
		}
	}

	private void updateOnFingerUp(int row) {
		// Image, text container and the cached topMargin all take the same snapped value.
		params.topMargin = NotesMatrix.topOfRow(row);
		tvParams.topMargin = params.topMargin;
		topMargin = params.topMargin;
		setLayoutParams(params);
		tvContainer.setLayoutParams(tvParams);
	}

	@Override
	public void onFingerUp() {
		int row = NotesMatrix.rowOfTop(params.topMargin);

		updateOnFingerUp(row);

		if(row != stillRow) {
			NotesMatrix.onChordMove(row, oriRow, stillRow);
			stillRow = row;
		}
	}

	public void changeArrowUp(int res) {
		arrowUp.setBackgroundResource(res);
	}
	public void changeArrowDw(int res) {
		arrowDw.setBackgroundResource(res);
	}
}
