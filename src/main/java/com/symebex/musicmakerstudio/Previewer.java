/*
 * Draws up to sixteen filled red rectangles in a grid of four columns, sized from this view's
 * measured size. onMeasure records the width and height. A pre-draw listener on the container
 * given to setContainer derives cell size and padding from them, then invalidates so onDraw
 * repaints with the new layout.
 */
package com.symebex.musicmakerstudio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/* Used in combination with a specific container ViewGroup,
 * to act as a generic Previewer.
 * 
 * It listens to size changes of the containing ViewGroup
 * and draws up to MAX_N_CELLS cells in rows of 4.
 */
public class Previewer extends View
{
	private static final int MAX_N_CELLS = 16;
		
	// Properties
	private ViewGroup container;
	private Context context;
	private int nCells;
	private Paint paint;
	private boolean sizesAreValid;
	
	private int width;
	private int height;
	
	private int cellWidth;
	private int cellHeight;
	private int padH;
	private int padV;
	
	public Previewer(Context context)
	{
		super(context);
		init(context);
	}

	public Previewer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	    init(context);
	}

	public Previewer(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    init(context);
	}
	
	protected void init(Context context)
	{
		sizesAreValid = false;
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		this.context = context;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		sizesAreValid = false;
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		setMeasuredDimension(width, height);
		
		if (width > 0  && height > 0) sizesAreValid = true;
    }
	
	private void listenToSizeChanges()
	{
		ViewTreeObserver vto = container.getViewTreeObserver();
		
		if ( vto.isAlive() )
		{
			// The listener is never removed, so cell sizes are recomputed before every draw of the
			// container.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					sizesAreValid = true;
					// Integer division comes first. Width 400 gives 400/4 = 100, times 0.8 is 80,
					// and padH is 16, so a row of four cells takes 16 + 4*(80+16) = 400 pixels.
					cellWidth  = (int) (width/4 * 0.8);
					cellHeight = (int) (height/4 * 0.8);
					padH = (int) (cellWidth * 0.2);
					padV = (int) (cellHeight * 0.2);
					invalidate();
					return true;
				}
			}
			);
		}
	}

	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (sizesAreValid)
		{
			int x = padH;
			int y = padV;
			
			// Until the pre-draw listener has run, cellWidth and cellHeight are 0 and each
			// rectangle is empty. A zero or negative nCells draws nothing.
			for (int nn = 0; nn < nCells; nn++)
			{
				canvas.drawRect(
						x,                        // left
						y,                        // top
						x+cellWidth,              // right
						y+cellHeight, paint);     // bottom
				
				x += cellWidth+padH;
				// After every fourth cell, x returns to the left padding and y moves down one row
				// plus its padding.
				if ( (nn+1)%4 == 0)
				{
					x = padH;
					y += cellHeight+padV;
				}
			}
		}
	}
	
	public void setContainer(ViewGroup cont)
	{
		container = cont;
		listenToSizeChanges();
	}
	
	public void setNCells(int nCells)
	{
		// The cap of 16 keeps the grid at most four rows of four.
		if (nCells > MAX_N_CELLS)
			this.nCells = MAX_N_CELLS;
		else
			this.nCells = nCells;
	}
}
