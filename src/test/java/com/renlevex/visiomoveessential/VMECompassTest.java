package com.renlevex.visiomoveessential;

import static com.renlevex.visiomoveessential.SampleMapHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** The compass, from the device's rotation sensor to the map and the compass button. */
@RunWith(RobolectricTestRunner.class)
public class VMECompassTest {
	private SampleMapHost host;
	private SensorManager sensors;
	private final List<Boolean> states = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		host = new SampleMapHost();
		sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
		host.controller.setCompassListener(states::add);
	}

	/** The heading the compass button shows: its icon is turned by minus the heading. */
	private float buttonHeading() {
		float[] values = new float[9];
		((ImageView) host.mapView.findViewById(R.id.compassButton)).getImageMatrix().getValues(values);
		double degrees = -Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
		return (float) ((degrees + 360) % 360);
	}

	@Test
	public void compassTurnsTheMapWithTheDeviceUntilTheMapIsTapped() throws Exception {
		// the compass button shows below the location tracker button, not under it
		View compass = host.mapView.findViewById(R.id.compassButton);
		View tracker = host.mapView.findViewById(R.id.trackerButton);
		assertTrue(compass.getHeight() > 0 && tracker.getBottom() <= compass.getTop());

		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotation);
		int[] cameraMoves = {0};
		host.controller.addCameraListener(() -> cameraMoves[0]++);
		host.controller.setCompass(true);
		idleUntil(() -> !states.isEmpty());
		assertEquals(List.of(true), states);

		SampleMapHost.settle();
		cameraMoves[0] = 0;
		// The device lying flat, its top turned to each azimuth: the map and the button follow the
		// azimuth that Android gives for the same rotation vector.
		for (double azimuth : new double[] {30, 150, 300}) {
			// a turn of -azimuth about the vertical, as a sensor gives it: half angle within ±90°
			double half = Math.toRadians(Math.IEEEremainder(-azimuth, 360) / 2);
			float[] vector = {0f, 0f, (float) Math.sin(half), (float) Math.cos(half)};
			float[] rotationMatrix = new float[9];
			float[] orientation = new float[3];
			SensorManager.getRotationMatrixFromVector(rotationMatrix, vector);
			double expected = (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientation)[0]) + 360) % 360;
			assertEquals(azimuth, expected, 0.01);
			// The compass lets one reading through per 100 ms.
			Thread.sleep(150);
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(rotation).setValues(vector).build());
			idleUntil(() -> Math.abs(buttonHeading() - expected) < 1
					&& Math.abs(host.controller.getCameraContext().getBearing() - expected) < 1);
		}
		assertTrue(cameraMoves[0] > 0);

		MapTaps.tapCentre(host.mapView);
		idleUntil(() -> states.size() == 2);
		assertEquals(List.of(true, false), states);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void followingTheUserTurnsTheCompassOnAndOff() throws Exception {
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		host.controller.setLocationTrackingMode(VMELocationTrackingMode.FOLLOW);
		idleUntil(() -> !states.isEmpty());
		host.controller.setLocationTrackingMode(VMELocationTrackingMode.NONE);
		idleUntil(() -> states.size() == 2);
		assertEquals(List.of(true, false), states);
	}

	@Test
	public void compassStaysOffWithoutARotationSensor() throws Exception {
		host.controller.setCompass(true);
		SampleMapHost.settle();
		assertTrue(states.isEmpty());
	}
}
