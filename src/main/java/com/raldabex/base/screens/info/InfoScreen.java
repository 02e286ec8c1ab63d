/*
 * Shows the info page, wires each entry's click to one handler, and hides the review and update
 * check entries according to the build's store and the stored review flag. onClick then tells
 * entries apart by view id and either closes the page, opens mail, a dialog or the web site,
 * starts another screen, or begins sending the log.
 */
package com.raldabex.base.screens.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.raldabex.base.AppStoreName;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.log.LogHttpSender;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.screens.requestcourse.RequestNewCourseScreen;
import com.raldabex.base.utils.EmailUtils;

/**
 * Info page of the home menu: contact, copyright, web site, course request, log, review and
 * update check. Each entry does what the same entry does elsewhere in the app.
 */
public class InfoScreen extends TopBarActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_screen_layout);

		findViewById(R.id.info_screen_home_label).setOnClickListener(this);
		findViewById(R.id.info_screen_send_email_label).setOnClickListener(this);
		findViewById(R.id.info_screen_copyright_label).setOnClickListener(this);
		findViewById(R.id.info_screen_raldabex_url_label).setOnClickListener(this);
		findViewById(R.id.info_screen_request_course).setOnClickListener(this);
		findViewById(R.id.info_screen_send_log_label).setOnClickListener(this);
		findViewById(R.id.info_screen_review_label).setOnClickListener(this);
		findViewById(R.id.updates_check_label).setOnClickListener(this);

		// With this build's Market store, the review entry stays until the review flag is set, and
		// the update check is always hidden because Market uses no key.
		RaldabexApplication theApp = (RaldabexApplication) getApplication();
		// As on the home screen, the review is only offered for the Market store, until it is done.
		if (!AppStoreName.Market.equals(theApp.getStore()) || theApp.isReviewed()) {
			findViewById(R.id.info_screen_review_label).setVisibility(View.GONE);
		}
		// As in the settings, update checks are only offered for stores that use a key.
		if (!theApp.getStore().isUseKey()) {
			findViewById(R.id.updates_check_label).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.info_screen_home_label) {
			// Closes the page, returning to the screen below it.
			finish();
		} else if (v.getId() == R.id.info_screen_send_email_label) {
			EmailUtils.sendEmail(this, "contact@company.example", getString(R.string.contact_raldabex), null, null);
		} else if (v.getId() == R.id.info_screen_copyright_label) {
			// The dialog is built anew on each click.
			createCenteredDialogMessage(getString(R.string.copyright_message), getString(R.string.copyright)).show();
		} else if (v.getId() == R.id.info_screen_raldabex_url_label) {
			// startActivity throws ActivityNotFoundException when no app can view the link.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.raldabex_url))));
		} else if (v.getId() == R.id.info_screen_request_course) {
			// Opens the course request form on top of this page.
			startActivity(new Intent(this, RequestNewCourseScreen.class));
		} else if (v.getId() == R.id.info_screen_send_log_label) {
			Toast.makeText(this, R.string.logs_start, Toast.LENGTH_SHORT).show();
			new LogHttpSender(this).startCollecting();
		} else if (v.getId() == R.id.info_screen_review_label) {
			// A managed dialog: showDialog has it created once through onCreateDialog and reuses
			// it afterwards.
			showDialog(DIALOG_RATE_APP);
		} else if (v.getId() == R.id.updates_check_label) {
			// Dialog id 104 when an update is available, 103 otherwise, as in the settings.
			showDialog(getService().isApplicationUpdateAvailable(this) ? DIALOG_APP_UPDATE_AVAILABLE
					: DIALOG_APP_UP_TO_DATE);
		}
	}
}
