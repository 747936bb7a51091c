/*
 * Checks how the SDK's look can be changed on the loaded sample venue: a theme JSON that recolours
 * its views, an icon map that replaces the images it draws, the map font passed to the engine, and
 * drawable lookups by name. Native graphics mode is on so the decoded and compared bitmaps hold
 * real pixel data for sameAs.
 */
package com.renlevex.visiomoveessential;

import static com.renlevex.visiomoveessential.SampleMapHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlevex.visiomove.EngineProbe;
import com.renlevex.visiomoveessential.models.VMEIcon;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import kotlin.Unit;

/** Theme, icons, map font and images of the SDK on the sample venue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadedMapThemeTest {
	/**
	 * A new host for each test, so a theme or icon set in one test does not carry over to the
	 * next.
	 */
	private SampleMapHost host;

	@Before
	public void setUp() throws Exception {
		host = new SampleMapHost();
	}

	/**
	 * Asks the controller for a 48 by 48 texture of a drawable and returns what its callback
	 * received; if the callback has not run by the time getTexture returns, the result is null.
	 */
	private Bitmap texture(int resId) {
		// A one-element array, since the lambda can only write to a captured variable through an
		// object.
		Bitmap[] image = {null};
		host.controller.getTexture(resId, 48, 48, 1, bitmap -> {
			image[0] = bitmap;
			// The callback is a Kotlin function type returning Unit, so Java code must return
			// Unit.INSTANCE.
			return Unit.INSTANCE;
		});
		return image[0];
	}

	@Test
	public void themeRecoloursTheSdkViews() throws Exception {
		JSONObject theme = new JSONObject()
				.put("colorPrimaryLight", "#FF112233")
				.put("textColorPrimary", "#FF445566");
		host.controller.setTheme(theme);
		// The selector background takes colorPrimaryLight; the floor list child at index 1 takes
		// textColorPrimary.
		idleUntil(() -> ((ColorDrawable) host.mapView.findViewById(R.id.selectorView).getBackground()).getColor() == 0xFF112233);
		assertEquals(0xFF112233, ((ColorDrawable) host.mapView.findViewById(R.id.selectorView).getBackground()).getColor());
		ViewGroup floors = host.mapView.findViewById(R.id.selectorFloorList);
		assertEquals(0xFF445566, ((TextView) floors.getChildAt(1)).getCurrentTextColor());

		// A null theme restores the SDK's default, which gives a white selector background.
		host.controller.setTheme(null);
		idleUntil(() -> ((ColorDrawable) host.mapView.findViewById(R.id.selectorView).getBackground()).getColor() == 0xFFFFFFFF);
		assertEquals(0xFFFFFFFF, ((ColorDrawable) host.mapView.findViewById(R.id.selectorView).getBackground()).getColor());
	}

	@Test
	public void iconsReplaceTheSdkImages() throws Exception {
		// an icon drawn in its own colours (useTheme false) is the drawable as it is
		Bitmap close = BitmapFactory.decodeResource(host.activity.getResources(), R.drawable.vme_icon_close);
		// Unchanged, the search texture differs from the close icon.
		Bitmap search = texture(R.drawable.vme_icon_search);
		assertEquals(48, search.getWidth());
		assertFalse(search.sameAs(close));

		// With useTheme false, the close drawable replaces vme_icon_search as it is, so its
		// texture matches the decoded close bitmap pixel for pixel.
		host.controller.setIcons(Map.of("vme_icon_search", new VMEIcon(R.drawable.vme_icon_close, false)));
		assertTrue(texture(R.drawable.vme_icon_search).sameAs(close));
	}

	@Test
	public void mapFontReachesTheEngine() throws Exception {
		assertTrue(host.controller.setMapFont("fonts/labels.ttf"));
		// EngineProbe reads the configuration handed to the engine, where the path appears
		// unchanged under mapFontFile.
		assertEquals("fonts/labels.ttf", EngineProbe.configuration(host.mapView).getString("mapFontFile"));
	}

	@Test
	public void drawablesComeFromResourcesAssetsAndBundle() {
		assertNotNull(host.controller.getDrawableFromAndroidResource("vme_icon_compass"));
		assertNull(host.controller.getDrawableFromAndroidResource("vme_no_such_icon"));
		// the platform's assets are in every app's assets
		assertNotNull(host.controller.getDrawableFromAssets("images/android-logo-mask.png"));
		assertNull(host.controller.getDrawableFromAssets("no/such.png"));
		// The map bundle's sample_logo is expected to be 16 pixels wide; a missing path gives null
		// in each of the three lookups.
		assertEquals(16, host.controller.getDrawableFromMapBundle("media/sample_logo.png").getIntrinsicWidth());
		assertNull(host.controller.getDrawableFromMapBundle("no/such.png"));
	}
}
