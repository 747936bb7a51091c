package com.renlevex.visiomove;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Surface setup, rendering and teardown run on one HandlerThread; the UI thread only posts work to
 * it and waits on teardown.
 */
public final class VkSurfaceView extends SurfaceView {

	private static final String TAG = "VKSurfaceView";

	/**
	 * Width of the underlying surface.
	 */
	private int mSurfaceWidth;

	/**
	 * Height of the underlying surface.
	 */
	private int mSurfaceHeight;

	/**
	 * The thread running the Viewer.
	 */
	private HandlerThread mVkThread;

	/**
	 * The handler posting messages on the Vk thread.
	 */
	private Handler mVkHandler;

	/**
	 * The Runnable that requests a rendering to JNI Side.
	 */
	private RenderRunnable mRenderRunnable;

	private boolean mSizeChanged;

	protected final class RenderRunnable implements Runnable {
		public void run() {
			// Drops any duplicate queued copy, so at most one render is pending.
			mVkHandler.removeCallbacks(mRenderRunnable);
			// Cleared before flushing, so touches arriving during this frame schedule another one.
			mRenderRequested = false;
			flushEventQueue();
			if (mRenderingEnabled) {
				// A true result reposts, so rendering continues frame after frame until render()
				// returns false.
				if (render()) {
					if (mVkHandler != null)
						mVkHandler.post(mRenderRunnable);
				}
			}
		}
	}

	protected class SurfaceDestroyRunnable implements Runnable {
		public boolean mCleanupDone = false;

		public void run() {
			Log.i(TAG, "Surface will be destroyed in VkThread.");
			disposeSurface();

			// The flag is set under the lock, so the waiter cannot miss the notify if this
			// finishes before it waits.
			synchronized (this) {
				mCleanupDone = true;
				notifyAll();
			}
		}
	}

	public VkSurfaceView(Context context, long viewCPtr) {
		super(context, viewCPtr);
		mRenderRunnable = new RenderRunnable();
		mSizeChanged = true;
		setWillNotDraw(false);
		this.getHolder().addCallback(this);
	}

	@Override
	public void draw(Canvas canvas) {
		Log.i(TAG, "System requests draw.");
		this.requestRender();
		super.draw(canvas);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		Log.i(TAG, "Surface will be created");
		// The first creation, or the first after the view left its window, starts the thread and
		// initializes there; later creations reuse it and only swap the surface.
		if (mVkThread == null) {
			mVkThread = new HandlerThread("VkThread");
			mVkThread.start();
			mVkHandler = new Handler(mVkThread.getLooper());
			mVkHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "Surface init in VkThread.");
					initSurface(holder.getSurface());
					mRenderingEnabled = true;
					mRenderRequested = false;
					requestRender();
				}
			});
		} else {
			mVkHandler.post(new Runnable() {
				@Override
				public void run() {
					setSurface(holder.getSurface());
					mRenderingEnabled = true;
				}
			});
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "Surface will be destroyed");
		// Cleared first, so a render already queued skips render().
		mRenderingEnabled = false;

		SurfaceDestroyRunnable lSurfaceDestroyRunnable = new SurfaceDestroyRunnable();
		mVkHandler.post(lSurfaceDestroyRunnable);
		// Block until the Vk thread has released the surface
		synchronized (lSurfaceDestroyRunnable) {
			if (!lSurfaceDestroyRunnable.mCleanupDone) {
				try {
					lSurfaceDestroyRunnable.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Relies on surfaceCreated having created mVkHandler.
		mVkHandler.post(new SizeChangedRunnable(width, height));
	}

	/**
	 * The surface is destroyed before the view leaves its window, so the Vk thread has no more work
	 * and stops here; a later surfaceCreated starts a new one.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mVkThread != null) {
			mVkThread.quit();
			mVkThread = null;
		}
	}

	protected void finalize() throws Throwable {
		Log.i(TAG, "finalize");
		try {
			if (mVkThread != null) {
				mVkThread.quit();
			}
		} finally {
			super.finalize();
		}
	}

	@Override
	public synchronized void requestRender() {
		// Coalesces repeated requests into one posted render.
		if (!mRenderRequested) {
			mRenderRequested = true;
			if (mVkHandler != null) {
				mVkHandler.post(mRenderRunnable);
			}
		}
	}

	public android.view.SurfaceView getAndroidSurfaceView() {
		return this;
	}

	private native void setSurface(Surface surface);

	private native void disposeSurface();

	protected native void initSurface(Surface surface);

	public native void dispose();
}
