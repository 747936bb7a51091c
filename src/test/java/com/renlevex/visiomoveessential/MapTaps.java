package com.renlevex.visiomoveessential;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.renlevex.visiomove.SurfaceView;

/**
 * A user's tap on the loaded map: the touch goes to the SDK's overlay container above the engine
 * view, as on a device. Robolectric creates no surface by itself, so the engine view's surface is
 * reported created first (its render thread then replays the queued touches to the engine).
 */
final class MapTaps {
	private MapTaps() {
	}

	static void tapCentre(VMEMapView mapView) throws InterruptedException {
		SurfaceView surface = null;
		View overlay = null;
		for (int i = 0; i + 1 < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i) instanceof SurfaceView) {
				surface = (SurfaceView) mapView.getChildAt(i);
				overlay = mapView.getChildAt(i + 1);
			}
		}
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		float x = overlay.getWidth() / 2f;
		float y = overlay.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
