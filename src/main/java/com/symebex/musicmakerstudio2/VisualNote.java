/*
 * Draggable note block of the notes editor grid, placed and sized from NotesMatrix geometry. While
 * a finger moves, onFingerMove changes only the live position, the live height and the layout
 * params. onFingerUp then writes any change through NotesMatrix.updateJson, reads the stored
 * length back, and commits the live values to the inherited topMargin and height, which the next
 * drag starts from. A double tap deletes the stored note, unregisters the block and removes its
 * view; removed then stops any later finger callbacks.
 */
package com.symebex.musicmakerstudio2;

import android.view.MotionEvent;

import com.symebex.gesture.ImageViewStretchDwDragUp;
import com.symebex.mms.JSONGateway;

import org.json.JSONObject;

/**
 * A note block in column col, covering nRowsSpan() rows from row. A touch in the upper half moves
 * it, in the lower half stretches it; a double tap removes it. It only covers free rows of
 * unlocked bars where its column holds the same note. jsonRow/jsonSpan hold the stored values until
 * the finger lifts. legato: -1 none, 0 tied to the next note, 1 tied to the previous one.
 */
public class VisualNote extends ImageViewStretchDwDragUp {

	private static final int COL_LEGATO = Globals.COL_PICKED;

	public int row;
	public int col;
	public int legato;
	public int visualId;
	private int noteId;
	private int nRows;
	private int virtHeight;
	/**
	 * Live values during a drag; the inherited topMargin and height keep the values from the last
	 * finger-up.
	 */
	private int virtTopMargin;
	private int jsonRow;
	private int jsonSpan; // i dati attuali nel file json, aggiornati solo in onFingerUp()
	private String fullName;
	private boolean removed;

	public VisualNote(int row, int col, int nRowsSpan, int id, int noteId, boolean isLocked, int legato) {
		super(NotesMatrix.touchPad, NotesMatrix.visLayer, NotesMatrix.colWidth,
			nRowsSpan * NotesMatrix.rowHeight, NotesMatrix.snappedLefts[col],
			NotesMatrix.topOfRow(row), isLocked ? NotesMatrix.VISUAL_NOTE_LOCKED_RES : NotesMatrix.VISUAL_NOTE_RES,
			NotesMatrix.snappedTops);

		this.row = row;
		this.col = col;
		this.legato = legato;
		visualId = id;
		this.noteId = noteId;
		jsonRow = row;
		jsonSpan = nRowsSpan;
		virtTopMargin = topMargin;
		virtHeight = height;
		// snappedTops holds one more entry than there are rows, since the last entry closes the
		// bottom edge.
		nRows = NotesMatrix.snappedTops.length - 1;
		fullName = ChessBoard.matFullNames[row][col];
		// Notes of locked bars can be neither moved, stretched nor removed.
		if (isLocked) setOnTouchListener(null);
	}

	/**
	 * Integer division of the live height, so during a drag it gives the live span, not jsonSpan.
	 */
	public int nRowsSpan() { return virtHeight / NotesMatrix.rowHeight; }

	public boolean occupiesCell(int row, int col) {
		return col == this.col && row >= this.row && row < this.row + nRowsSpan();
	}

	/**
	 * True if the row may be covered: inside the grid, in an unlocked bar, free of other notes, and
	 * its cell in this column holds this note (the note belongs to the chord there).
	 */
	private boolean rowFits(int r) {
		// Bar lock flags are indexed from the bar of row 0, so barsLocked[0] is the first bar
		// shown.
		return r >= 0 && r < nRows
			&& ! NotesMatrix.barsLocked[NotesMatrix.barOfRow(r) - NotesMatrix.barOfRow(0)]
			&& NotesMatrix.cellIsFree(r, col, visualId)
			&& ChessBoard.matFullNames[r][col].equals(fullName);
	}

	@Override
	public void onFingerMove(int nPixels) {
		if (removed) return;
		// The block walks row by row towards the finger and stops at the first row it cannot
		// take, so it never jumps over another note.
		if (pivotTop) {
			final int target = NotesMatrix.rowOfTop(topMargin + nPixels);
			// Moving down, the row after the current bottom must fit; moving up, the row above the
			// top must fit. The span itself never changes in this branch.
			final int span = nRowsSpan();
			while (row < target && rowFits(row + span)) row++;
			while (row > target && rowFits(row - 1)) row--;
			virtTopMargin = NotesMatrix.topOfRow(row);
		} else {
			final int target = NotesMatrix.rowOfBottom(topMargin + height + nPixels);
			// Shrinking needs no check, because the rows given up were already held; it stops at
			// row, so the note keeps at least one row.
			int bottom = row + nRowsSpan() - 1;
			while (bottom < target && rowFits(bottom + 1)) bottom++;
			while (bottom > target && bottom > row) bottom--;
			virtHeight = (bottom - row + 1) * NotesMatrix.rowHeight;
		}
		params.topMargin = virtTopMargin;
		params.height = virtHeight;
		setLayoutParams(params);
	}

	@Override
	public void onFingerUp() {
		if (removed) return;
		final int nRowsSpan = nRowsSpan();
		// Nothing is stored when the finger ends where the stored values already are.
		if (row != jsonRow || nRowsSpan != jsonSpan) {
			// A note moved to the other bar gets a new id; one stretched into the next bar is
			// cut there (the rest becomes a new tied note), so the stored span is read back.
			JSONObject note = NotesMatrix.updateJson(this, row, jsonRow, noteId, nRowsSpan, col);
			noteId = JSONGateway.get_id(note);
			// The stored length is 24 ticks per row, so 48 ticks give two rows. This height can be
			// shorter than the dragged one when updateJson cut the note.
			virtHeight = (JSONGateway.ticks(note) / 24) * NotesMatrix.rowHeight;
			params.height = virtHeight;
			setLayoutParams(params);
			jsonRow = row;
			jsonSpan = nRowsSpan();
		}
		// Committing the live values makes them the base of the next onFingerMove.
		height = virtHeight;
		topMargin = virtTopMargin;
	}

	/**
	 * Two downs within INTER_TAP_TIME remove the note and its stored data.
	 */
	@Override
	protected void detectDoubleTap(MotionEvent ev) {
		// The first down starts the timer, and a later down outside INTER_TAP_TIME restarts it, so
		// only two close downs remove the note.
		if (state == State.WAITING_FIRST_DOWN) {
			time = ev.getEventTime();
			state = State.WAITING_SECOND_DOWN;
		} else if (ev.getEventTime() - time < INTER_TAP_TIME) {
			removed = true;
			// The stored row and noteId identify the data to delete.
			NotesMatrix.updateJson(jsonRow, noteId);
			NotesMatrix.removeVisual(this);
			container.removeView(this);
		} else time = ev.getEventTime();
	}

	void showAsPreLegato(VisualNote post) {
		legato = 0;
		setBackgroundColor(COL_LEGATO);
	}

	void showAsPostLegato(VisualNote pre) {
		legato = 1;
		setBackgroundColor(COL_LEGATO);
	}

	void showAsNotLegato() {
		legato = -1;
		setBackgroundResource(NotesMatrix.VISUAL_NOTE_RES);
	}

	/**
	 * Starts a drag without a touch on the note (it was just created under the finger): the bottom
	 * edge follows the finger.
	 */
	public void enableTouch() {
		// Setting pivotTop to false selects the stretching branch of onFingerMove.
		pivotTop = false;
		touchPad.actionDown(this, false);
	}
}
