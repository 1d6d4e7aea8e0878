/*
 * Shows one pattern as a block in the tracks grid, covering nRowsSpan rows of one column, and
 * keeps it in step with TracksMatrix and the stored JSON. A touch-down dispatches on
 * FragmentTracks.onClickAction. MOVE chooses between moving the block and stretching its bottom,
 * collects dependents and hands the view to the touch pad; the other modes call straight into
 * TracksMatrix or FragmentTracks. While dragging, onFingerMove edits a virtual top and height,
 * snapped to rows and checked for free cells. onFingerUp commits them and writes JSON only when
 * the row or span changed.
 */
package com.symebex.musicmakerstudio2;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symebex.gesture.ImageViewInTouchPad;
import com.symebex.gesture.ImageViewStretchDwDragUp;
import com.symebex.gesture.TouchPadClient;

import java.util.ArrayList;

public class VisualPattern extends ImageViewStretchDwDragUp {
	    
	/**
	 * Copied from TracksMatrix.nRows at construction; it bounds every downward move and stretch.
	 */
	public int nRows;
	public int row;
	public int visualId;
	public int jsonPatternId;
	/**
	 * Output of okToPivotBottom: the proposed height in pixels, or 0 when the stretch is refused.
	 * onFingerMove reads it right after the call.
	 */
	public int response;
	public int col;
	/**
	 * Drag offsets at which a move was blocked by an occupied cell. Moves at or beyond them in the
	 * same direction are refused until resetHits or enableTouch clears them.
	 */
	private int hitAbove;
	private int hitBelow;
	/**
	 * Live geometry during a drag, in pixels. virtTopMargin can be negative for a pattern starting
	 * above the first row. Both values are copied into height and topMargin only in onFingerUp.
	 */
	private int virtHeight;
	private int virtTopMargin;
	private VisualPattern thisView;
	private GestureDetectorCompat mDetector; 
	/**
	 * Patterns returned by TracksMatrix.onMove on a MOVE touch-down, which are stretched together
	 * with this one. It stays null until the first such touch.
	 */
	private ArrayList<VisualPattern> dependents; 
	boolean isLoop;
	boolean isLocked;
	/**
	 * True only for a non-loop pattern whose row is 0 or more. Otherwise, dragging from the upper
	 * half leaves the block in place.
	 */
	private boolean enablePivotTop;
	private int jsonRow;
	private int jsonSpan; // i dati attuali nel file json, aggiornati solo in onFingerUp()

	/**
	 * All geometry comes from static TracksMatrix fields, so touchPad, the layers, colWidth,
	 * rowHeight, snappedLefts and snappedTops must be set before a pattern is built. A negative
	 * row is placed at the first row's top.
	 */
	public VisualPattern(int row, int col, int nRowsSpan, int id, int pid, boolean locked, boolean loop) {
		super( TracksMatrix.touchPad, layer(loop), TracksMatrix.colWidth, 
			nRowsSpan * TracksMatrix.rowHeight, TracksMatrix.snappedLefts[col], 
			TracksMatrix.snappedTops[Math.max(row, 0)], res(locked, loop), TracksMatrix.snappedTops);
		
		this.col = col;  
		this.row = row; 
		visualId = id;
		isLocked = locked;
		isLoop = loop;
		jsonPatternId = pid;
		this.jsonRow = row; 
		this.jsonSpan = nRowsSpan; 
		// Keeps the unclamped offset. With rowHeight 40 and row -1 it is snappedTops[0] - 40,
		// which onFingerMove later clamps to 0 for layout.
		virtTopMargin = TracksMatrix.snappedTops[0] + TracksMatrix.rowHeight * row;
		virtHeight = TracksMatrix.rowHeight * nRowsSpan;
		nRows = TracksMatrix.nRows;
		thisView = this;
		// A loop pattern whose row is 0 or more keeps the default false.
		if (row < 0) enablePivotTop = false;
		else if( ! loop) enablePivotTop = true;
	}
	private static RelativeLayout layer(boolean loop) { return loop ? TracksMatrix.loopedLayer : TracksMatrix.visLayer; }
	/**
	 * A locked loop is gray, a locked non-loop is blue, and any unlocked pattern is green.
	 */
	private static int res(boolean locked, boolean loop) {
		return locked ? (loop ? R.drawable.pattern_gray : R.drawable.pattern_blue) : R.drawable.pattern_green;
	}
	void setRed() { setBackgroundResource(R.drawable.pattern_red); }
	void setGreen() { setBackgroundResource(R.drawable.pattern_green); }
	void setBlue() { setBackgroundResource(R.drawable.pattern_blue); }
	void setGray() { setBackgroundResource(R.drawable.pattern_gray); }

	@Override
	protected void setTouchBehavior(ImageView btn) {
	    class SmartListener implements View.OnTouchListener {
		    public boolean onTouch(View v, MotionEvent ev) { 
			   Log.d("ontouch", "VisualNote.onTouch()");
			   final int action = MotionEventCompat.getActionMasked(ev);
			   if (action == MotionEvent.ACTION_DOWN) {
				   	// Only ACTION_DOWN is acted on, and false is always returned, so this listener
				   	// never consumes the event.
				   	switch (FragmentTracks.onClickAction) {
				   		case MOVE: {
				    		   final int pointerIndex = MotionEventCompat.getActionIndex(ev);
				    		   dragStartY = MotionEventCompat.getY(ev, pointerIndex);
							   // A touch in the upper half moves the block, and one in the lower
							   // half stretches its bottom. With a height of 120, y 50 moves the
							   // block and y 70 stretches it.
							   if (dragStartY < params.height / 2) pivotTop = true;
							   else pivotTop = false;
							   // Limits recorded in an earlier drag must not restrict this one, so
							   // this pattern's and its dependents' hit limits are cleared before
							   // the touch pad starts tracking.
							   resetHits();
							   dependents = TracksMatrix.onMove(col, jsonPatternId);
							   for (int nn = 0; nn < dependents.size(); nn++) dependents.get(nn).resetHits();
							   touchPad.actionDown((TouchPadClient) v, false);
				   		} break;
						case JOIN: {
							if ( ! isLocked) {
								final int pointerIndex2 = MotionEventCompat.getActionIndex(ev);
								dragStartY = MotionEventCompat.getY(ev, pointerIndex2);
								// Locked patterns ignore this mode. A finger row above 0 splits
								// the pattern at that row; a row of 0 or below joins it instead.
								final int splitPos = TracksMatrix.rowOfFinger((int) dragStartY);
								Log.d("split", "dragStartX = " + dragStartY + ", splitPos = " + splitPos);
								if (splitPos > 0)
									TracksMatrix.onSplit(col, jsonPatternId, splitPos);
								else TracksMatrix.onJoin(col, jsonPatternId);
							}
						} break;
						case EDIT_RHY: {
							TracksMatrix.onBarEdit(col, jsonPatternId);
				   		} break;
				   		case COPY: {
							TracksMatrix.onCopy(col, jsonPatternId);
				   		} break;
				   		case DELETE: {
				   			// Loop patterns are not deleted from here.
				   			if ( ! isLoop) TracksMatrix.onDelete(col, jsonPatternId, thisView);
				   		} break;
				   		case SAVE_PRESET: {
				   			FragmentTracks.onSave(col, jsonPatternId);
				   		} break;
				   		case UNLOCK: {
				   			// Only a locked non-loop pattern is unlocked. The local flag and the
				   			// green background are updated right after TracksMatrix.onUnlock.
				   			if (isLocked && ! isLoop) {
								TracksMatrix.onUnlock(col, jsonPatternId);
				   				isLocked = false;
				   				setBackgroundResource(res(false, false));
				   			}
				   		} break;
						case EDIT_NOTES: {
							final int pointerIndex3 = MotionEventCompat.getActionIndex(ev);
							dragStartY = MotionEventCompat.getY(ev, pointerIndex3);
							final int barPos = TracksMatrix.rowOfFinger((int) dragStartY);
							TracksMatrix.onNoteEdit(barPos, col, jsonPatternId);
						} break;
				   		default:
						    break;
				   	} 
				   	Log.d("ontouch", " --- VisualPattern.onTouch(): ACTION_DOWN. dragStartX = " + dragStartY 
				   			+ ", virtHeight = " + virtHeight + ", pivotTop = " + pivotTop);		    		    
			   }
			   return false;
		   }
	   }
	   btn.setOnTouchListener(new SmartListener());
	}

	/**
	 * These sentinels lie far past any pixel offset, so nPixels > hitAbove and nPixels < hitBelow
	 * hold until a blocking cell is met.
	 */
	private void resetHits() { hitAbove = -100000000; hitBelow = 100000000; }
	
	/**
	 * Two downs closer together than INTER_TAP_TIME delete the pattern in three steps: it is
	 * removed from TracksMatrix's visuals, the column's JSON is rewritten, and the view is removed
	 * from its container. A slower second tap becomes the new first-tap time.
	 */
	protected void detectDoubleTap(MotionEvent ev) {
		if (state == ImageViewInTouchPad.State.WAITING_FIRST_DOWN) {
			time = ev.getEventTime();
			state = ImageViewInTouchPad.State.WAITING_SECOND_DOWN;
		} else if (state == ImageViewInTouchPad.State.WAITING_SECOND_DOWN) {
			final long milli = ev.getEventTime();
			if (milli - time < INTER_TAP_TIME) {
				Log.d("visual", "VisualNote: Double tap detected!");
				TracksMatrix.removeVisual(this);
				TracksMatrix.updateJson(col, jsonPatternId);
				container.removeView(thisView);
			} else time = milli;
		}
	}
	
	/**
	 * Integer division rounds down: virtHeight 130 with rowHeight 40 gives 3.
	 */
	public int nRowsSpan() { return virtHeight / TracksMatrix.rowHeight; } 

	/**
	 * Loop patterns never count as occupying a cell. A pattern at row 2 spanning 3 rows occupies
	 * rows 2, 3 and 4 of its column.
	 */
	public boolean occupiesCell(int row, int col) { 
		return ( ! isLoop) && col == this.col && row >= this.row && row < this.row + nRowsSpan(); 
	}
	/**
	 * Unlike occupiesCell, this also matches loop patterns.
	 */
	public int occupiesRow(int row) {  // col oppure -1
		return (row >= this.row && row < this.row + nRowsSpan() ? col : -1); 
	}
  
	/**
	 * nPixels is the offset since the drag began, because the new top is computed from the
	 * committed topMargin plus nPixels.
	 */
	public void onFingerMove(final int nPixels) { 

		Log.d("ontouch", "onFingerMove(" + Integer.toString(nPixels) + ")");
		if (pivotTop) { 
			if (enablePivotTop) { 
				final int newTop = TracksMatrix.rowOfTop(topMargin + nPixels) * TracksMatrix.rowHeight + TracksMatrix.snappedTops[0];
				// Moving up checks only the row entering at the new top. A blocked row above the
				// current one records nPixels as hitAbove, so further upward offsets are refused
				// while moving back down still works.
				if (nPixels < 0) {
					final int newRowAbove = TracksMatrix.rowOfTop(newTop);
					if(newRowAbove >= 0) {
						if (TracksMatrix.cellIsFree(newRowAbove, col, visualId)) {
							if (nPixels > hitAbove) {
								virtTopMargin = newTop; 
								row = TracksMatrix.rowOfTop(virtTopMargin);
							}
						} 
						// hitAbove tiene buono un eventuale valore settato per evitare la nota sopra (calcolato nell'altro senso)
						else if (nPixels > hitAbove && newRowAbove < row) hitAbove = nPixels;
					}
				} else {
					// Moving down checks the row at the new bottom, using the committed height. A
					// blocked row at or past the current bottom records nPixels as hitBelow.
					final int newRowBelow = TracksMatrix.rowOfBottom(height + newTop);
Log.d("ontouch", "newRowBelow = " + newRowBelow);
					if (newRowBelow < nRows) {
						if (TracksMatrix.cellIsFree(newRowBelow, col, visualId)) {
Log.d("ontouch", "Row below is free. nPixels = " + nPixels + ", hitBelow = " + hitBelow);
							if (nPixels < hitBelow) {
								virtTopMargin = newTop;
								row = TracksMatrix.rowOfTop(virtTopMargin);
							} 
						} else if (nPixels < hitBelow && newRowBelow >= row + nRowsSpan()) hitBelow = nPixels;
					}
				}
			}
		} else if ( ! isLocked) {
Log.d("ontouch", "Sto tentando di allungare una nota");
			// Sets response to the new height, or to 0 when the bottom cannot move there.
			okToPivotBottom(nPixels);
			boolean moveAllowed;
			if (response > 0) {
				moveAllowed = true;
			}else{
				moveAllowed = false;
			}
			if (moveAllowed) {
				// The proposed height expressed in whole rows. Only growth is checked against
				// dependents, so shrinking is never refused here.
				final int hpRowsSpan = response / TracksMatrix.rowHeight;
				final int nRowsSpan = nRowsSpan();
				int diff;
				VisualPattern vis;
				// When growing, each dependent needs free cells inside the section for the added rows
				// in this column. One occupied or missing cell cancels the resize for all of them.
				if (hpRowsSpan > nRowsSpan) {
				   diff = hpRowsSpan - nRowsSpan;
				   if (dependents != null) {
					   for (int nn = 0; nn < dependents.size(); nn++) {
						   vis = dependents.get(nn);
						   for (int jj = 0; jj < diff; jj++) {
							  if (vis.row + nRowsSpan + jj >= nRows || ! TracksMatrix.cellIsFree(vis.row + nRowsSpan + jj, col)) {
								  moveAllowed = false;
								  break;
							  }
						   }
					   }
				   }  
				}
			}
			if (moveAllowed) {
				virtHeight = response;
				// Every dependent takes the same pixel height as this pattern.
				if (dependents != null) for(int nn = 0; nn < dependents.size(); nn++) dependents.get(nn).setHeight(virtHeight);
			}
		}
		// Worked example: virtTopMargin -40 with virtHeight 120 is drawn at top 0 with height 80.
		params.topMargin = Math.max(0, virtTopMargin);
		params.height = virtHeight + Math.min(virtTopMargin, 0); // If the note is extending above the top edge of the scroll view, reduce its height.
		Log.d("ontouch", "params.height = " + params.height);
		setLayoutParams(params);
	 }
	
	/**
	 * Updates virtHeight and the layout height, but not the committed height field. onFingerMove
	 * uses this to resize dependents.
	 */
	public void setHeight(final int height) {
		virtHeight = height;
		params.height = virtHeight;
		setLayoutParams(params);
	}
	/**
	 * Snaps virtTopMargin + height + nPixels to a row boundary. response becomes the distance from
	 * the virtual top to that boundary only when four conditions hold: the bottom row lies inside
	 * the grid, it is not above this pattern's row, it is free, and nPixels is still below
	 * hitBelow.
	 */
	public void okToPivotBottom(int nPixels) {
		response = 0;  
		int newRowBelow;
		int newBottom = TracksMatrix.rowOfTop(virtTopMargin + height + nPixels) * TracksMatrix.rowHeight + TracksMatrix.snappedTops[0];
		newRowBelow = TracksMatrix.rowOfBottom(newBottom);
		if (newRowBelow - row >= 0 && newRowBelow < nRows && newRowBelow >= 0) {
			Log.d("ontouch", "La nota contiene almeno una cella");
			if (TracksMatrix.cellIsFree(newRowBelow, col, visualId)) {
Log.d("ontouch", "La nuova cella è libera");
				Log.d("ontouch", "nPixels = " + nPixels + ",  hitBelow = " + hitBelow);
			   if (nPixels < hitBelow) {
				   response = newBottom - virtTopMargin;

				   Log.d("ontouch", "virtHeight = " + virtHeight);
			   }
			} else if (nPixels < hitBelow && newRowBelow >= row + nRowsSpan()) hitBelow = nPixels;
		}
	}
	/**
	 * Commits the virtual geometry and derives row from it. JSON is written only when the row or
	 * span differs from the last written values, while the column's loop visuals are rebuilt on
	 * every finger-up.
	 */
	public void onFingerUp() {
		height = virtHeight;
		topMargin = virtTopMargin;
		row = TracksMatrix.rowOfTop(virtTopMargin);
		final int nRowsSpan = nRowsSpan();
		if (row != jsonRow || nRowsSpan != jsonSpan) {
			TracksMatrix.updateJson(row, col, nRowsSpan, jsonPatternId);
			jsonRow = row;
			jsonSpan = nRowsSpan;
		}
		TracksMatrix.recreateLoopVisuals(col);
	}

	/**
	 * Starts a bottom-stretch drag without a touch. It clears the hit limits the same way
	 * resetHits does and hands this view to the touch pad.
	 */
	public void enableTouch() {
		pivotTop = false;
		hitAbove = -100000000;
		hitBelow = 100000000;
		super.touchPad.actionDown(this, false);
	}
}
