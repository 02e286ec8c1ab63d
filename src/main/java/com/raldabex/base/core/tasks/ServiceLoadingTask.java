/*
 * Loads course data, countries and clubs from the service, in that order, behind DefaultTask's
 * loading dialog. An exception stops the remaining steps and its text is returned; _isErrorHandled
 * stays false, so no error dialog appears.
 */
package com.raldabex.base.core.tasks;

import android.content.Context;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.service.RaldabexService;

public class ServiceLoadingTask extends DefaultTask {

	private RaldabexService service;
	private Context context;

	public void execute(Context context, RaldabexApplication app) {
		this.service = app.getRaldabexService();
		this.context = context;
		super.execute(context);
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		Object result = null;
		try {
			service.loadCourseData(context.getApplicationContext());
			service.prefetchCountries(context);
			service.loadClubsFromDB(context.getApplicationContext());
		} catch (Exception e) {
			result = e.toString();
		}
		return result;
	}
}
