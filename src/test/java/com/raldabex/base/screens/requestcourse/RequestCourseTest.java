/*
 * Drives one course request end to end under Robolectric, from the welcome screen through the golf
 * selection to the request form, its edit screens, the photo screen and the mail it sends.
 * Robolectric records started activities without running them, so each screen is built by hand
 * from the intent the one before it started. Results from child screens are handed back with
 * receiveResult. The data server is shared by the whole class, so it starts once before the tests
 * and stops after them.
 */
package com.raldabex.base.screens.requestcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldabex.base.Host;
import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.Rounds;
import com.raldabex.base.model.Country;
import com.raldabex.base.screens.golfselection.GolfSelectionScreen;
import com.raldabex.base.screens.settings.SettingsTest;
import com.raldabex.base.screens.welcome.WelcomeScreen;

import stubs.server.DataServer;

/**
 * A course request from the course list of a state: the form prefilled with the state and its
 * country, the edit screen, the camera, and the e-mail with the text and the zipped photos.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestCourseTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Uses the settings test's helper, so both classes bring up the server in the same way.
		SettingsTest.startServer();
	}

	@AfterClass
	public static void stopServer() {
		DataServer.stop();
	}

	@Test
	public void requestIsMailedWithThePhotosAndLeavingDeletesThem() throws Exception {
		// External storage reads as mounted before any screen is built, since the flow writes the
		// picture and the zip to files and later checks that they are gone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RaldabexApplication app = (RaldabexApplication) RuntimeEnvironment.getApplication();
		// the countries the application fetched at its start
		Rounds.waitFor(() -> app.getRaldabexService().findCountryById(5001) != null);
		// Called only after the countries are loaded and before the first screen is built.
		Host.start();
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		welcome.findViewById(R.id.home_screen_start_round_label).performClick();
		// The selection screen is built from the intent the start label recorded, so it gets the
		// welcome screen's extras.
		GolfSelectionScreen selection = Robolectric.buildActivity(GolfSelectionScreen.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		// Both taps go through tapCountry, so states are listed as Country rows as well: the first
		// tap opens England's states and the second picks one.
		tapCountry(selection, "England");
		tapCountry(selection, "Bedfordshire");
		selection.findViewById(R.id.golf_selection_screen_request_new_course_btn).performClick();
		RequestNewCourseScreen form = Robolectric.buildActivity(RequestNewCourseScreen.class,
				shadowOf(selection).getNextStartedActivity()).setup().get();
		assertEquals("Bedfordshire", text(form, R.id.request_new_course_screen_state_label));
		assertEquals("England", text(form, R.id.request_new_course_screen_country_label));

		// getNextStartedActivity pops recorded intents in order, so if this failed send started
		// something, the edit helper below would pick up the wrong intent.
		form.findViewById(R.id.request_new_course_screen_send_btn).performClick();
		assertEquals(form.getString(R.string.missing_required), ShadowToast.getTextOfLatestToast());
		edit(form, R.id.request_new_course_screen_course_name_label, "Old course");
		edit(form, R.id.request_new_course_screen_address_label, "Kempston Road");
		assertEquals("Old course", text(form, R.id.request_new_course_screen_course_name_label));

		// the camera writes its picture where the intent asks
		form.findViewById(R.id.request_new_course_screen_photo_btn).performClick();
		// The controller is kept, not just the activity, so the test can pause and resume it
		// around the camera result.
		ActivityController<RequestNewCourseTakePhotoScreen> photoScreen = Robolectric.buildActivity(
				RequestNewCourseTakePhotoScreen.class, shadowOf(form).getNextStartedActivity()).setup();
		RequestNewCourseTakePhotoScreen photos = photoScreen.get();
		photos.findViewById(R.id.request_new_course_take_photo_launch_camera).performClick();
		Intent camera = shadowOf(photos).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs, so the test writes a 40x30 JPEG itself at the path in the intent's
		// EXTRA_OUTPUT.
		File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// Pause, result, resume is the order of a real return from the camera, and the photo view
		// is checked only after the resume.
		photoScreen.pause();
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
		photoScreen.resume();
		assertEquals(View.VISIBLE, photos.findViewById(R.id.request_new_course_photo_view).getVisibility());

		form.findViewById(R.id.request_new_course_screen_send_btn).performClick();
		// The started intent wraps the actual mail intent in its EXTRA_INTENT.
		Intent mail = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@courses.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The fields come in a fixed order, one per line, and the last line also ends in a
		// newline.
		assertEquals("Course name: Old course\nAddress: Kempston Road\nState: Bedfordshire\nCountry: England\n",
				mail.getStringExtra(Intent.EXTRA_TEXT));
		File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			// Only the first entry is checked, and it must carry the picture file's name.
			assertEquals(picture.getName(), in.getNextEntry().getName());
		}

		// The return button must both finish the form and delete the picture and the zip.
		form.findViewById(R.id.request_new_course_screen_return_btn).performClick();
		assertTrue(form.isFinishing());
		assertFalse(picture.exists());
		assertFalse(zip.exists());
	}

	/**
	 * Scans the list's adapter and skips rows that are not Country objects. It clicks the first
	 * row whose name matches and throws an AssertionError naming the row if none does.
	 */
	private static void tapCountry(GolfSelectionScreen selection, String name) {
		ListView list = (ListView) selection.findViewById(R.id.golf_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof Country && name.equals(((Country) row).getName())) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** Opens the edit screen of a label, types the value and presses Enter. */
	private static void edit(RequestNewCourseScreen form, int labelId, String value) {
		form.findViewById(labelId).performClick();
		// The same request intent goes to receiveResult below, so the form can match the result to
		// the label it asked about.
		Intent request = shadowOf(form).getNextStartedActivity();
		RequestNewCourseEditScreen editScreen = Robolectric.buildActivity(RequestNewCourseEditScreen.class, request).setup().get();
		EditText box = (EditText) editScreen.findViewById(R.id.request_new_course_input_screen_edit_box);
		box.setText(value);
		// Enter alone must finish the edit screen with a result; no button is pressed.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(editScreen.isFinishing());
		shadowOf(form).receiveResult(request, shadowOf(editScreen).getResultCode(), shadowOf(editScreen).getResultIntent());
	}

	private static String text(Activity activity, int id) {
		// The cast fails if the id is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
