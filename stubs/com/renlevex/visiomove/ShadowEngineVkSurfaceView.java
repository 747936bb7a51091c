package com.renlevex.visiomove;

import org.robolectric.annotation.Implements;

/**
 * Part of the stand-in engine (see Controller): under Robolectric, VkSurfaceView's native surface
 * methods have nothing to set up, since the stand-in draws through the view's background
 * (EngineDrawable), not into a surface; shadowed, the class is instrumented, so those natives do
 * nothing. Registered in src/test/resources/robolectric.properties.
 */
@Implements(value = VkSurfaceView.class, isInAndroidSdk = false)
public class ShadowEngineVkSurfaceView extends ShadowEngineSurfaceView {
}
