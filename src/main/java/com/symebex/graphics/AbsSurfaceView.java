/*
 * Base class for a SurfaceView that redraws continuously on its own thread, with subclasses
 * supplying doDraw. The surface callbacks control the thread: surfaceCreated starts a new render
 * thread, and surfaceDestroyed clears its running flag and waits for it to end, so drawing stops
 * before the surface goes away.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class AbsSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
	
    protected int width, height;
    
	public AbsSurfaceView(Context ctx) {
		super(ctx);
		// Registering as the holder's callback is what makes surfaceCreated and surfaceDestroyed
		// run, and those start and stop the drawing thread.
		holder = getHolder();
		holder.addCallback(this);
	}

	public AbsSurfaceView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		holder = getHolder();
		holder.addCallback(this);
	}

	public AbsSurfaceView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		holder = getHolder();
		holder.addCallback(this);
	}
	protected MyThread thread;
	protected SurfaceHolder holder;
	protected boolean drawingVarsAreValid = false;
	protected boolean sizesAreValid = false;
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is taken from the specs whatever their mode, so the view fills the space the
		// parent offers.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		sizesAreValid = true;
	}

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is built on each creation because a Java Thread cannot be started twice.
		thread = new MyThread(holder);
		thread.setRunning(true);
		thread.start();
	}

	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		thread.setRunning(false);
		// The join is retried until it succeeds, so this method does not return while the thread
		// may still be drawing.
		while(retry) {
			try {
				thread.join();
				retry = false;
			}catch(Exception e){
				
			}
		}
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
		
	}
	
	public class MyThread extends Thread {
		
		Canvas mcanvas;
		boolean refreshing = false;
		SurfaceHolder holder;
		
		public MyThread(SurfaceHolder holder) {
			this.holder = holder;
		}
		
		void setRunning(boolean b) {
			refreshing = b;
		}
		
		@Override
		public void run() {
			super.run();
			while (refreshing) {
				// lockCanvas can return null while the surface is not ready; those passes skip
				// drawing and loop again.
				mcanvas = holder.lockCanvas();
				if (mcanvas != null) {
					doDraw(mcanvas);
					holder.unlockCanvasAndPost(mcanvas);
				}
			}
		}
	}

	abstract protected void doDraw(Canvas canvas);

	
	public void stopDrawing() {
		thread.setRunning(false);
	}


}
