package com.renlevex.visiomove;

import android.view.MotionEvent;

import java.util.ArrayDeque;

/**
 * First in, first out queue of the touch events that a SurfaceView replays on its render thread.
 * The caller pushes copies and synchronizes on the queue.
 */
public class EventQueue {
	private final ArrayDeque<MotionEvent> mEvents = new ArrayDeque<>();

	public void pushEvent(MotionEvent event) {
		mEvents.addLast(event);
	}

	public MotionEvent popEvent() {
		return mEvents.pollFirst();
	}

	public boolean isEmpty() {
		return mEvents.isEmpty();
	}
}
