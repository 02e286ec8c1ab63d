/*
 * Drives the map screen's augmented reality mode end to end under Robolectric: a tap on the bottom
 * panel toggles it, a GPS fix is needed before it opens, the camera preview starts when its
 * surface is created, and compass readings move the overlay's labels. The helpers synthesise the
 * touches, sensor events and draw passes, read the overlay's private buttons array by reflection
 * and dismiss each dialog after reading it. Everything runs in one test because each step depends
 * on what the previous one left: the fix, the hole, the measure flag and the open AR view.
 */
package com.raldabex.base.screens.mapview.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.Rounds;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.screens.mapview.MapViewActivity;
import com.raldabex.base.utils.DisplayUtils;

import stubs.server.DataServer;

/**
 * Augmented reality from the map's AR button: the camera preview and the overlay that points to
 * the green and the hazards as the compass turns. Robolectric plays the device: its location,
 * sensor, surface and camera shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class ARTest {

	/**
	 * Static, so DataServer is stopped once after the whole class rather than between tests.
	 */
	@AfterClass
	public static void stopServer() {
		DataServer.stop();
	}

	@Test
	public void opensFromTheMapWithAFixAndPointsToGreenAndHazards() throws Exception {
		// The map screen returned here is driven for the rest of the test.
		MapViewActivity map = Rounds.start(1, 4, Rounds.player("Ann", 12));
		View panel = map.findViewById(R.id.map_view_bottom_control_panel);
		ViewGroup cameraFrame = (ViewGroup) map.findViewById(R.id.linearLayout1);
		// The overlay is found in the map layout while AR is closed; only its visibility changes
		// as AR opens and closes.
		ARView ar = (ARView) map.findViewById(R.id.arview01);
		// no GPS fix yet: the not-ready dialog, and the map stays
		tapARButton(panel);
		// dialogText also dismisses the dialog, so any dialog checked later is a new one.
		assertEquals(map.getString(R.string.ar_not_ready), dialogText());
		assertEquals(View.GONE, ar.getVisibility());

		// a fix at the tee of the notes' hole, through the location stand-in
		Hole hole = Hole.test();
		XYPoint tee = hole.getHoleStartPosition();
		Rounds.position(tee.x, tee.y, 5);
		tapARButton(panel);
		assertEquals(View.VISIBLE, ar.getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.map_image_view).getVisibility());

		// the camera preview starts on the surface the host creates, turned for portrait
		ARSurfaceView preview = (ARSurfaceView) cameraFrame.getChildAt(0);
		// Runs pending main-thread work before the surface callbacks are fired by hand.
		shadowOf(Looper.getMainLooper()).idle();
		SurfaceHolder holder = preview.getHolder();
		// Robolectric never creates the surface itself, so every registered callback gets
		// surfaceCreated with the preview's holder; the camera checks below depend on it.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(shadowOf(preview.cam).isPreviewing());
		assertEquals(holder, shadowOf(preview.cam).getPreviewDisplay());
		assertEquals(90, shadowOf(preview.cam).getDisplayOrientation());

		// the map gives the overlay its hole; here the notes' one. Facing 288° (-72°), the middle
		// of the green, 289 m away, is straight ahead (its label 15 px right of the centre, by the
		// flag), the bunkers and the dogleg before it
		ar.setHole(hole);
		turn(map, 288, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
		List<String> shown = draw(ar);
		int width = map.getWindowManager().getDefaultDisplay().getWidth();
		// buttons is private to ARView; slot 1 holds the label of the green.
		Button green = ((Button[]) ReflectionHelpers.getField(ar, "buttons"))[1];
		// The label's horizontal centre, (left + right) / 2, must sit 15 px right of the screen's
		// centre.
		assertEquals(width / 2 + 15, (green.getLeft() + green.getRight()) / 2);
		String m = map.getString(R.string.met), bunker = map.getString(R.string.bunker);
		// The list follows the buttons array order, not distance: the green, the dogleg, then the
		// three bunkers.
		assertEquals(Arrays.asList("289" + m + map.getString(R.string.center_green), "203" + m + map.getString(R.string.dogleg),
				"105" + m + bunker, "144" + m + bunker, "238" + m + bunker), shown);
		// in yards (as the map sets it for measure 2) the bearing stays, only the distances change
		ARView.isMeasureYard = true;
		turn(map, 288, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
		shown = draw(ar);
		// Reset before any assertion can fail, so a failure here cannot leave the static yard flag
		// set for later tests.
		ARView.isMeasureYard = false;
		assertEquals(width / 2 + 15, (green.getLeft() + green.getRight()) / 2);
		// 289 m / 0.9144 = 316.05, shown as 316 yards.
		assertEquals("316" + map.getString(R.string.yard) + map.getString(R.string.center_green), shown.get(0));
		// facing away, only the big flag at the edge points back to the green
		turn(map, 108, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
		// 108° is 180° from 288°, so every ordinary label is hidden and the list is empty.
		assertEquals(Arrays.asList(), draw(ar));

		// an unreliable compass asks for calibration once, not at every reading
		turn(map, 108, SensorManager.SENSOR_STATUS_UNRELIABLE);
		assertEquals(map.getString(R.string.ar_bad_compass), dialogText());
		turn(map, 108, SensorManager.SENSOR_STATUS_UNRELIABLE);
		// No new dialog is made for the second unreliable reading, so the latest one is still the
		// dismissed one and is not showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// the button again closes AR and shows the map
		tapARButton(panel);
		assertEquals(View.GONE, ar.getVisibility());
		// Closing AR removes the preview from the camera frame instead of only hiding it.
		assertEquals(0, cameraFrame.getChildCount());
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_image_view).getVisibility());
	}

	/** The AR button is the bottom panel's top one, 6 dp from its top. */
	private static void tapARButton(View panel) {
		// The point lies 2 px right of the panel's left edge and 2 px below the 6 dp offset,
		// inside the AR button.
		float y = DisplayUtils.convertDipsToPixels(6, panel.getContext()) + 2;
		long now = SystemClock.uptimeMillis();
		// DOWN then UP at the same time and place is a click that the panel passes to the child
		// under the point.
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, y, 0));
	}

	/** Two compass readings, the number the overlay averages before it redraws. */
	private static void turn(Context context, float azimuth, int accuracy) {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < 2; i++) {
			// Pitch and roll are zero, so only the azimuth in values[0] moves the overlay.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(new float[] { azimuth, 0, 0 })
					.setAccuracy(accuracy).build());
		}
	}

	/** Draws the overlay and returns the texts of the buttons it shows. */
	private static List<String> draw(ARView ar) {
		// A real draw pass is needed because the button positions and visibility are read right
		// after it; the bitmap matches the view's size.
		ar.draw(new Canvas(Bitmap.createBitmap(ar.getWidth(), ar.getHeight(), Bitmap.Config.ARGB_8888)));
		List<String> shown = new ArrayList<String>();
		for (Button button : (Button[]) ReflectionHelpers.getField(ar, "buttons")) {
			// Empty slots are skipped and hidden buttons left out, so the list holds only the
			// labels on screen.
			if (button != null && button.getVisibility() == View.VISIBLE) {
				shown.add(button.getText().toString());
			}
		}
		return shown;
	}

	/** The text of the message dialog on screen, which is then closed. */
	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Dismissed before its view is read; the first child of that view still holds the message
		// text.
		dialog.dismiss();
		return ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
	}
}
