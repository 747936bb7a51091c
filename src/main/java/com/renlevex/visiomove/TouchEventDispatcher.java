/*
 * Turns one queued object into a native touch call on the given view. Every coordinate is divided
 * by the view's width or height, so the native side gets values relative to the view size. Objects
 * that are not MotionEvents, and actions not listed, are ignored.
 */
package com.renlevex.visiomove;

import android.view.MotionEvent;

public class TouchEventDispatcher {

	/** The maximum duration between a touch down and a touch up to be considered as */
	/* a click */
	private static int MAX_CLICK_DURATION = 200;

	static void run(SurfaceView surfaceView, Object event) {
		if (event instanceof MotionEvent) {
			MotionEvent motionEvent = (MotionEvent) event;
			// getActionMasked strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
			// their cases for any finger.
			switch (motionEvent.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// For example, a second finger landing at (270, 960) on a 1080x1920 view sends
					// (0.25, 0.5) with a count of 1.
					surfaceView.dispatchTouchDown(
							motionEvent.getX(motionEvent.getActionIndex()) / surfaceView.getWidth(),
							motionEvent.getY(motionEvent.getActionIndex()) / surfaceView.getHeight(),
							1);
					break;
				case MotionEvent.ACTION_MOVE:
					if (motionEvent.getPointerCount() != 1) {
						surfaceView.dispatchDoubleTouchMove(motionEvent.getX(0) / surfaceView.getWidth(),
								motionEvent.getY(0) / surfaceView.getHeight(),
								motionEvent.getX(1) / surfaceView.getWidth(),
								motionEvent.getY(1) / surfaceView.getHeight(),
								2);
					} else {
						surfaceView.dispatchTouchMove(
								motionEvent.getX() / surfaceView.getWidth(),
								motionEvent.getY() / surfaceView.getHeight(),
								1);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Reports the lifted finger through the action index, with a count of 1 even
					// when other fingers stay down.
					surfaceView.dispatchTouchUp(motionEvent.getX(motionEvent.getActionIndex()) / surfaceView.getWidth(),
							motionEvent.getY(motionEvent.getActionIndex()) / surfaceView.getHeight(),
							1);

					long timeTouchUp = motionEvent.getEventTime();
					long timeTouchDown = motionEvent.getDownTime();
					break;
				case MotionEvent.ACTION_CANCEL:
					surfaceView.dispatchCancel();
					break;
			}
		}
	}
}
