/*
 * Draws a grid of text labels as a custom view and reports taps on it. The constructor stores the
 * grid and cell sizes, fills the labels through resetText and precomputes the cell centers. A
 * touch listener records where a finger goes down; if it lifts nearby, the down point is matched
 * to a row and column center, and that cell and its label go to the client set with setClient.
 * setText and resetText change labels and request a redraw. All fields are static, so every
 * instance shares one grid and one client.
 */
package com.symebex.mms;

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

import java.lang.reflect.Array;
import java.util.ArrayList;

public class TouchableCells extends View {
	
    /**
     * Tap tolerance in pixels: if the finger moves 40 or more on either axis between down and up,
     * it is not a tap.
     */
    private static int TH = 40;
	
	private static int[] centers_y;
	private static int[] centers_x;
	private static int nRows;
	private static int nCols;
	private static int rowHeight;
	private static int colWidth;

	private static Paint paint;
	
	private static String[] colTxt; 
	private static String[][] txt;
    private static TouchableCellsClient client;

    public interface TouchableCellsClient
    {
    	public void onTouchedCell(int row, int col, String cellTxt);
    }
    
    /**
     * Grid lines are drawn only when rows are at least this tall and the text size is below
     * MIN_TSPX.
     */
    private static final int MIN_ROW_HEIGHT_PX = 30;
    private static final int MIN_TSPX = 16;
    
    
    public TouchableCells(Context context, Paint p, int rH, int cW, int nR, int nC, final String[] optColTxt)
    {
        super(context);
        
        rowHeight = rH;
        colWidth = cW;
        nCols = nC;
        nRows = nR;
        colTxt = optColTxt;
        paint = p;
        // resetText reads nRows, nCols and colTxt, so they must be assigned first.
        resetText();
        centers_x = new int[nCols];
        centers_y = new int[nRows];
        for (int nn = 0; nn < nRows; nn++) {
        	// Midpoint of each row, used to match taps; with rH 50, row 2 has its center at 125.
        	centers_y[nn] = (int) ((nn + 0.5f) * rH);
        }
        for (int nn = 0; nn < nCols; nn++) {
        	centers_x[nn] = (int) ((nn + 0.5f) * cW);
        }
        this.setOnTouchListener(
    		new View.OnTouchListener() 
    		{
		    	@Override
		    	public boolean onTouch(View v, MotionEvent event) 
		        {
		            int currX, currY;
		            
		            boolean result = false;
		            int action = MotionEventCompat.getActionMasked(event);    
		            // Returning true on ACTION_DOWN claims the gesture, so the later ACTION_UP
		            // reaches this listener.
		            if (action == MotionEvent.ACTION_DOWN) 
		            {
		    			Log.d("ontouch", "TouchableCells.onTouch(): ACTION_DOWN");
		            	int index = MotionEventCompat.getActionIndex(event);
		    	    	
		            	fingerDownX = (int) MotionEventCompat.getX(event, index);
		            	fingerDownY = (int) MotionEventCompat.getY(event, index);
		                result = true;
		            }
		            else if (action == MotionEvent.ACTION_UP) 
		            {
		    			Log.d("ontouch", "TouchableCells.onTouch(): ACTION_UP");
		            	int index = MotionEventCompat.getActionIndex(event);
		            	currX = (int) MotionEventCompat.getX(event, index); 
		            	currY = (int) MotionEventCompat.getY(event, index);
		            	
		            	// a tap: the finger was lifted close to where it went down
		            	if ((Math.abs(currX - fingerDownX) < TH) && 
		            		(Math.abs(currY - fingerDownY) < TH) )
		            	{
		            		// Matches the down point, not the lift point; setClient must have been
		            		// called before the first tap.
		            		int row = Numpi.argClosestTo(centers_y, fingerDownY);
		            		int col = Numpi.argClosestTo(centers_x, fingerDownX);
		            		client.onTouchedCell(row, col, txt[row][col]);
		            	}
		                result = true;
		            }
		            return result;
	        	}
		    }
		);
    }
    private static int fingerDownX;
    private static int fingerDownY;
    
    
    public void setClient(TouchableCellsClient c)
    {
    	client = c;
    }
	
    /**
     * Sets column col of every listed row to text.
     */
    public void setText(ArrayList<Integer> rows, int col, String text)
    {
    	for (int e : rows) {
    		txt[e][col] = text;
    	}
    	invalidate(); // repaint
    }
    
    
    /**
     * Each entry is a {row, col} pair.
     */
    public void setText(ArrayList<Integer[]> abs_ords, String text)
    {
    	for (Integer[] e : abs_ords) {
    		txt[e[0]][e[1]] = text;
    	}
    	invalidate(); // repaint
    }
    
    
    public void resetText()
    {
    	int[] is = {nRows, nCols};
		// Allocates an nRows by nCols array through reflection. Without colTxt, each cell shows
		// its 1-based row number, so every cell of row 0 reads "1".
		txt = (String[][]) Array.newInstance (String.class, is);
		if (colTxt == null)
		{
			for (int nn = 0; nn < nRows; nn++)
			{
				String fl = Integer.toString(nn + 1);
				for (int jj = 0; jj < nCols; jj++) {
					txt[nn][jj] = fl;
				}
			}
		}
		else
		{
			for (int nn = 0; nn < nRows; nn++)
			{
				String fl = Integer.toString(nn + 1);
				for (int jj = 0; jj < nCols; jj++) {
					// Cells take colTxt by column index, so colTxt needs at least nCols entries,
					// and every row gets the same labels.
					txt[nn][jj] = colTxt[jj];
				}
			}
		}
		invalidate(); // repaint
    }

    @Override
    public void onDraw(Canvas canvas) 
    {
    	// Labels appear only when the paint's text size is at least 16. Below that, grid lines
    	// replace them if rows are tall enough; otherwise nothing is drawn.
    	if (paint.getTextSize() >= MIN_TSPX)
    	{
    		float x, y;
	    	Rect bounds;
	    	for (int nn = 0; nn < nRows; nn++) {
	    		for (int jj = 0; jj < nCols; jj++)
	    		{
	    			bounds = UtilsMeasures.getTextBounds(txt[nn][jj], paint);
	    	    	float W = bounds.width() / 2;
	    	    	float H = bounds.height() / 2;
	    			y = (nn + 0.5f) * rowHeight; 
	    			x = (jj + 0.5f) * colWidth; 
	    			// drawText positions text by its baseline, so shifting left by half the width
	    			// and down by half the height centers the label. In a 60 by 40 cell at (0,0),
	    			// a label 20 wide and 14 tall is drawn at (20, 27).
	    			canvas.drawText(txt[nn][jj], x - W, y + H, paint);
	    		}
	    	}
    	}
    	else if (rowHeight >= MIN_ROW_HEIGHT_PX)
    	{
    		// draw horizontal lines
    		int x1, x2, y1;
    		// Each line runs along a row's top edge or a column's left edge, so no line closes the
    		// bottom or right side of the grid.
    		for (int nn = 0; nn < nRows; nn++)
    		{
    			y1 = rowHeight * nn;
    			x2 = nCols * colWidth;
    			canvas.drawLine(0, y1, x2, y1, paint);
    		}
    		
    		// draw vertical lines
    		for (int nn = 0; nn < nCols; nn++)
    		{
    			x1 = colWidth * nn;
    			y1 = nRows * rowHeight;
    			canvas.drawLine(x1, 0, x1, y1, paint);
    		}
    	}
    }
}
