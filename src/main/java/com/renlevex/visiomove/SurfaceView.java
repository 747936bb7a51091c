/*
 * Base Android surface view that routes touch input to native methods and leaves surface setup,
 * disposal and rendering to subclasses such as VkSurfaceView. The touch listener copies each
 * handled event into a FIFO and then asks for a render. Later, flushEventQueue drains that FIFO in
 * order, passing each event to TouchEventDispatcher, which calls the native dispatch methods. The
 * FIFO is shared between these paths and is locked on each access.
 */
package com.renlevex.visiomove;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

public abstract class SurfaceView extends android.view.SurfaceView
		implements SurfaceHolder.Callback {

	/**
	 * Returns true for the listed actions so the view keeps getting the rest of the gesture. Any
	 * other action returns false and is not queued.
	 */
	protected class OnTouchListener implements android.view.View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// ACTION_DOWN has no break: after saving the position it falls through, so it
					// is queued like the other actions.
					mLastTouchDownX = event.getX();
					mLastTouchDownY = event.getY();
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_2_UP:
				case MotionEvent.ACTION_POINTER_3_DOWN:
				case MotionEvent.ACTION_POINTER_3_UP:
					// Takes the same lock as flushEventQueue, so a push cannot interleave with a
					// drain running on another thread.
					synchronized (mEventQueue) {
						// obtainNoHistory stores a new event without historical samples, so the
						// queued copy stays valid after the framework reuses the original.
						mEventQueue.pushEvent(MotionEvent.obtainNoHistory(event));
					}
					// The render request is what gets the just-queued event flushed and passed to
					// native code.
					requestRender();
					return true;
			}
			return false;
		}
	}

	/** The view handle */
	private long mViewCPtr;

	private static final String TAG = "SurfaceView";

	/** is rendering requested */
	protected boolean mRenderRequested = false;

	/** is rendering enabled */
	protected boolean mRenderingEnabled = false;

	/**
	 * The dispose status
	 */
	private boolean mIsDestroyed;

	/** The last touch down X position. */
	private float mLastTouchDownX;

	/** The last touch down Y position. */
	private float mLastTouchDownY;

	/** A FIFO of pending touch events. */
	private final EventQueue mEventQueue = new EventQueue();

	/** The OnTouchListener that queues touch events and requests a render. */
	private final OnTouchListener mTouchListener = new OnTouchListener();

	private boolean mDoRender = false;

	/**
	 * The view starts marked destroyed with 1x1 bounds until layout gives it a real size. The
	 * native handle is kept as passed.
	 */
	SurfaceView(Context pContext, long viewCPtr) {
		super(pContext);
		mIsDestroyed = true;
		mViewCPtr = viewCPtr;
		this.setTop(0);
		this.setLeft(0);
		this.setBottom(1);
		this.setRight(1);
		init();
	}

	private void init() {
		this.setOnTouchListener(mTouchListener);
		this.getHolder().addCallback(this);
		int densityDpi = this.getContext().getResources().getDisplayMetrics().densityDpi;
		// Caps text DPI at 320: a 480 dpi screen sends 320, while a 240 dpi screen sends 240
		// unchanged.
		this.setTextDpi(Math.min(320, densityDpi));
	}

	/**
	 * Locks both the view and the queue, then pops events oldest first until the queue is empty.
	 * Each event is dispatched while the queue lock is held.
	 */
	protected synchronized void flushEventQueue() {
		synchronized (mEventQueue) {
			while (!mEventQueue.isEmpty()) {
				TouchEventDispatcher.run(this, mEventQueue.popEvent());
			}
		}
	}

	/**
	 * Does nothing in this class; VkSurfaceView overrides it to post a render to its own thread.
	 */
	public synchronized void requestRender() {
	}

	public void pauseRendering() {
	}

	public void resumeRendering() {
	}

	public native Handle getHandle();

	/**
	 * The x and y values passed here are fractions of the view's width and height.
	 */
	public native void dispatchTouchDown(float x1, float y1, int pointerCount);

	public native void dispatchTouchUp(float x1, float y1, int pointerCount);

	public native void dispatchDoubleTouchMove(float x1, float y1, float x2, float y2,
			int pointerCount);

	public native void dispatchTouchMove(float x1, float y1, int pointerCount);

	public native void dispatchCancel();

	protected abstract void initSurface(Surface surface);

	protected abstract void dispose();

	protected native void setSurfaceSize(int width, int height);

	protected native void setTextDpi(int nTextDpi);

	protected native boolean render();

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Captures the size when it is created, so a later run applies that size to native code and
	 * then redraws with it.
	 */
	protected final class SizeChangedRunnable implements Runnable {

		private final int mWidth;
		private final int mHeight;

		public SizeChangedRunnable(int width, int height) {
			mWidth = width;
			mHeight = height;
		}

		@Override
		public void run() {
			setSurfaceSize(mWidth, mHeight);
			requestRender();
		}
	}

	/**
	 * Uses the same action-to-native mapping and coordinate scaling as TouchEventDispatcher.run,
	 * but calls the methods on this view directly.
	 */
	private void dispatchEvent(Object event) {
		if (event instanceof MotionEvent) {
			MotionEvent motionEvent = (MotionEvent) event;
			switch (motionEvent.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// getActionIndex selects the finger that changed. For example, x = 540 in a
					// 1080-wide view gives 0.5.
					dispatchTouchDown(motionEvent.getX(motionEvent.getActionIndex()) / getWidth(),
							motionEvent.getY(motionEvent.getActionIndex()) / getHeight(), 1);
					break;
				case MotionEvent.ACTION_MOVE:
					// Any pointer count other than one sends only the first two pointers and
					// reports a count of 2.
					if (motionEvent.getPointerCount() != 1) {
						dispatchDoubleTouchMove(motionEvent.getX(0) / getWidth(),
								motionEvent.getY(0) / getHeight(),
								motionEvent.getX(1) / getWidth(),
								motionEvent.getY(1) / getHeight(),
								2);
					} else {
						dispatchTouchMove(motionEvent.getX() / getWidth(),
								motionEvent.getY() / getHeight(),
								1);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					dispatchTouchUp(motionEvent.getX(motionEvent.getActionIndex()) / getWidth(),
							motionEvent.getY(motionEvent.getActionIndex()) / getHeight(),
							1);

					long timeTouchUp = motionEvent.getEventTime();
					long timeTouchDown = motionEvent.getDownTime();
					break;
				case MotionEvent.ACTION_CANCEL:
					dispatchCancel();
					break;
			}
		}
	}

}
