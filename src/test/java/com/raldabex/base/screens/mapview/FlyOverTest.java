/*
 * Checks the hole fly-over: the camera path FlyOverRenderer flies, and the play, pause, seek and
 * back controls of its screen. A GL10 proxy copies every matrix given to glMultMatrixf into looks,
 * and the tests index looks by frame, so they rely on one such matrix per drawn frame. camera and
 * target invert each recorded gluLookAt matrix into map pixels, so the assertions compare
 * positions on the map, not matrices. The asked flag joins renderer and test: a redraw request
 * sets it, and draw keeps calling onDrawFrame while it is set, so a flight runs until the renderer
 * stops asking.
 */
package com.raldabex.base.screens.mapview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.Rounds;
import com.raldabex.base.model.hole.Dogleg;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.screens.mapview.opengl.FlyOverActivityWalker;
import com.raldabex.base.screens.mapview.opengl.FlyOverRenderer;
import com.raldabex.base.screens.mapview.opengl.HoleFlyOverActivity;
import com.raldabex.base.service.Command;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.GeoUtils;

import stubs.server.DataServer;

/**
 * The hole fly-over: the screen from the map's fly-over button, and the camera track its renderer
 * flies. Robolectric has no GPU, so the test plays GLSurfaceView's part: it calls the renderer's
 * surface callbacks with a GL10 stand-in and draws a frame whenever the renderer asks for one.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyOverTest {

	/**
	 * The same zoom and map centre go into the renderer's MapDataVO in fly and into mapPx, so
	 * expected points and recorded frames share one pixel frame.
	 */
	private static final int ZOOM = 18;
	private static final double MAP_LAT = 53.905, MAP_LON = 27.556;

	/** The matrices of the frames drawn, and whether the renderer asked for a next one. */
	private final List<float[]> looks = new ArrayList<float[]>();
	/**
	 * The proxy writes into this very list, so clearing looks is enough to start a new recording.
	 */
	private final GL10 gl = gl(looks);
	/**
	 * Set by a redraw request, cleared by draw before each frame; draw loops only while it is
	 * true.
	 */
	private boolean asked;

	@AfterClass
	public static void stopServer() {
		// Stops the data server once after every test in the class has run.
		DataServer.stop();
	}

	@Test
	public void flightGoesTeeDoglegGreenThenCirclesTheGreen() {
		Hole hole = Hole.test();
		// The speed is read from resources in pixels and is the per-frame step the expected frame
		// indexes below are derived from.
		double speed = RuntimeEnvironment.getApplication().getResources().getDimension(R.dimen.fly_over_speed);
		double[] tee = mapPx(hole.getHoleStartPosition());
		double[] dogleg = mapPx(hole.findNearestDogleg(hole.getHoleStartPosition()));
		double[] green = mapPx(hole.getHoleMiddleGreenPosition());
		// After fly, looks holds one matrix per drawn frame of the whole flight, from the tee to
		// the end of the circle.
		fly(hole, speed);
		// the target runs from the tee and reaches the dogleg after the frames its leg takes at
		// the set speed; the camera follows 60 px behind, on the tee-dogleg line and then on the
		// dogleg-green line
		assertPoint(tee, target(looks.get(0)));
		assertPoint(towards(tee, dogleg, -60), camera(looks.get(0)));
		// Frames the first leg takes, truncated: for example a 300 px leg at 3 px a frame puts the
		// target on the dogleg at frame 100.
		int atDogleg = (int) (distance(tee, dogleg) / speed);
		assertPoint(dogleg, target(looks.get(atDogleg)));
		assertPoint(towards(dogleg, green, -60), camera(looks.get(atDogleg)));
		assertEndsCirclingTheGreen(green, speed);

		// without a dogleg the target goes straight to the green, in the frames the way takes at
		// 0.95 of the speed
		hole.getHoleElements().removeIf(option -> option instanceof Dogleg);
		fly(hole, speed);
		assertPoint(tee, target(looks.get(0)));
		assertPoint(towards(tee, green, -60), camera(looks.get(0)));
		// For example 400 px at 0.95 × 4 = 3.8 px a frame gives 105 frames, so at frame 100 the
		// target is 400 × 100 / 105 ≈ 381 px from the tee.
		int toGreen = (int) (distance(tee, green) / (0.95 * speed));
		assertPoint(towards(tee, green, distance(tee, green) * 100 / toGreen), target(looks.get(100)));
		assertEndsCirclingTheGreen(green, speed);
	}

	/** The renderer as the fly-over screen sets it up, on the notes' map, flown to its end. */
	private void fly(Hole hole, double speed) {
		// Only latitude, longitude and zoom are tied to the test's constants; the other arguments
		// are as this test passes them.
		FlyOverRenderer renderer = new FlyOverRenderer(new MapDataVO(0, 0, MAP_LAT, MAP_LON, 1, 0, 1, ZOOM, 4, 4));
		renderer.setHole(hole);
		renderer.setHoleTilesIndexes(new ArrayList<Integer>());
		renderer.setSpeed(speed);
		// the screen's part: it redraws on request
		Object screen = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Command.class, FlyOverActivityWalker.class }, (p, m, a) -> {
					asked |= m.getName().equals("execute");
					return null;
				});
		renderer.setSurfaceViewCommand((Command) screen);
		renderer.setWalker((FlyOverActivityWalker) screen);
		// Cleared before the surface callbacks, so a second flight in the same test does not mix
		// its frames with the first.
		looks.clear();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 800);
		// The first frame is asked for by hand; without it draw would return at once with nothing
		// drawn.
		asked = true;
		// No cap: drawing ends only when a frame makes no new request, so a renderer that always
		// asked would keep this loop running.
		draw(renderer, Integer.MAX_VALUE);
	}

	/**
	 * The target ends at the green, the camera on 100 frames of a quarter circle of 60 px around
	 * it (the last one is not drawn), and the flight has no jumps.
	 */
	private void assertEndsCirclingTheGreen(double[] green, double speed) {
		// The final target lies within one per-frame step of the green's middle.
		assertTrue(distance(green, target(looks.get(looks.size() - 1))) < speed);
		// The last 99 recorded frames: the circle has 100 frames and the last is not drawn.
		List<float[]> orbit = looks.subList(looks.size() - 99, looks.size());
		for (float[] look : orbit) {
			assertEquals(60, distance(green, camera(look)), 0.01);
		}
		double[] in = camera(orbit.get(0)), out = camera(orbit.get(orbit.size() - 1));
		// Both radius vectors are 60 px long, so their dot product over 60² = 3600 is the cosine
		// of the angle turned.
		double turn = Math.toDegrees(Math.acos(((in[0] - green[0]) * (out[0] - green[0]) + (in[1] - green[1]) * (out[1] - green[1])) / 3600));
		// 99 drawn frames span 98 steps of 90/100 degrees each, 88.2 degrees.
		assertEquals(90 * 98 / 100.0, turn, 0.1);
		for (int i = 1; i < looks.size(); i++) {
			// No jumps: neighbouring camera positions, over the whole flight, differ by less than
			// two steps.
			assertTrue("frame " + i, distance(camera(looks.get(i - 1)), camera(looks.get(i))) < 2 * speed);
		}
	}

	@Test
	public void opensFromTheMapAndPlaysPausesAndSeeksAlongTheTrack() throws Exception {
		MapViewActivity map = Rounds.start(1, 4, Rounds.player("Ann", 12));
		View panel = map.findViewById(R.id.map_view_bottom_control_panel);
		// the fly-over button is the third of the panel's stacked buttons, 6 dp from its top
		Resources res = map.getResources();
		// 6 dp plus the heights of the two buttons stacked above it, plus 2 px, lands just inside
		// the top of the third button; for example 9 + 50 + 50 + 2 = 111 px.
		float y = DisplayUtils.convertDipsToPixels(6, map) + res.getDrawable(R.drawable.binocular_button).getIntrinsicHeight()
				+ res.getDrawable(R.drawable.button_tee_black).getIntrinsicHeight() + 2;
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; the panel starts the fly-over on the down alone.
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, y, 0));
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(HoleFlyOverActivity.class.getName(), intent.getComponent().getClassName());
		final HoleFlyOverActivity fly = Robolectric.buildActivity(HoleFlyOverActivity.class, intent).setup().get();
		ImageView play = (ImageView) fly.findViewById(R.id.flyover_play_control);
		SeekBar seekBar = (SeekBar) fly.findViewById(R.id.flyover_seekbar);

		// Taken from the screen's field so the test can drive the very renderer the screen set up.
		FlyOverRenderer renderer = ReflectionHelpers.getField(fly, "flyoverRenderer");
		// the screen's own redraw request, noted for the drawing below
		renderer.setSurfaceViewCommand(() -> {
			asked = true;
			fly.execute();
		});
		renderer.onSurfaceCreated(gl, null);
		// The loading dialog is up once the surface exists and must be gone when the flight has
		// been drawn.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		renderer.onSurfaceChanged(gl, 480, 800);
		asked = true;
		// frames counts every frame of the first full flight, so looks.get(frames) is the first
		// frame of the replay.
		int frames = draw(renderer, Integer.MAX_VALUE);
		assertFalse(loading.isShowing());
		// the flight starts at the tee of the round's hole, on the map the intent carried
		MapDataVO vo = (MapDataVO) intent.getSerializableExtra("com.raldabex.base.StartFlyOver.mapVO");
		XYPoint teeGeo = ((RaldabexApplication) fly.getApplication()).getRaldabexData().getCurrentHole().getHoleStartPosition();
		// Projected with the centre and zoom the intent carried, in the same argument order mapPx
		// uses, so the tee is in the renderer's pixel frame.
		XYPoint tee = GeoUtils.LLToXY(teeGeo.y, teeGeo.x, vo.mapLongitude, vo.mapLatitude, vo.googleZoom);
		assertPoint(new double[] { tee.x, tee.y }, target(looks.get(0)));
		// at the end the seek bar is full and the button offers play
		assertTrue(frames > 100);
		assertEquals(100, seekBar.getProgress());
		// A tag of true means the button offers play; false means it offers pause.
		assertEquals(true, play.getTag());

		// play runs the flight again from its start; pause stops asking for frames
		play.performClick();
		assertEquals(false, play.getTag());
		// Ten frames at most, since the replay keeps asking; its first frame must equal the first
		// frame of the first flight.
		draw(renderer, 10);
		assertArrayEquals(looks.get(0), looks.get(frames), 0);
		play.performClick();
		assertEquals(true, play.getTag());
		// The request already pending when pause was pressed still draws one frame, then no more
		// are asked for.
		assertEquals(1, draw(renderer, Integer.MAX_VALUE));
		int pausedAt = seekBar.getProgress();
		// Nothing is asked after pause, so even without a cap draw returns at once.
		assertEquals(0, draw(renderer, Integer.MAX_VALUE));

		// dragging the seek bar to its middle shows the frame there
		long t = SystemClock.uptimeMillis();
		float x = seekBar.getWidth() / 2f;
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
		int progress = seekBar.getProgress();
		// The drag must move the progress away from where it paused and land within 5 of the
		// middle.
		assertTrue(progress != pausedAt && Math.abs(progress - 50) < 5);
		assertEquals(1, draw(renderer, Integer.MAX_VALUE));
		// The frame for a progress is its share of the flight: for example 200 frames at 50 gives
		// frame 100, which must equal the frame just drawn.
		assertArrayEquals(looks.get(frames * progress / 100), looks.get(looks.size() - 1), 0);

		fly.findViewById(R.id.flyover_back_btn).performClick();
		assertTrue(fly.isFinishing());
	}

	/** GLSurfaceView's part when it renders on request: draws while a frame is asked for, at most max. */
	private int draw(FlyOverRenderer renderer, int max) {
		int drawn = 0;
		// asked is cleared before each onDrawFrame, so only a request made during that frame keeps
		// the loop going; max bounds a flight that is still playing.
		for (; asked && drawn < max; drawn++) {
			asked = false;
			renderer.onDrawFrame(gl);
		}
		return drawn;
	}

	/**
	 * A GL10 that answers glGetString and keeps the matrices gluLookAt multiplies in; the other
	 * calls do nothing.
	 */
	private static GL10 gl(final List<float[]> looks) {
		// Matrices are cloned, so a renderer that reuses its array cannot change frames already
		// recorded.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glMultMatrixf")) {
				looks.add(((float[]) a[0]).clone());
			}
			return m.getName().equals("glGetString") ? "GL stand-in" : null;
		});
	}

	/** The camera of a gluLookAt matrix R·T(-eye) (column-major), in map px. */
	private static double[] camera(float[] m) {
		// With M = R·T(-eye) in column-major order, m[4j+i] is R[i][j] and m[12..14] is -R·eye, so
		// eye = -Rᵀ·t, summed here column by column.
		double[] eye = new double[3];
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 3; i++) {
				eye[j] -= m[4 * j + i] * m[12 + i];
			}
		}
		// tile units with y turned up, as the renderer draws the map
		return new double[] { eye[0] * 256, -eye[1] * 256, eye[2] };
	}

	/** Where the view of a gluLookAt matrix meets the map (z = 0), in map px. */
	private static double[] target(float[] m) {
		double[] eye = camera(m);
		// the view direction is -(m[2], m[6], m[10])
		double k = eye[2] / m[10];
		return new double[] { eye[0] - k * m[2] * 256, eye[1] + k * m[6] * 256 };
	}

	private static double[] mapPx(XYPoint geo) {
		// The same centre and zoom as the renderer's MapDataVO, so the result is comparable with
		// camera and target.
		XYPoint p = GeoUtils.LLToXY(geo.y, geo.x, MAP_LON, MAP_LAT, ZOOM);
		return new double[] { p.x, p.y };
	}

	/** The point d px from a along the line from a to b. */
	private static double[] towards(double[] a, double[] b, double d) {
		double l = distance(a, b);
		// A negative d goes behind a: towards(tee, dogleg, -60) is 60 px on the far side of the
		// tee from the dogleg.
		return new double[] { a[0] + (b[0] - a[0]) * d / l, a[1] + (b[1] - a[1]) * d / l };
	}

	private static double distance(double[] a, double[] b) {
		return Math.hypot(a[0] - b[0], a[1] - b[1]);
	}

	private static void assertPoint(double[] expected, double[] actual) {
		// Points match within 0.01 px on each axis.
		assertEquals(expected[0], actual[0], 0.01);
		assertEquals(expected[1], actual[1], 0.01);
	}
}
