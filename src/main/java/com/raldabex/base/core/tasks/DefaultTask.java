/*
 * Runs background work as an AsyncTask behind a progress dialog. Afterwards it dismisses the
 * dialog and, if a subclass set _isErrorHandled, shows the result text in an alert. The execute
 * overloads build both dialogs from the given context before starting. The base doInBackground
 * returns null.
 */
package com.raldabex.base.core.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.raldabex.base.R;

public class DefaultTask extends AsyncTask<Object, Integer, Object> {

	protected Handler _handler;
	protected boolean _isErrorHandled = false;
	protected ProgressDialog _loadingDialog;
	protected AlertDialog _errorDialog;
	
	public void execute(Context context)
	{
		// The dialogs must exist before execute() so onPreExecute can show the loading one.
		createDialogs(context);
		execute();
	}

	public void execute(Context context, Handler handler)
	{
		createDialogs(context);
		_handler = handler;
		execute();
	}

	protected void createDialogs(Context context) {
		_loadingDialog = new ProgressDialog(context);
		_loadingDialog.setMessage(getLoadingMessage(context));
		_errorDialog = new AlertDialog.Builder(context).setPositiveButton(R.string.ok, null).create();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (_loadingDialog != null) {
			_loadingDialog.show();
		}
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (_loadingDialog != null) {
			_loadingDialog.dismiss();
		}
		if (_isErrorHandled) {
			displayErrorDialog(result);
		}
	}

	protected void displayErrorDialog(Object result) {
		// A null result shows nothing; otherwise its toString becomes the message.
		if (result != null && _errorDialog != null) {
			_errorDialog.setMessage(result.toString());
			_errorDialog.show();
		}
	}

	protected String getLoadingMessage(Context context) {
		return context.getString(R.string.loading);
	}
	
	protected void logError(String string) {
		Log.e(getClass().getSimpleName(), string);
	}
}
