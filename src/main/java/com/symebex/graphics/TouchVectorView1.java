/*
 * Adds finger panning to a VectorView in one of two ways, chosen by PanningType. With
 * DRAG_NO_GLOW, onTouchEvent hands events to dragDetection, which tracks one pointer and turns
 * each move into a pixel shift passed to moveCamera. With FLING_WITH_GLOW, a GestureDetectorCompat
 * drives mGestureListener, which converts pixel scrolls and flings into shifts of mCurrentViewport
 * in axis units, clamps them to the bounds from setDomainAndRange, and pulls or absorbs the four
 * edge glows that onDraw paints. An OverScroller carries flings on between frames through
 * computeScroll. Every event first goes to a ScaleGestureDetector, and each constructor runs init
 * before setDefaults, which selects both directions, dragging on and DRAG_NO_GLOW.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.ScrollView;

/**
 * A VectorView that can be dragged by the finger.
 * 
 */

public class TouchVectorView1 extends VectorView
{
	protected Context ctx;

	/** touch detection and onTouch vars */
	protected int activePointerId = -1;
	protected float lastTouchX;
	protected float lastTouchY;
	/**
	 * Running finger position: it starts at the down point and each move adds its delta, so it
	 * equals the latest x and y, and posX - lastTouchX inside onMove is the step of the current
	 * move.
	 */
	protected float posX;
	protected float posY;
	protected boolean dragEnable;
	/**
	 * These two flags gate the axes of the gesture listener's scrolls and flings;
	 * setPanningDirection sets both together.
	 */
	private boolean canDragHorizontally;
	private boolean canDragVertically;
	protected float dragStartX;
	protected float dragStartY;
	protected boolean downOnSash;

	/** scroll touch vars */
	protected boolean scrollEnable;

	/** attached vars */
	protected ScrollView scroll;
	protected MyScaleGestureListener scaleGestureListener;
	protected ScaleGestureDetector scaleGestureDetector;
	protected PanningType panningType;
	protected PanningDirection panningDirection;

	public TouchVectorView1(Context cntxt)
	{
		super(cntxt);
		init(cntxt);
		setDefaults();
	}

	public TouchVectorView1(Context cntxt, AttributeSet attrs)
	{

		super(cntxt, attrs);
		init(cntxt);
		setDefaults();
	}

	public TouchVectorView1(Context cntxt, AttributeSet attrs, int defStyle)
	{
		super(cntxt, attrs, defStyle);
		init(cntxt);
		setDefaults();
	}

	/**
	 * Bounds of the whole content in axis units, U horizontal and V vertical; the viewport clamps
	 * and the pixel-surface conversions divide by their spans, so each max must exceed its min.
	 */
	private float axisMinU;
	private float axisMaxU;
	private float axisMinV;
	private float axisMaxV;

	public void setDomainAndRange(float minU, float maxU, float minV, float maxV)
	{
		this.axisMinU = minU;
		this.axisMaxU = maxU;
		this.axisMinV = minV;
		this.axisMaxV = maxV;
	}

	/**
	 * Must be called before any FLING_WITH_GLOW gesture, since mCurrentViewport is null until then
	 * and every viewport computation reads it; the rectangle is (left, top, right, bottom) = (Au,
	 * Av, Bu, Bv).
	 */
	public void setViewport(final float Au, final float Av, final float Bu, final float Bv)
	{
		mCurrentViewport = new RectF(Au, Av, Bu, Bv);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The content rectangle is the view minus its padding; every pixel-to-axis ratio and the
		// placement of each glow use it.
		mContentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
	}

	/**
	 * Starts an OverScroller fling in surface pixels by mapping the viewport's left onto x from
	 * axisMinU and its bottom onto y downward from axisMaxV. Example: content width 500 px, axis 0
	 * to 10 and viewport width 2 give a 2500 px surface; left 4 gives startX 1000, the scroll
	 * range is 0 to 2000 and the overscroll allowance is 250 px. computeScroll maps the scroller
	 * position back every frame.
	 */
	private void fling(int velocityX, int velocityY)
	{
		// Flings use math in pixels (as opposed to math based on the viewport).
		releaseEdgeEffects();
		computeScrollSurfaceSize(mSurfaceSizeBuffer);
		mScrollerStartViewport.set(mCurrentViewport);
		int startX = (int) (mSurfaceSizeBuffer.x
						                * (mScrollerStartViewport.left - axisMinU) / (axisMaxU - axisMinU));
		int startY = (int) (mSurfaceSizeBuffer.y
						                * (axisMaxV - mScrollerStartViewport.bottom) / (axisMaxV - axisMinV));
		// Any running fling is stopped so the new one starts from the position just computed.
		mScroller
		                .forceFinished(true);
		mScroller.fling(startX, startY, velocityX, velocityY, 0, mSurfaceSizeBuffer.x
						                - mContentRect.width(), 0, mSurfaceSizeBuffer.y - mContentRect.height(),
						mContentRect
						                .width()
						                / 2, mContentRect.height() / 2);
		ViewCompat
		                .postInvalidateOnAnimation
		                (this);
	}

	/**
	 * Releases any edge effects (or indicators that inform the user they are at the edge of the scrollable area) that possibly took hold.
	 */
	private void releaseEdgeEffects()
	{
		mEdgeEffectLeftActive = mEdgeEffectRightActive = mEdgeEffectTopActive = mEdgeEffectBottomActive = false;
		mEdgeEffectLeft.onRelease();
		mEdgeEffectTop.onRelease();
		mEdgeEffectRight.onRelease();
		mEdgeEffectBottom.onRelease();
	}

	/**
	 * Computes the size of the scrollable surface, in pixels, based on the current axis.minU and
	 * axis.maxU values at the current zoom level.
	 * 
	 * @param out2DSize
	 */
	private void computeScrollSurfaceSize(android.graphics.Point out2DSize)
	{
		// Surface size is the content pixels times the full axis span divided by the viewport
		// span, so a narrower viewport (zoomed in) gives a larger surface; content 500 px, span 10
		// and viewport width 2 give 2500.
		out2DSize.set(
						        (int) (mContentRect.width()
								                * (axisMaxU - axisMinU) / mCurrentViewport
								                .width()),
						        (int) (mContentRect
								                .height()
								                * (axisMaxV - axisMinV) / mCurrentViewport
								                .height()));
	}

	/**
	 * Set the (left, bottom) value
	 * 
	 * @param leftU
	 * @param bottomV
	 */
	private void setViewportBottomLeft(float leftU, float bottomV)
	{
		float curWidth = mCurrentViewport.width();
		float curHeight = mCurrentViewport.height();
		// The clamps keep the whole viewport inside the axis bounds: left within [axisMinU,
		// axisMaxU - width] and bottom within [axisMinV + height, axisMaxV]. Example: bounds 0 to
		// 10 and width 2 turn a leftU of 9.5 into 8.
		leftU = Math.max(axisMinU, Math.min(leftU, axisMaxU - curWidth));
		bottomV = Math.max(axisMinV + curHeight, Math.min(bottomV, axisMaxV));
		// The size is kept and only the position changes, with top = bottom - height.
		mCurrentViewport.set(leftU, bottomV - curHeight, leftU + curWidth, bottomV);

		// The camera of the inherited axis follows with leftU and curHeight - bottomV, so the
		// drawing moves with the viewport.
		axis.moveCameraTo(leftU, curHeight - bottomV);
		// Trigger a redraw.
		ViewCompat.postInvalidateOnAnimation(this);
	}

	/************ EDGE EFFECTS ***************/

	@Override
	public void computeScroll()
	{
		super.computeScroll();

		boolean needsInvalidate = false;

		// The scroller isn't finished, meaning a fling or programmatic pan
		// operation is
		// currently active.
		if (mScroller.computeScrollOffset())
		{
			// computeScrollOffset returned true, so a fling is still running; the surface is
			// recomputed in case the viewport size has changed since the fling began.
			computeScrollSurfaceSize(mSurfaceSizeBuffer);
			int currX = mScroller.getCurrX();
			int currY = mScroller.getCurrY();

			// An edge can glow only when the viewport is smaller than the bounds on that axis.
			boolean canScrollX = (mCurrentViewport.left > axisMinU || mCurrentViewport.right < axisMaxU);
			boolean canScrollY = (mCurrentViewport.top > axisMinV || mCurrentViewport.bottom < axisMaxV);

			/*
			 * do edge effects
			 */
			if (canScrollX && currX < 0 && mEdgeEffectLeft.isFinished() && !mEdgeEffectLeftActive)
			{
				// Positions below 0, or above the surface minus the content, lie in the scroller's
				// overscroll zone. Each glow absorbs once per fling, because its active flag stays
				// set until releaseEdgeEffects clears it on the next down or fling.
				mEdgeEffectLeft.onAbsorb((int) OverScrollerCompat.getCurrVelocity(mScroller));
				mEdgeEffectLeftActive = true;
				needsInvalidate = true;
			}
			else if (canScrollX && currX > (mSurfaceSizeBuffer.x - mContentRect.width())
					&& mEdgeEffectRight.isFinished() && !mEdgeEffectRightActive)
			{
				mEdgeEffectRight.onAbsorb((int) OverScrollerCompat.getCurrVelocity(mScroller));
				mEdgeEffectRightActive = true;
				needsInvalidate = true;
			}

			if (canScrollY && currY < 0 && mEdgeEffectTop.isFinished() && !mEdgeEffectTopActive)
			{
				mEdgeEffectTop.onAbsorb((int) OverScrollerCompat.getCurrVelocity(mScroller));
				mEdgeEffectTopActive = true;
				needsInvalidate = true;
			}
			else if (canScrollY && currY > (mSurfaceSizeBuffer.y - mContentRect.height())
					&& mEdgeEffectBottom.isFinished() && !mEdgeEffectBottomActive)
			{
				mEdgeEffectBottom.onAbsorb((int) OverScrollerCompat.getCurrVelocity(mScroller));
				mEdgeEffectBottomActive = true;
				needsInvalidate = true;
			}

			// This is the inverse of the mapping in fling: currX 1000 on a 2500 px surface over
			// axis 0 to 10 gives left 4, and because y runs downward, currY 0 gives bottom
			// axisMaxV. setViewportBottomLeft then clamps any overscrolled position back inside
			// the bounds.
			float currXRange = axisMinU + (axisMaxU - axisMinU) * currX
					/ mSurfaceSizeBuffer.x;
			float currYRange = axisMaxV - (axisMaxV - axisMinV) * currY
					/ mSurfaceSizeBuffer.y;
			setViewportBottomLeft(currXRange, currYRange);
		}

		// Only the absorbs need a redraw requested here; setViewportBottomLeft already posts one
		// for the move.
		if (needsInvalidate)
		{
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Draws the overscroll "glow" at the four edges of the chart region, if necessary. The edges of the chart region are not necessarily the edges of the view.
	 */
	private void drawEdgeEffectsUnclipped(Canvas canvas2)
	{
		// The methods below rotate and translate the canvas as needed before
		// drawing the glow,
		// since EdgeEffectCompat always draws a top-glow at 0,0.

		boolean needsInvalidate = false;

		// EdgeEffectCompat draws its glow along the top edge from the origin, so the other edges
		// translate and rotate the canvas first. Left and right swap width and height because
		// their glow runs along a vertical side. save and restoreToCount keep each transform out
		// of the next.
		if (!mEdgeEffectTop.isFinished())
		{
			final int restoreCount = canvas2.save();
			canvas2.translate(mContentRect.left, mContentRect.top);
			mEdgeEffectTop.setSize(mContentRect.width(), mContentRect.height());
			if (mEdgeEffectTop.draw(canvas2))
			{
				needsInvalidate = true;
			}
			canvas2.restoreToCount(restoreCount);
		}

		if (!mEdgeEffectBottom.isFinished())
		{
			final int restoreCount = canvas2.save();
			canvas2.translate(2 * mContentRect.left - mContentRect.right, mContentRect.bottom);
			canvas2.rotate(180, mContentRect.width(), 0);
			mEdgeEffectBottom.setSize(mContentRect.width(), mContentRect.height());
			if (mEdgeEffectBottom.draw(canvas2))
			{
				needsInvalidate = true;
			}
			canvas2.restoreToCount(restoreCount);
		}

		if (!mEdgeEffectLeft.isFinished())
		{
			final int restoreCount = canvas2.save();
			canvas2.translate(mContentRect.left, mContentRect.bottom);
			canvas2.rotate(-90, 0, 0);
			mEdgeEffectLeft.setSize(mContentRect.height(), mContentRect.width());
			if (mEdgeEffectLeft.draw(canvas2))
			{
				needsInvalidate = true;
			}
			canvas2.restoreToCount(restoreCount);
		}

		if (!mEdgeEffectRight.isFinished())
		{
			final int restoreCount = canvas2.save();
			canvas2.translate(mContentRect.right, mContentRect.top);
			canvas2.rotate(90, 0, 0);
			mEdgeEffectRight.setSize(mContentRect.height(), mContentRect.width());
			if (mEdgeEffectRight.draw(canvas2))
			{
				needsInvalidate = true;
			}
			canvas2.restoreToCount(restoreCount);
		}

		// draw returns true while a glow is still animating, so frames keep being requested until
		// every glow finishes.
		if (needsInvalidate)
		{
			ViewCompat.postInvalidateOnAnimation(this);
		}

	}

	@Override
	public void onDraw(Canvas canvas2)
	{
		drawEdgeEffectsUnclipped(canvas2);
	}

	/**** END OF EDGE EFFECT FUNCTIONS ****/

	private void init(Context context)
	{
		ctx = context;
		// Both detectors are created here, before setDefaults runs, and onTouchEvent uses them on
		// every event.
		scaleGestureListener = new MyScaleGestureListener(this);
		scaleGestureDetector = new ScaleGestureDetector(ctx, scaleGestureListener);
		activePointerId = -1;
		downOnSash = false;
		mScroller = new OverScroller(context);

		mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
		mEdgeEffectLeft = new EdgeEffectCompat(context);
		mEdgeEffectTop = new EdgeEffectCompat(context);
		mEdgeEffectRight = new EdgeEffectCompat(context);
		mEdgeEffectBottom = new EdgeEffectCompat(context);
	}

	/** Current viewport, in axis units. */
	private RectF mCurrentViewport;

	private Rect mContentRect = new Rect();

	/** Current height and width of the surface used by the scroller */
	private android.graphics.Point mSurfaceSizeBuffer = new android.graphics.Point();

	private OverScroller mScroller;
	private RectF mScrollerStartViewport = new RectF(); // Viewport at the start of a scroll or fling.

	private GestureDetectorCompat mGestureDetector;

	/** Edge effects and whether each is currently showing */
	private EdgeEffectCompat mEdgeEffectLeft;
	private EdgeEffectCompat mEdgeEffectTop;
	private EdgeEffectCompat mEdgeEffectRight;
	private EdgeEffectCompat mEdgeEffectBottom;
	private boolean mEdgeEffectLeftActive;
	private boolean mEdgeEffectTopActive;
	private boolean mEdgeEffectRightActive;
	private boolean mEdgeEffectBottomActive;

	/**
	 * Handles scrolls and flings, moving the viewport and pulling the edge effects.
	 */
	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// A new touch clears the glows, records the start viewport and stops any running
			// fling. Returning true is required for GestureDetector to deliver the later scroll
			// and fling callbacks of this gesture.
			releaseEdgeEffects();
			mScrollerStartViewport.set(mCurrentViewport);
			mScroller.forceFinished(true);
			ViewCompat.postInvalidateOnAnimation(TouchVectorView1.this);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// distanceX and distanceY are the pixels scrolled since the previous callback
			// (previous position minus current), zeroed on any axis the panning direction
			// disallows.
			float dx = canDragHorizontally ? distanceX : 0.0f;
			float dy = canDragVertically ? distanceY : 0.0f;

			// Pixel distances converted to viewport units
			float viewportOffsetX = mCurrentViewport.width() * dx / mContentRect.width();
			// Screen y grows downward while V grows upward, hence the minus sign.
			float viewportOffsetY = -dy * mCurrentViewport.height() / mContentRect.height();
			computeScrollSurfaceSize(mSurfaceSizeBuffer);
			// These are the pixel positions the viewport would reach before clamping; a value
			// below 0 or past the surface minus the content means the drag went beyond an edge,
			// which drives the pulls below. Example: content 500 px and scrolledX -50 pull the
			// left glow with -0.1.
			int scrolledX = (int) (mSurfaceSizeBuffer.x
					* (mCurrentViewport.left + viewportOffsetX - axisMinU) / (axisMaxU - axisMinU));
			int scrolledY = (int) (mSurfaceSizeBuffer.y
					* (axisMaxV - mCurrentViewport.bottom - viewportOffsetY) / (axisMaxV - axisMinV));
			// These are computed from the viewport before setViewportBottomLeft moves it.
			boolean canScrollX = (mCurrentViewport.left > axisMinU || mCurrentViewport.right < axisMaxU);
			boolean canScrollY = (mCurrentViewport.top > axisMinV || mCurrentViewport.bottom < axisMaxV);
			setViewportBottomLeft(mCurrentViewport.left + viewportOffsetX, mCurrentViewport.bottom + viewportOffsetY);

			if (canScrollX && scrolledX < 0)
			{
				mEdgeEffectLeft.onPull(scrolledX / (float) mContentRect.width());
				mEdgeEffectLeftActive = true;
			}
			if (canScrollY && scrolledY < 0)
			{
				mEdgeEffectTop.onPull(scrolledY / (float) mContentRect.height());
				mEdgeEffectTopActive = true;
			}
			if (canScrollX && scrolledX > mSurfaceSizeBuffer.x - mContentRect.width())
			{
				mEdgeEffectRight.onPull((scrolledX - mSurfaceSizeBuffer.x + mContentRect.width())
						/ (float) mContentRect.width());
				mEdgeEffectRightActive = true;
			}
			if (canScrollY && scrolledY > mSurfaceSizeBuffer.y - mContentRect.height())
			{
				mEdgeEffectBottom.onPull((scrolledY - mSurfaceSizeBuffer.y + mContentRect.height())
						/ (float) mContentRect.height());
				mEdgeEffectBottomActive = true;
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			float vx = canDragHorizontally ? velocityX : 0.0f;
			float vy = canDragVertically ? velocityY : 0.0f;
			// The velocities are negated because content moves opposite to the finger: a rightward
			// fling lowers the scroll position.
			fling((int) -vx, (int) -vy);
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// The scale detector sees every event first, whatever the panning type.
		boolean retVal = scaleGestureDetector.onTouchEvent(ev);

		// With DRAG_NO_GLOW the result of dragDetection is returned as is, without
		// super.onTouchEvent; with FLING_NO_GLOW, or with dragging off, only the scale result and
		// the superclass decide.
		if (dragEnable)
			if (PanningType.DRAG_NO_GLOW == panningType)
				return dragDetection(ev);
			else if (PanningType.FLING_WITH_GLOW == panningType)
				retVal = mGestureDetector.onTouchEvent(ev) || retVal;
		// else, do nothing
		return retVal || super.onTouchEvent(ev);
	}

	private void setDefaults()
	{
		this.setPanningDirection(PanningDirection.BOTH);
		dragEnable = true;
		enableScrolling(false);
		setPanningType(PanningType.DRAG_NO_GLOW);
	}

	private boolean dragDetection(MotionEvent ev)
	{
		Log.d("touch", "TouchVectorView.dragDetection()");
		boolean out = true;
		final int action = MotionEventCompat.getActionMasked(ev);

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
		{
			// For ACTION_DOWN the action index is that of the first pointer; every position starts
			// at the touch, so the first move's delta is measured from here.
			final int pointerIndex = MotionEventCompat.getActionIndex(ev);
			final float x = MotionEventCompat.getX(ev, pointerIndex);
			final float y = MotionEventCompat.getY(ev, pointerIndex);
			lastTouchX = x;
			lastTouchY = y;
			posX = x;
			posY = y;
			dragStartX = x;
			dragStartY = y;

			// Save the ID of this pointer
			activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
			downOnSash = false;
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			// With the pointer released, any moves that arrive before a new down find no index and
			// do nothing.
			activePointerId = -1;
			onFingerUp();
			// The up event is reported as unhandled, and scrolling is requested through
			// onFingerUp.
			out = false;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		{
			activePointerId = -1;
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			// Find the index of the active pointer and fetch its position
			final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
			Log.d("ontouch", "pointerIndex = " + pointerIndex);
			if (pointerIndex >= 0)
			{
				final float x = MotionEventCompat.getX(ev, pointerIndex);
				final float y = MotionEventCompat.getY(ev, pointerIndex);

				// Calculate the distance moved
				float dx = x - lastTouchX;
				float dy = y - lastTouchY;

				posX += dx;
				posY += dy;
				// onMove runs before lastTouchX and lastTouchY are updated because it derives the
				// step as posX - lastTouchX; reversing the order would make that step zero.
				// Example: last x 100 and new x 112 give dx 12, posX 112 and a 12 px shift.
				onMove();
				lastTouchX = x;
				lastTouchY = y;
			}
			break;
		}
		}
		return out;
	}

	/**
	 * called when an object is dragged
	 */
	private void onMove()
	{
		// downOnSash is cleared on every ACTION_DOWN. While it holds, each move grows the view by 2 px
		// instead of panning.
		if (downOnSash)
			tryChangeHeight(2);
		else if (panningDirection == PanningDirection.HORIZONTAL)
		{
			int nPixels = (int) (posX - lastTouchX);
			moveCamera(nPixels, 0);
		}
		else if (panningDirection == PanningDirection.VERTICAL)
		{
			int nPixels = (int) (posY - lastTouchY);
			moveCamera(0, nPixels);
		}
		else
		{
			// BOTH shifts by both steps, each truncated toward zero to whole pixels.
			moveCamera((int) (posX - lastTouchX), (int) (posY - lastTouchY));
		}
	}

	protected void onFingerUp()
	{
		enableScrolling(true);
	}

	protected void enableScrolling(boolean enable)
	{
		// The flag is stored only while a ScrollView is attached to scroll; otherwise the call has
		// no effect.
		if (this.scroll != null)
			this.scrollEnable = enable;
	}

	private boolean tryChangeHeight(int dy)
	{
		boolean out = false;

		// Changes the height through the layout params and refuses any target under 100 px; the
		// result tells whether it was applied. Example: height 120 and dy 2 give 122, while height
		// 97 and dy 2 give 99, which is rejected.
		ViewGroup.LayoutParams coord = this.getLayoutParams();
		int ch = this.getHeight();
		int th = ch + dy;
		if (th >= 100)
		{
			coord.height = th;
			this.setLayoutParams(coord);
			out = true;
		}
		return out;
	}

	protected enum PanningDirection
	{
		VERTICAL, HORIZONTAL, BOTH
	};

	public void setPanningDirection(PanningDirection panningDirection)
	{
		// panningDirection steers onMove in drag mode, while the two flags below zero out axes in
		// the gesture listener's scrolls and flings.
		this.panningDirection = panningDirection;
		if ((PanningDirection.HORIZONTAL == panningDirection)
						|| (PanningDirection.BOTH == panningDirection))
		{
			canDragHorizontally = true;
		}
		else
		{
			canDragHorizontally = false;
		}
		if ((PanningDirection.VERTICAL == panningDirection)
						|| (PanningDirection.BOTH == panningDirection))
		{
			canDragVertically = true;
		}
		else
		{
			canDragVertically = false;
		}
	}

	protected static enum PanningType
	{
		DRAG_NO_GLOW, FLING_NO_GLOW, FLING_WITH_GLOW
	};

	public void setDragEnable(boolean dragEnable)
	{
		this.dragEnable = dragEnable;

	}

	public void setPanningType(PanningType panningType)
	{
		// onTouchEvent reads this on every event, so a new type takes effect with the next event.
		this.panningType = panningType;

	}

}
