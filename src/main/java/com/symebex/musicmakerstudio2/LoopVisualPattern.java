package com.symebex.musicmakerstudio2;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * LoopVisualPattern
 *
 * This is the visual pattern of a track within a loop
 * It is positioned at a certain row,column of the grid
 * and spans nRowsSpan rows in length
 */

public class LoopVisualPattern extends ImageView
{

	public LoopVisualPattern(int row, int col, int nRowsSpan)
	{
		super(TracksMatrix.loopedLayer.getContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams ( TracksMatrix.colWidth , TracksMatrix.rowHeight * nRowsSpan );
		lp.leftMargin = TracksMatrix.snappedLefts[col];
		lp.topMargin = TracksMatrix.snappedTops[0] + TracksMatrix.rowHeight * row;
		setBackgroundResource(R.drawable.pattern_gray);
		TracksMatrix.loopedLayer.addView(this,lp);
	}
}
