/*
 * Tests the account form by opening CreateAccountActivity with an explicit intent, sending three
 * invalid forms and then a valid one. send fills the three fields, clicks Send and returns the
 * latest toast. Each invalid form is therefore judged by its toast text, and by no screen having
 * been started. The valid form is sent only while the DataServer runs. The test waits for
 * WelcomeScreen to be started before reading the stored id.
 */
package com.raldabex.base.screens.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.raldabex.base.Host;
import com.raldabex.base.R;
import com.raldabex.base.Rounds;
import com.raldabex.base.screens.settings.SettingsTest;
import com.raldabex.base.screens.welcome.WelcomeScreen;

import stubs.server.DataServer;

/**
 * No screen starts the account creation, so it is opened by its intent: the fields are checked
 * in order, and the id the account server returns becomes the user id the data calls send.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

	@Test
	public void fieldsAreCheckedAndTheReturnedIdIsStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.start();
		CreateAccountActivity screen = Robolectric.buildActivity(CreateAccountActivity.class,
				new Intent(app, CreateAccountActivity.class)).setup().get();
		// Each invalid form breaks exactly one field (an empty first name, an empty last name, a
		// mail without @) and must give that field's own toast.
		assertEquals(screen.getString(R.string.first_name_empty), send(screen, "", "Doe", "jane@example.com"));
		assertEquals(screen.getString(R.string.last_name_empty), send(screen, "Jane", "", "jane@example.com"));
		assertEquals(screen.getString(R.string.incorrect_mail), send(screen, "Jane", "Doe", "jane at example.com"));
		// peek leaves any started intent queued, so the later getNextStartedActivity still sees
		// the first screen started.
		assertNull(shadowOf(screen).peekNextStartedActivity());

		try {
			SettingsTest.startServer();
			send(screen, "Jane", "Doe", "jane@example.com");
			Rounds.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		} finally {
			// Stopping in finally means the server is stopped even when the wait or the send
			// throws.
			DataServer.stop();
		}
		// Exactly three toasts means the accepted form showed none of its own.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(WelcomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		String id = app.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE).getString("app_lite_version_id", "");
		// The default "" fails the pattern, which accepts only positive whole numbers without
		// leading zeros.
		assertTrue(id, id.matches("[1-9][0-9]*"));
	}

	/** Fills the form, presses Send and returns the last toast. */
	private static String send(CreateAccountActivity screen, String first, String last, String email) {
		((EditText) screen.findViewById(R.id.account_screen_first_name)).setText(first);
		((EditText) screen.findViewById(R.id.account_screen_last_name)).setText(last);
		((EditText) screen.findViewById(R.id.account_screen_email)).setText(email);
		// The fields are set just before the click, so each call is judged only on the values it
		// was given.
		screen.findViewById(R.id.account_screen_send_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
