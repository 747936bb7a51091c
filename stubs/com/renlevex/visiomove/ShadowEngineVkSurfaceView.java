package com.renlevex.visiomove;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the stand-in engine (see Controller): under Robolectric, the native surface methods of
 * VkSurfaceView have nothing to set up, since the stand-in draws through the view's background
 * (EngineDrawable), not into a surface. Registered in src/test/resources/robolectric.properties.
 */
@Implements(value = VkSurfaceView.class, isInAndroidSdk = false)
public class ShadowEngineVkSurfaceView extends ShadowEngineSurfaceView {

	@Implementation
	protected void setSurface(Surface surface) {
	}

	@Implementation
	protected void disposeSurface() {
	}

	@Implementation
	protected void initSurface(Surface surface) {
	}

	@Implementation
	public void dispose() {
	}
}
