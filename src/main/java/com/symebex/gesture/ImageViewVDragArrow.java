/*
 * Drags a view vertically and draws an arrow between its starting point and its current position.
 * Two arrow ImageViews are added to the layout with zero height at the view's vertical centre. As
 * TouchPad reports offsets through onFingerMove, the view moves, and either the up-resource arrow
 * is stretched below the start or the down-resource arrow above it, with the other hidden.
 * originalTopMargin stays at the construction value, while topMargin becomes the base for the next
 * drag after each release.
 */
package com.symebex.gesture;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImageViewVDragArrow extends ImageViewInTouchPad {

    /**
     * Arrow lengths are always measured from this construction-time margin, unlike topMargin,
     * which moves on every release.
     */
    private int originalTopMargin;

    protected ImageView arrowUp;
	protected ImageView arrowDw;

    public ImageViewVDragArrow(TouchPad touchPad, RelativeLayout rl, int width, int height, final int leftMargin, final int topMargin, int resBg, int resArrowUp, int resArrowDw) {

		super(touchPad, rl, width, height, leftMargin, topMargin, resBg);

        Context ctx = rl.getContext();
        
        originalTopMargin = topMargin;
        
        // Zero height keeps the arrow invisible until the first move sizes it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, 0);
        params.leftMargin = leftMargin;
        params.topMargin = height/2 + topMargin;
    	
    	arrowUp = new ImageView(ctx);
        arrowUp.setBackgroundResource(resArrowUp);
		rl.addView(arrowUp, params);
		
		// DW ARROW
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, 0);
        params1.leftMargin = leftMargin;
        params1.topMargin = height/2 + topMargin;

		arrowDw = new ImageView(ctx);
		arrowDw.setBackgroundResource(resArrowDw);
		rl.addView(arrowDw, params1);

		// Puts the draggable view above the two arrows just added, which would otherwise be drawn
		// over it.
		bringToFront();
	}

	public void onFingerMove(int y) {
		moveView(y);
		
 		// When the margins are equal, both arrows are left as they were.
 		if(params.topMargin > originalTopMargin){
			resizeBelow();
		}
		else if(params.topMargin < originalTopMargin){
			resizeAbove();
		}
	}

	public void onFingerUp() {
		topMargin = params.topMargin;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////

	protected void moveView(float y) {
		params.topMargin = (int) (topMargin + y);
		setLayoutParams(params);
	}

	protected void resizeBelow() {
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowUp.getLayoutParams();
		
		// Example: with originalTopMargin 100 and height 40, a view dragged to 160 gets an arrow
		// starting at 120, the original centre, and 60 tall, reaching the new centre at 180.
		params.height = this.params.topMargin-originalTopMargin;
		params.topMargin = originalTopMargin+height/2;
		
		arrowUp.setLayoutParams(params);
		
		arrowUp.setVisibility(View.VISIBLE);
		arrowDw.setVisibility(View.INVISIBLE);
	}

	protected void resizeAbove() {
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowDw.getLayoutParams();
		
		// Mirror of resizeBelow: the arrow runs from the current centre down to the original one,
		// so at top margin 70, origin 100 and height 40 it spans 90 to 120.
		params.topMargin = this.params.topMargin+height/2;
		params.height = originalTopMargin-this.params.topMargin;
		
		arrowDw.setLayoutParams(params);
		
		arrowDw.setVisibility(View.VISIBLE);
		arrowUp.setVisibility(View.INVISIBLE);
	}

}
