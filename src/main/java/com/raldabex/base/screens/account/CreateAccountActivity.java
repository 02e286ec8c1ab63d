/*
 * Collects a first name, last name and email, checks them when the send button is tapped, and then
 * runs a background GET request that registers the account with a server. The first
 * comma-separated field of the server's reply is stored in the "raldabex_preferences" shared
 * preferences under "app_lite_version_id". "-1" is stored when the reply is not a 200 with a body.
 * When the request ends, whatever its outcome, the progress dialog is dismissed and the welcome
 * screen is started. The back key finishes the activity.
 */
package com.raldabex.base.screens.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.helper.HttpRequestHelper;
import com.raldabex.base.log.Loger;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.screens.welcome.WelcomeScreen;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

public class CreateAccountActivity extends TopBarActivity {

	private EditText email;

	private EditText firstName;

	private EditText lastName;

	private FrameLayout sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RaldabexApplication application = (RaldabexApplication) getApplication();
		application.setLoading(false);

		setContentView(R.layout.account_creation);
		email = (EditText) findViewById(R.id.account_screen_email);
		firstName = (EditText) findViewById(R.id.account_screen_first_name);
		lastName = (EditText) findViewById(R.id.account_screen_last_name);

		sendButton = (FrameLayout) findViewById(R.id.account_screen_send_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checks run in the order first name, last name, email. Only the first failing
				// field gets a toast and focus, so each tap reports one problem.
				boolean valid = true;

				String emailStr = email.getText().toString();

				if ("".equals(firstName.getText().toString())) {
					valid = false;
					Toast.makeText(CreateAccountActivity.this,
							R.string.first_name_empty, Toast.LENGTH_SHORT)
							.show();
					firstName.requestFocus();
				} else if ("".equals(lastName.getText().toString())) {
					valid = false;
					Toast.makeText(CreateAccountActivity.this,
							R.string.last_name_empty, Toast.LENGTH_SHORT)
							.show();
					lastName.requestFocus();
				}else if (!emailStr.matches("^\\S+@\\S+$")) {
					valid = false;
					Toast.makeText(CreateAccountActivity.this,
							R.string.incorrect_mail, Toast.LENGTH_SHORT)
							.show();
					email.requestFocus();
				} 
				if (valid) {
					// A fresh task is created for each tap because an AsyncTask instance can be
					// executed only once.
					new CreateAccountTask().execute();
				}
			}
		});
	}

	private class CreateAccountTask extends AsyncTask<Void, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before doInBackground starts, and dismissed in onPostExecute.
			progressDialog = ProgressDialog.show(CreateAccountActivity.this,
					"", getString(R.string.loading_wait));
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String requestUrl = null;
			try {
				// The seven positional placeholders are filled in order: first name, last name
				// (sent as name), email, the Loger.imei value, the literal "full", the device
				// model and a fixed version string. Each value is URL-encoded as UTF-8, so spaces
				// or & in a name cannot split the query. The application's store postfix is
				// appended to the format string itself.
				requestUrl = String
						.format(
								"https://www.golfcourses.example/getdata/createaccount/?fname=%1$s&name=%2$s&email=%3$s&imei=%4$s&type=%5$s&model=%6$s&version=%7$s"+
								((RaldabexApplication)CreateAccountActivity.this.getApplicationContext()).getUrlStorePostfix(),
								URLEncoder.encode(firstName.getText().toString(),
										"UTF-8"), URLEncoder.encode(lastName
										.getText().toString(), "UTF-8"),
								URLEncoder.encode(email.getText().toString(),
										"UTF-8"), URLEncoder.encode(Loger
										.imei(CreateAccountActivity.this),
										"UTF-8"),
								URLEncoder.encode("full", "UTF-8"), URLEncoder
								.encode(Build.MODEL, "UTF-8"),
								URLEncoder.encode("1.33", "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// URLEncoder.encode declares this exception, although UTF-8 must be supported on
				// every Java platform.
				Log.e(getClass().getName(),
						"error while creating url for user account.", e);
			}
			HttpRequestHelper<String> helper = new HttpRequestHelper<String>(
					new ResponseHandler<String>() {
						public String handleResponse(HttpResponse response)
								throws ClientProtocolException, IOException {
							HttpEntity entity = response.getEntity();
							int status = response.getStatusLine().getStatusCode();
							String result_string = null;
							String valueToStore = "-1";
							// For example, a 200 reply with body "42,ok" splits into ["42","ok"].
							// That stores "42" and returns "[42, ok]". Any other status keeps "-1"
							// and returns null.
							if (status == HttpStatus.SC_OK && entity != null) {
								String[] resultStr = EntityUtils.toString(entity).split(",");
								if(resultStr.length>0){
									valueToStore = resultStr[0];
								}
								result_string = Arrays.toString(resultStr);
							}
							
							// This write runs for every reply on the background thread, so a
							// failed request replaces any earlier id with "-1".
							SharedPreferences preferences = CreateAccountActivity.this.getSharedPreferences("raldabex_preferences", MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("app_lite_version_id", valueToStore);
							// commit writes synchronously, which is acceptable here because this
							// code runs off the UI thread.
							editor.commit();
							
							return result_string;
						}
					});

			// The returned string reaches onPostExecute, which does not use it.
			String result = helper.performGetRequest(requestUrl, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// The welcome screen opens even when the request failed; this activity is not finished
			// here.
			Intent i = new Intent(CreateAccountActivity.this,WelcomeScreen.class);
			startActivity(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handeled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes directly and reports the key as handled, so the superclass never sees
			// it.
			finish();
			handeled = true;
			break;
		default:
			handeled = super.onKeyDown(keyCode, event);
			break;
		}
		return handeled;
	}
}
