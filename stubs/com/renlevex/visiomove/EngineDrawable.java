package com.renlevex.visiomove;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Part of the stand-in engine (see Controller): what the engine renders into its view, drawn as
 * the view's background so it shows in any window drawing: a plain top-down picture of the
 * visible layers from the view's camera (footprints and labels).
 */
final class EngineDrawable extends Drawable {
	private final Controller mController;
	private final Handle mView;

	EngineDrawable(Controller controller, Handle view) {
		mController = controller;
		mView = view;
	}

	@Override
	public void draw(Canvas canvas) {
		mController.drawView(mView, canvas, getBounds().width(), getBounds().height());
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
