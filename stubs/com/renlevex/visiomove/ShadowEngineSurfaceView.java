package com.renlevex.visiomove;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

/**
 * Part of the stand-in engine (see Controller): under Robolectric, the native methods of the
 * engine's SurfaceView answer through the stand-in controller that made the view (the native
 * library is not here); the others (text scale, render) do nothing, as Robolectric leaves an
 * instrumented class's natives. Registered in src/test/resources/robolectric.properties.
 */
@Implements(value = SurfaceView.class, isInAndroidSdk = false)
public class ShadowEngineSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView mRealView;

	/** The view's id, the "view pointer" the controller gave its constructor. */
	long viewId() {
		try {
			Field field = SurfaceView.class.getDeclaredField("mViewCPtr");
			field.setAccessible(true);
			return field.getLong(mRealView);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private Controller controller() {
		return Controller.ofView(viewId());
	}

	@Implementation
	public Handle getHandle() {
		Controller controller = controller();
		return controller == null ? null : controller.viewHandle(viewId());
	}

	@Implementation
	public void dispatchTouchDown(float x1, float y1, int pointerCount) {
		Controller controller = controller();
		if (controller != null) {
			controller.touchDown(viewId(), x1, y1);
		}
	}

	@Implementation
	public void dispatchTouchUp(float x1, float y1, int pointerCount) {
		Controller controller = controller();
		if (controller != null) {
			controller.touchUp(viewId(), x1, y1);
		}
	}

	@Implementation
	public void dispatchDoubleTouchMove(float x1, float y1, float x2, float y2, int pointerCount) {
		Controller controller = controller();
		if (controller != null) {
			controller.touchMove(viewId(), (x1 + x2) / 2, (y1 + y2) / 2);
		}
	}

	@Implementation
	public void dispatchTouchMove(float x1, float y1, int pointerCount) {
		Controller controller = controller();
		if (controller != null) {
			controller.touchMove(viewId(), x1, y1);
		}
	}

	@Implementation
	public void dispatchCancel() {
		Controller controller = controller();
		if (controller != null) {
			controller.touchCancel(viewId());
		}
	}

	@Implementation
	protected void setSurfaceSize(int width, int height) {
		Controller controller = controller();
		if (controller != null) {
			controller.viewSize(viewId(), width, height);
		}
	}
}
