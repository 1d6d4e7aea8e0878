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
 * A VectorView that adds pinch zoom, panning either by plain drag or by fling with edge glows, and
 * a sash drag that changes the view's height.
 */
public class TouchVectorView extends VectorView {

public enum PanningDirection {VERTICAL, HORIZONTAL, BOTH};
public enum PanningType {DRAG_NO_GLOW, FLING_WITH_GLOW};

protected Context ctx;

protected ScaleGestureDetector scaleGestureDetector;
protected MyScaleGestureListener scaleGestureListener;

protected float posX;
protected float posY;
protected float lastTouchX;
protected float lastTouchY;
protected float dragStartX;
protected float dragStartY;

protected int activePointerId = -1;

// data limits
protected float axisMinU, axisMaxU, axisMinV, axisMaxV;

// directions that are enabled for panning
protected PanningDirection panningDirection;

private boolean canDragVertically;
private boolean canDragHorizontally;

protected ScrollView scroll;

protected boolean downOnSash;

private GestureDetectorCompat mGestureDetector;

// border glows
private EdgeEffectCompat mEdgeEffectLeft;
private EdgeEffectCompat mEdgeEffectTop;
private EdgeEffectCompat mEdgeEffectRight;
private EdgeEffectCompat mEdgeEffectBottom;
private boolean mEdgeEffectLeftActive;
private boolean mEdgeEffectTopActive;
private boolean mEdgeEffectRightActive;
private boolean mEdgeEffectBottomActive;

protected boolean panningEnabled;
protected boolean pinchToZoomEnabled;
protected boolean sashEnabled;
protected PanningType panningType;

protected RectF mCurrentViewport;

private Rect mContentRect;

private OverScroller mScroller;
private android.graphics.Point mSurfaceSizeBuffer = new android.graphics.Point();
private RectF mScrollerStartViewport = new RectF(); // Viewport at the start of a scroll or fling.


public TouchVectorView(Context context) {
	super(context);
	mContentRect = new Rect();
	init(context);
	setDefaults();
}

public TouchVectorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContentRect = new Rect();
    init(context);
	setDefaults();
}

public TouchVectorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContentRect = new Rect();
    init(context);
	setDefaults();
}

private void init(Context context) {
	this.ctx = context;
    scaleGestureListener = new MyScaleGestureListener(this);
    scaleGestureDetector = new ScaleGestureDetector(ctx, scaleGestureListener);
    this.activePointerId = -1;
    this.downOnSash = false;
    
    // panning & zooming
    mScroller = new OverScroller(context);
    mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
    mEdgeEffectLeft = new EdgeEffectCompat(context);
    mEdgeEffectTop = new EdgeEffectCompat(context);
    mEdgeEffectRight = new EdgeEffectCompat(context);
    mEdgeEffectBottom = new EdgeEffectCompat(context);
}

private void setDefaults(){
	this.setPanningDirection(PanningDirection.BOTH);
	this.setPanningType(PanningType.DRAG_NO_GLOW);
    this.enablePanning(true);
    this.enableSash(true);
    this.enablePinchToZoom(true);
}

// Set up the content rect when the view dimensions change.
@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    
	// The content rect excludes padding. The viewport starts as that rect converted into axis
	// coordinates, and it replaces any viewport set earlier through setViewport.
	int Ax = this.getPaddingLeft();
	int Ay = this.getPaddingTop();
	int Bx = this.getWidth() - this.getPaddingRight();
	int By = this.getHeight() - this.getPaddingBottom();
	mContentRect.set(Ax, Ay, Bx, By);

	// Initialize the viewport for the window 
	float Au = axis.calcU(Ax);
	float Bu = axis.calcU(Bx);
	float Av = axis.calcV(Ay);
	float Bv = axis.calcV(By);
	mCurrentViewport = new RectF(Au, Av, Bu, Bv);
}

private void fling(int velocityX, int velocityY) {
    this.releaseEdgeEffects();
    
    // Flings use math in pixels (as opposed to math based on virtual coordinates).
    this.computeScrollSurfaceSize(mSurfaceSizeBuffer);
    mScrollerStartViewport.set(mCurrentViewport);
    // Converts the viewport's left and bottom into pixel offsets on the zoomed surface. For
    // example, with U from 0 to 10, a left edge at 4 and a 2000 px surface, startX is 800. Y is
    // measured down from axisMaxV, because screen y grows downward.
    int startX = (int)(mSurfaceSizeBuffer.x * (mScrollerStartViewport.left - axisMinU) / (axisMaxU - axisMinU));
    int startY = (int)(mSurfaceSizeBuffer.y * (axisMaxV - mScrollerStartViewport.bottom) / (axisMaxV - axisMinV));
    
    // Stops any running fling first, so the new one starts from the current viewport.
    mScroller.forceFinished(true);
    mScroller.fling(
	        startX,
	        startY,
	        velocityX,
	        velocityY,
	        0, mSurfaceSizeBuffer.x - mContentRect.width(),
	        0, mSurfaceSizeBuffer.y - mContentRect.height(),
	        mContentRect.width() / 2,
	        mContentRect.height() / 2);
	    ViewCompat.postInvalidateOnAnimation(this);
}

/**
 * Clearing the active flags lets the next fling absorb into each edge again.
 */
private void releaseEdgeEffects() {
    mEdgeEffectLeftActive
            = mEdgeEffectTopActive
            = mEdgeEffectRightActive
            = mEdgeEffectBottomActive = false;
    mEdgeEffectLeft.onRelease();
    mEdgeEffectTop.onRelease();
    mEdgeEffectRight.onRelease();
    mEdgeEffectBottom.onRelease();
}

/**
 * Computes the current scrollable surface size, in pixels. For example, if the entire content
 * area is visible, this is simply the current size of {@link #mContentRect}. If the content
 * is zoomed in 200% in both directions, the returned size will be twice as large horizontally
 * and vertically.
 */
private void computeScrollSurfaceSize(android.graphics.Point out) {
    // Both axis ranges must be non-empty and the viewport must have a non-zero size, or the
    // division is meaningless. For example, a 1000 px content width, a U range of 10 and a
    // viewport 5 wide give a 2000 px surface.
    out.set(
            (int) (mContentRect.width() * (axisMaxU - axisMinU) / mCurrentViewport.width()),
            (int) (mContentRect.height() * (axisMaxV - axisMinV) / mCurrentViewport.height()));
}

private void setViewportBottomLeft(float u, float v){
    /**
     * Sets the current viewport (defined by {@link #mCurrentViewport}) to the given
     * X and Y positions. Note that the Y value represents the bottom of the viewport,
     * so the scroll view's Y position would be {@code currentViewport.top - y}.
     */
    float curWidthU = mCurrentViewport.width();
    float curHeightV = mCurrentViewport.height();

    // Constrains within the scroll range. The scroll range is simply the viewport extremes
    // (axisMinU, axisMaxU, etc.) minus the viewport size. For example, if the extremes were 0 and 10,
    // and the viewport size was 2, the scroll range would be 0 to 8.

    u = Math.max(axisMinU, Math.min(u, axisMaxU - curWidthU));
    v = Math.max(axisMinV + curHeightV, Math.min(v, axisMaxV));
    // The top of the viewport ends up at v minus its height. For example, a height of 2 and a
    // bottom of 6 give cameraV -4 and a top of 4.
    float cameraV = curHeightV - v;

    mCurrentViewport.set(u, -cameraV, u + curWidthU, v);
    
    int x = (int)axis.pixelsOf(u);
    int y = (int)axis.pixelsOf(cameraV);
    axis.moveCameraTo(u,  cameraV);
    
    // Invalidates the view to update the view offsets. Field drawing is done in the onDraw(Canvas)
    // method.
    ViewCompat.postInvalidateOnAnimation(this);

    // Old and new positions are passed as the same pixel values, so listeners learn the current
    // position but not the change.
    this.onScrollChanged(x, y, x, y);
}

@Override
public void computeScroll() {
    super.computeScroll();

    boolean needsInvalidate = false;

    if (mScroller.computeScrollOffset()) {
        // A fling is still running: follow the scroller's position in pixels.
        this.computeScrollSurfaceSize(mSurfaceSizeBuffer);
        int currX = mScroller.getCurrX();
        int currY = mScroller.getCurrY();

        boolean canScrollX = mCurrentViewport.left > axisMinU || mCurrentViewport.right < axisMaxU;
        boolean canScrollY = mCurrentViewport.top > axisMinV || mCurrentViewport.bottom < axisMaxV;

        // Absorb the remaining velocity into a glow when the fling runs past an edge.
        if (canScrollX && currX < 0 && mEdgeEffectLeft.isFinished() && !mEdgeEffectLeftActive) {
            mEdgeEffectLeft.onAbsorb((int) OverScrollerCompat.getCurrVelocity(mScroller));
            mEdgeEffectLeftActive = true;
            needsInvalidate = true;
        }
        else if (canScrollX && currX > mSurfaceSizeBuffer.x - mContentRect.width()
                && mEdgeEffectRight.isFinished() && !mEdgeEffectRightActive) {
            mEdgeEffectRight.onAbsorb((int) OverScrollerCompat.getCurrVelocity(mScroller));
            mEdgeEffectRightActive = true;
            needsInvalidate = true;
        }

        if (canScrollY && currY < 0 && mEdgeEffectTop.isFinished() && !mEdgeEffectTopActive) {
            mEdgeEffectTop.onAbsorb((int) OverScrollerCompat.getCurrVelocity(mScroller));
            mEdgeEffectTopActive = true;
            needsInvalidate = true;
        }
        else if (canScrollY && currY > mSurfaceSizeBuffer.y - mContentRect.height()
                && mEdgeEffectBottom.isFinished() && !mEdgeEffectBottomActive) {
            mEdgeEffectBottom.onAbsorb((int) OverScrollerCompat.getCurrVelocity(mScroller));
            mEdgeEffectBottomActive = true;
            needsInvalidate = true;
        }

        // Converts the scroller's pixel position back into axis coordinates.
        float currU = axisMinU + (axisMaxU - axisMinU) * currX / mSurfaceSizeBuffer.x;
        float currV = axisMaxV - (axisMaxV - axisMinV) * currY / mSurfaceSizeBuffer.y;
        setViewportBottomLeft(currU, currV);
    }

    if (needsInvalidate) {
        ViewCompat.postInvalidateOnAnimation(this);
    }
}

/**
 * The gesture listener, used for handling scrolls and flings.
 */
private final GestureDetector.SimpleOnGestureListener mGestureListener
        = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDown(MotionEvent e) {
        // Any running fling is stopped and the glows are released when a finger goes down.
        // Returning true is needed so the detector receives the rest of the gesture.
        TouchVectorView.this.releaseEdgeEffects();
        mScrollerStartViewport.set(mCurrentViewport);
        mScroller.forceFinished(true);

    	int action = MotionEventCompat.getActionMasked(e);

    	switch (action){
    	case MotionEvent.ACTION_DOWN:{
			final int pointerIndex = MotionEventCompat.getActionIndex(e);
	        final float x = MotionEventCompat.getX(e, pointerIndex);
	        final float y = MotionEventCompat.getY(e, pointerIndex);
	
	        TouchVectorView.this.lastTouchX = x;
	        TouchVectorView.this.lastTouchY = y;
	        TouchVectorView.this.posX = x;
	        TouchVectorView.this.posY = y;
	        dragStartX = x;
	        dragStartY = y;
	        TouchVectorView.this.activePointerId = MotionEventCompat.getPointerId(e, pointerIndex);
	        // posY must be set before this, because checkSash reads it.
	        checkSash();
			break;
		}
	    }
	
	    ViewCompat.postInvalidateOnAnimation(TouchVectorView.this);
    
    return true;
    	}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolling uses math based on the viewport (as opposed to math using pixels).
        // Pixel offset is the offset in screen pixels, while viewport offset is the
        // offset within the current viewport. For additional information on surface sizes
        // and pixel offsets, see the docs for {@link computeScrollSurfaceSize()}.
    	float pixelOffsetX = canDragHorizontally ? distanceX : 0;
    	float pixelOffsetY = canDragVertically ? distanceY : 0;
		// Converts the pixel distance into axis units. For example, a viewport 5 wide shown on
		// 1000 px turns 100 px into 0.5. V is negated because V grows upward while screen y grows
		// downward.
		float viewportOffsetU = pixelOffsetX * mCurrentViewport.width() / mContentRect.width();
    	float viewportOffsetV = -pixelOffsetY * mCurrentViewport.height() / mContentRect.height();
    	
        // Updates the viewport, refreshes the display.
        TouchVectorView.this.computeScrollSurfaceSize(mSurfaceSizeBuffer);
        // These offsets are computed from the unclamped target, before setViewportBottomLeft
        // clamps it. That lets them fall below 0 or beyond the scroll range, and that overshoot
        // drives the glow pulls below.
        int scrolledX = (int)(mSurfaceSizeBuffer.x * (mCurrentViewport.left + viewportOffsetU - axisMinU) / (axisMaxU - axisMinU));
        int scrolledY = (int)(mSurfaceSizeBuffer.y * (axisMaxV - mCurrentViewport.bottom - viewportOffsetV) / (axisMaxV - axisMinV));
        // This is evaluated before the viewport moves. A viewport that already covers the whole
        // range never shows glows.
        boolean canScrollX = mCurrentViewport.left > axisMinU || mCurrentViewport.right < axisMaxU;
        boolean canScrollY = mCurrentViewport.top > axisMinV || mCurrentViewport.bottom < axisMaxV;
        setViewportBottomLeft(mCurrentViewport.left + viewportOffsetU, mCurrentViewport.bottom + viewportOffsetV);
        

        // Pulls the edge glows when the scroll goes past the content borders.
        if (canScrollX && scrolledX < 0) {
            mEdgeEffectLeft.onPull(scrolledX / (float) mContentRect.width());
            mEdgeEffectLeftActive = true;
        }
        if (canScrollY && scrolledY < 0) {
            mEdgeEffectTop.onPull(scrolledY / (float) mContentRect.height());
            mEdgeEffectTopActive = true;
        }
        if (canScrollX && scrolledX > mSurfaceSizeBuffer.x - mContentRect.width()) {
            // The pull is the overshoot past the far limit as a fraction of the content size. For
            // example, scrolledX 1100 on a 2000 px surface with a 1000 px width gives 0.1.
            mEdgeEffectRight.onPull(
                    (scrolledX - mSurfaceSizeBuffer.x + mContentRect.width()) / (float) mContentRect.width());
            mEdgeEffectRightActive = true;
        }
        if (canScrollY && scrolledY > mSurfaceSizeBuffer.y - mContentRect.height()) {
            mEdgeEffectBottom.onPull(
                    (scrolledY - mSurfaceSizeBuffer.y + mContentRect.height()) / (float) mContentRect.height());
            mEdgeEffectBottomActive = true;
        }
        return true;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	float finalX = TouchVectorView.this.canDragHorizontally ? velocityX : 0;
    	float finalY = TouchVectorView.this.canDragVertically ? velocityY : 0;
        // GestureDetector velocities follow the finger, while the scroller works in scroll offsets
        // that grow the other way, so both are negated. A finger moving right flings toward
        // smaller offsets.
        TouchVectorView.this.fling((int)-finalX, (int)-finalY);
        return true;
    }
};

private void drawEdgeEffectsUnclipped(Canvas canvas) {
    // The methods below rotate and translate the canvas as needed before drawing the glow,
    // since EdgeEffectCompat always draws a top-glow at 0,0.
    boolean needsInvalidate = false;

    if (!mEdgeEffectTop.isFinished()) {
        final int restoreCount = canvas.save();
        canvas.translate(mContentRect.left, mContentRect.top);
        mEdgeEffectTop.setSize(mContentRect.width(), mContentRect.height());
        // draw returns true while the glow is still animating, so the view keeps redrawing until
        // it ends.
        if (mEdgeEffectTop.draw(canvas)) {
            needsInvalidate = true;
        }
        canvas.restoreToCount(restoreCount);
    }

    if (!mEdgeEffectBottom.isFinished()) {
        final int restoreCount = canvas.save();
        // EdgeEffect draws a top glow from 0,0. Rotating 180 degrees about (width, 0) and shifting
        // by (2*left - right, bottom) maps that strip onto the bottom edge, facing upward.
        canvas.translate(2 * mContentRect.left - mContentRect.right, mContentRect.bottom);
        canvas.rotate(180, mContentRect.width(), 0);
        mEdgeEffectBottom.setSize(mContentRect.width(), mContentRect.height());
        if (mEdgeEffectBottom.draw(canvas)) {
            needsInvalidate = true;
        }
        canvas.restoreToCount(restoreCount);
    }

    if (!mEdgeEffectLeft.isFinished()) {
        final int restoreCount = canvas.save();
        // The canvas is rotated, so the width and height given to setSize below are swapped.
        canvas.translate(mContentRect.left, mContentRect.bottom);
        canvas.rotate(-90, 0, 0);
        mEdgeEffectLeft.setSize(mContentRect.height(), mContentRect.width());
        if (mEdgeEffectLeft.draw(canvas)) {
            needsInvalidate = true;
        }
        canvas.restoreToCount(restoreCount);
    }

    if (!mEdgeEffectRight.isFinished()) {
        final int restoreCount = canvas.save();
        canvas.translate(mContentRect.right, mContentRect.top);
        canvas.rotate(90, 0, 0);
        mEdgeEffectRight.setSize(mContentRect.height(), mContentRect.width());
        if (mEdgeEffectRight.draw(canvas)) {
            needsInvalidate = true;
        }
        canvas.restoreToCount(restoreCount);
    }

    if (needsInvalidate) {
        ViewCompat.postInvalidateOnAnimation(this);
    }
}

@Override
public void onDraw(Canvas canvas) {
	this.drawEdgeEffectsUnclipped(canvas);

}

@Override
 public boolean onTouchEvent(MotionEvent event) {
	boolean out = false;
	
	// Every event reaches the scale detector, but its result is replaced whenever panning or the
	// sash is enabled.
	if (this.pinchToZoomEnabled)
		out = this.scaleGestureDetector.onTouchEvent(event);
	if (this.panningEnabled || this.sashEnabled){
		// A touch that started on the sash always goes to drag detection, even in fling mode, so
		// the drag resizes the view instead of panning it.
		if (PanningType.DRAG_NO_GLOW == this.panningType || downOnSash)
		out = dragDetection(event);
		else if (PanningType.FLING_WITH_GLOW == this.panningType)
			out = this.mGestureDetector.onTouchEvent(event);
	}
	return out; 
}

private void checkSash(){
    // A touch counts as on the sash when it lands below half of the view height.
    this.downOnSash = posY > this.getHeight() / 2;
}

private boolean dragDetection(MotionEvent ev){
	Log.d("touch", "TouchVectorView.dragDetection()");
	boolean out = true;
	
    int action = MotionEventCompat.getActionMasked(ev);

    int pointerIndex;
    float x, y, dx, dy;

    switch (action) {
    case MotionEvent.ACTION_DOWN: {
        pointerIndex = MotionEventCompat.getActionIndex(ev);
        x = MotionEventCompat.getX(ev, pointerIndex);
        y = MotionEventCompat.getY(ev, pointerIndex);

        // Remember where we started (for dragging)
        lastTouchX = x;
        lastTouchY = y;
        posX = x;
        posY = y;
        dragStartX = x;
        dragStartY = y;
        // Save the ID of this pointer (for dragging)
        activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        checkSash();
    } break;

    case MotionEvent.ACTION_MOVE: {
        // Find the index of the active pointer and fetch its position
        pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
        Log.d("ontouch", "pointerIndex = " + pointerIndex);

        if (pointerIndex >= 0){
        	x = MotionEventCompat.getX(ev, pointerIndex);
        	y = MotionEventCompat.getY(ev, pointerIndex);
        
	        // Calculate the distance moved
	        dx = x - lastTouchX;
	        dy = y - lastTouchY;
	
	        // lastTouchX and lastTouchY are updated only after onMove, so posX - lastTouchX inside
	        // onMove equals this event's dx.
	        posX += dx;
	        posY += dy;
	        
	        out = onMove();
	
	        // Remember this touch position for the next move event
	        lastTouchX = x;
	        lastTouchY = y;
        }
    } break;

    case MotionEvent.ACTION_UP: {
        activePointerId = -1;
        onFingerUp();
        out = false;
    } break;

    case MotionEvent.ACTION_CANCEL: {
        // Unlike UP, this leaves downOnSash unchanged until the next down event evaluates it
        // again.
        activePointerId = -1;
    } break;
    }
	return out;
}

private boolean onMove(){
	  if (this.downOnSash && this.sashEnabled) {
          int nPixels = (int) (posY - lastTouchY);
          tryChangeHeight(nPixels);
      }
      else if (this.panningEnabled){
      	if (this.panningDirection == PanningDirection.HORIZONTAL){
      		int nPixels = (int)(posX - lastTouchX);
      		this.moveCamera(nPixels, 0);
      		Log.d("touch","nPixels = " + Integer.toString(nPixels));
      	}
      	else if (this.panningDirection == PanningDirection.VERTICAL){
      		int nPixels = (int) (posY - lastTouchY);
      		this.moveCamera(0,  nPixels);
      	}
      	else {
      		this.moveCamera((int)(posX - lastTouchX), (int)(posY - lastTouchY));
      		Log.d("touch","Horizontal pixels = " + Integer.toString((int)(posX - lastTouchX)));
      	}
      }
  return true;
}

protected void onFingerUp(){
	this.downOnSash = false;
}

private boolean tryChangeHeight(int delta){
	boolean changed = false;
	ViewGroup.LayoutParams params = this.getLayoutParams();
	int newHeight = (params.height < 0 ? this.getHeight() : params.height) + delta;
	
	// Changes that would bring the height below 100 px are rejected, not clamped. For example, a
	// height of 120 with a delta of -30 stays at 120.
	if (newHeight >= 100){
		params.height = newHeight;
		this.setLayoutParams(params);
		changed = true;
	}
	return changed;
}

public void setPanningType(PanningType type){
	this.panningType = type;
}

public void setPanningDirection(PanningDirection panningDirection) {
	this.panningDirection = panningDirection;
	
	if (PanningDirection.HORIZONTAL == panningDirection ||
		PanningDirection.BOTH == panningDirection){
		this.canDragHorizontally = true;
	}
	else {
		this.canDragHorizontally = false;
	}

	if (PanningDirection.VERTICAL == panningDirection ||
		PanningDirection.BOTH == panningDirection){
		this.canDragVertically = true;
	}
	else {
		this.canDragVertically = false;
	}
}

/**
 * Each max must exceed its min, because scroll and fling divide by these differences.
 */
public void setDomainAndRange(float _axisMinU, float _axisMaxU, float _axisMinV, float _axisMaxV){
	this.axisMinU = _axisMinU;
	this.axisMaxU = _axisMaxU;
	this.axisMinV = _axisMinV;
	this.axisMaxV = _axisMaxV;
}

public void setViewport(float Au, float Av, float Bu, float Bv){
	this.mCurrentViewport = new RectF(Au, Av, Bu, Bv);
}

public void enablePanning(boolean enable){
	this.panningEnabled = enable;
}

public void enablePinchToZoom(boolean enable){
	this.pinchToZoomEnabled = enable;
}

public void enableSash(boolean enable){
	this.sashEnabled = enable;
}
}
