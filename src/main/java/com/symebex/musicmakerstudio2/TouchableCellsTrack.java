/*
 * Draws a grid of text labels, each centered in a cell of fixed row height and column width, and
 * reports which cell a finger lands on. All state lives in static fields, including grid size,
 * labels, paint and client, so every instance shares it and the most recently constructed one
 * defines it. On ACTION_DOWN the nearest row and column centers give the touched cell, whose
 * current text goes to the client. setText and resetText change labels and trigger a redraw.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.symebex.utils.Numpi;
import com.symebex.utils.UtilsMeasures;

import java.util.ArrayList;

public class TouchableCellsTrack extends View {

	private static Paint paint;
	private static String[][] txt;
	private static int[] centers_y;
	private static int[] centers_x;
	private static TouchableCellsClient client;
	private static int rowHeight;
	private static int colWidth;
	private static int nRows;
	private static int nCols;
	private static String[] colTxt;
	
	/**
	 * setClient must be called before the first touch, because the touch listener calls client
	 * without checking it.
	 */
	public TouchableCellsTrack(Context context, int tspx, int _rowHeight, int _colWidth, int _nRows, int _nCols, int color, String[] _colTxt) {
		super(context);
		rowHeight = _rowHeight;
		colWidth = _colWidth;
		nCols = _nCols;
		nRows = _nRows;
		colTxt = _colTxt;	
		paint = new Paint();
		paint.setTextSize(tspx);
		paint.setColor(color);
		paint.setAntiAlias(true);
		// Must come after nRows, nCols and colTxt are set, since resetText sizes and fills the
		// grid from them.
		resetText();

		int nn;
		centers_x = new int[nCols];
		centers_y = new int[nRows];
		// Centers are in pixels, truncated to int. A rowHeight of 40 gives 20, 60, 100, and a
		// rowHeight of 25 gives 12, 37, 62.
		for (nn = 0; nn < nRows; nn++) centers_y[nn] = (int) ((nn + 0.5f) * rowHeight);
		for (nn = 0; nn < nCols; nn++) centers_x[nn] = (int) ((nn + 0.5f) * colWidth);
		
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				final int action = MotionEventCompat.getActionMasked(ev);
				if (action == MotionEvent.ACTION_DOWN) {
					Log.d("ontouch", " --- TracksMatrix.onTouch(): ACTION_DOWN");
	    		    final int pointerIndex = MotionEventCompat.getActionIndex(ev);
	    		    final int x = (int) MotionEventCompat.getX(ev, pointerIndex);
	    		    final int y = (int) MotionEventCompat.getY(ev, pointerIndex);
	    		    // the touched cell is the one whose center is closest to the finger
	    		    final int row = Numpi.argClosestTo(centers_y, y);
	    		    final int col = Numpi.argClosestTo(centers_x, x);
					// The text passed on is whatever the cell currently shows, including labels
					// changed through setText.
					client.onTouchedCell(row, col, txt[row][col]);
				}
				// Not consuming the event lets it continue to the view's own touch handling.
				return false;
			}
		});
	}
	
	public void setClient(TouchableCellsClient _client) {
		client = _client;
	}
	/**
	 * Every index in rows, and col, must lie inside the grid. Both overloads redraw once, after
	 * all changes are made.
	 */
	public void setText(ArrayList<Integer> rows, int col, String s) {
	    for(int e:rows) { txt[e][col] = s; }
	    invalidate();
	}	
	/**
	 * Each pair is read as {row, col}.
	 */
	public void setText(ArrayList<Integer[]> pairs, String s) {  
	    for(Integer[] e:pairs) { txt[e[0]][e[1]] = s; }  
	    invalidate();
	}
	public interface TouchableCellsClient {
		void onTouchedCell(int row, int col, String str);
	}
	/**
	 * Rebuilds the whole grid, discarding any labels set through setText.
	 */
	public void resetText() {
		txt = new String[nRows][nCols];
		String s;
		int nn, jj;
		// Without colTxt, each cell shows its 1-based row number. With colTxt, each column shows
		// colTxt[col] in every row, so colTxt needs at least nCols entries.
		if (colTxt == null) {
		    for (nn = 0; nn < nRows; nn++) {
		     	s = Integer.toString(nn + 1);
		  		for (jj = 0; jj < nCols; jj++) txt[nn][jj] = s;
		   	}
		} else {
			for (nn = 0; nn < nRows; nn++) {
		     	s = Integer.toString(nn + 1);
		     	for (jj = 0; jj < nCols; jj++) txt[nn][jj] = colTxt[jj];
		   	}
		}
	    invalidate();
	}

	/**
	 * Centers each label by subtracting half its bounds width from the cell's center x, and by
	 * adding half its height to the center y to get the baseline. For example, a 30-px-wide label
	 * in a 100-px first column is drawn from x 35.
	 */
	public void onDraw(Canvas canvas) {
		int nn, jj;
		Rect bb;
		float w, h, cy, cx;
		   
		for (nn = 0; nn < nRows; nn++) {
			for (jj = 0; jj < nCols; jj++) {
				bb = UtilsMeasures.getTextBounds(txt[nn][jj], paint);
				w = bb.width() / 2;
				h = bb.height() / 2;
				cy = (nn + 0.5f) * rowHeight; 
				cx = (jj + 0.5f) * colWidth;
				canvas.drawText(txt[nn][jj], cx - w, cy + h, paint);
			}
		}
	}
}
