/*
 * Real-time display whose background is horizontal bands, one y-unit tall, that alternate between
 * two colours across the plot's width.
 */
package com.symebex.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.symebex.graphics.DisplayRealtime;

public class DisplayPianoroll extends DisplayRealtime {
	private static final String LOG_ID = "DisplayPianoroll";

	public DisplayPianoroll(Context context) {
		super(context);
	}

	public DisplayPianoroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisplayPianoroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void plotBackground(Canvas canvas) {
		float y0 = config.axis.ymin;
		float y1 = config.axis.ymax;
		// One pixel is added on each side so the bands reach past the paintable area's edges.
		int left = config.axis.outerPaintablePixel_left() -1  ,
				right = config.axis.outerPaintablePixel_right() +1;
		
		// paintWhite (red) bands start at ymin and paintBlack (blue) bands at ymin+1. For ymin=0
		// and ymax=4, red covers 0-1 and 2-3, and blue covers 1-2 and 3-4. A band that starts
		// below a non-integer ymax runs a full unit past it.
		Paint paintWhite =  new Paint();
		Paint paintBlack =  new Paint();
		paintWhite.setColor(Color.RED);
		paintBlack.setColor(Color.BLUE);

		// alternating stripes, one unit high each
		for (float y=y0; y<y1; y+=2) {
			int top = config.axis.intoCoord_y(y),
					bottom = config.axis.intoCoord_y(1+y);			
			canvas.drawRect(left, bottom, right, top, paintWhite);					
		}

		for (float y=y0+1; y<y1; y+=2) {			
			int top = config.axis.intoCoord_y(y),
					bottom = config.axis.intoCoord_y(1+y);
			canvas.drawRect(left, bottom, right, top, paintBlack);
		}

	}

}
