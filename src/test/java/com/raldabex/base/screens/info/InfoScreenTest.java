/*
 * Drives the info screen through Robolectric by clicking each of its labels and checking what the
 * click leads to: a started intent, a dialog, or the screen finishing. openInfo reaches the screen
 * as a user does, by building the welcome screen, clicking its info label and building InfoScreen
 * from the intent that click started, so the screen gets the extras the welcome screen puts on it.
 * click pairs one click with taking the next started activity, so each check reads exactly the
 * intent its own click produced.
 */
package com.raldabex.base.screens.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.raldabex.base.Host;
import com.raldabex.base.R;
import com.raldabex.base.Rounds;
import com.raldabex.base.screens.requestcourse.RequestNewCourseScreen;
import com.raldabex.base.screens.settings.SettingsTest;
import com.raldabex.base.screens.welcome.WelcomeScreen;

import stubs.server.DataServer;

/**
 * The info page opened from the home screen: each label does its action.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {

	@Test
	public void labelsDoTheirActions() {
		InfoScreen info = openInfo();
		// the Market edition offers the review but no update check
		assertEquals(View.GONE, info.findViewById(R.id.updates_check_label).getVisibility());

		// The label starts a chooser, so the mail is the intent nested in the chooser's
		// EXTRA_INTENT extra; only its first recipient is checked.
		Intent mail = click(info, R.id.info_screen_send_email_label).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The expected URL comes from the string resource, so the test follows any change to that
		// resource instead of a literal.
		assertEquals(info.getString(R.string.raldabex_url), click(info, R.id.info_screen_raldabex_url_label).getDataString());
		assertEquals(RequestNewCourseScreen.class.getName(),
				click(info, R.id.info_screen_request_course).getComponent().getClassName());

		info.findViewById(R.id.info_screen_copyright_label).performClick();
		assertEquals(info.getString(R.string.copyright_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		info.findViewById(R.id.info_screen_review_label).performClick();
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		// Home starts nothing; it only finishes the info screen.
		info.findViewById(R.id.info_screen_home_label).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void sendLogMailsTheZippedLogOrShowsTheError() throws Exception {
		// External storage is reported as mounted before the screen is built and the log is sent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		InfoScreen info = openInfo();
		info.findViewById(R.id.info_screen_send_log_label).performClick();
		assertEquals(info.getString(R.string.logs_start), ShadowToast.getTextOfLatestToast());
		// the collector runs logcat on its own thread: the mail chooser comes, or the error toast
		Rounds.waitFor(() -> ShadowToast.shownToastCount() > 1 || shadowOf(info).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent the wait only peeked at; null means the
		// collector failed, so the error toast is checked instead and both outcomes pass.
		Intent chooser = shadowOf(info).getNextStartedActivity();
		if (chooser == null) {
			assertEquals("Can't start logcat", ShadowToast.getTextOfLatestToast());
		} else {
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			// The stream extra is a Uri whose path is opened directly as a zip; its first entry
			// must end in .log.
			File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			try (ZipFile entries = new ZipFile(zip)) {
				assertTrue(entries.entries().nextElement().getName().endsWith(".log"));
			}
		}
	}

	@Test
	@Config(application = SettingsTest.KeyStoreEdition.class)
	public void updateCheckAsksTheServer() throws Exception {
		InfoScreen info = openInfo();
		try {
			// The data server runs only around the click, and finally stops it even if the click
			// throws, so no later test meets a running server.
			SettingsTest.startServer();
			info.findViewById(R.id.updates_check_label).performClick();
		} finally {
			DataServer.stop();
		}
		assertEquals(info.getString(R.string.using_latest_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static InfoScreen openInfo() {
		Host.start();
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		welcome.findViewById(R.id.home_screen_info_label).performClick();
		// The welcome screen's started intent is passed on unchanged, so InfoScreen sees the
		// extras that screen put on it.
		return Robolectric.buildActivity(InfoScreen.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
	}

	private static Intent click(InfoScreen info, int id) {
		info.findViewById(id).performClick();
		// Null when the click started no activity, so a caller that reads the result fails with a
		// NullPointerException, not an assertion message.
		return shadowOf(info).getNextStartedActivity();
	}
}
