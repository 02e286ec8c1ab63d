/*
 * Catches exceptions no other code handled and builds a report from the stack trace plus Loger's
 * app, course and GPS details. The report is either uploaded through GoogleDocsHelper or written
 * to a timestamped text file on external storage. Afterwards the exception is handed to whichever
 * handler was the default when this object was built.
 */
package com.raldabex.base.helper;

import android.content.Context;
import android.util.Log;

import com.raldabex.base.log.Loger;
import com.raldabex.base.utils.FileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler, Runnable {
	
	private Context context;	
	private boolean googleDocsEnabled;
	private GoogleDocsHelper docsHelper;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private boolean externalStorageAvailable;
	private final static DateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy___HH_mm_ss");
	
	public CrashReportHandler(Context context) {
		this.context = context;		
		
		docsHelper = new GoogleDocsHelper();
		// Captured before this object is installed as the default handler; building it after
		// installation would make it forward to itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		externalStorageAvailable = FileUtils.isExternalStorageAvailable();		
		authorizeToGoogleDocsService();
	}

	/**
	 * if an exception is not caught by any other try-catch block, it will be caught by this - it will upload the
	 * stack trace or save it in a txt file on the external storage, and then pass the exception to the default handler
	 * */
	public void uncaughtException(Thread thread, Throwable ex) {
		
		Log.w("GREENAPP", "CUSTOM EXCEPTION HANDLER CALLED");
		
		Writer result = new StringWriter();
		PrintWriter printWriter  = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		
		// The trace text is copied out before the writer is closed, and the Loger details follow
		// it directly.
		StringBuffer stacktrace = new StringBuffer(result.toString());
		stacktrace.append(Loger.version(context));
		stacktrace.append(Loger.info(context));
		stacktrace.append(Loger.infoSelectedCourse(context));
		stacktrace.append(Loger.infoGPS(context));
		printWriter.close();
		
		if (googleDocsEnabled) {
			
			uploadStackTraceToGoogleDocs(stacktrace.toString());
		} else if (externalStorageAvailable) { 
			
			// The name carries the crash day and time down to the second, so two crashes overwrite
			// each other only within the same second.
			String fileName = "log_".concat(dateFormat.format(new Date())).concat(".txt");			
			FileUtils.writeToSdCard(fileName, stacktrace.toString(), context);
		}
		
		// Always forwarded last so the platform's normal crash handling still runs.
		defaultHandler.uncaughtException(thread, ex);
	}
	
	public void authorizeToGoogleDocsService() {
		// runs the authorization on a background thread
		new Thread(this).start();
	}

	public void run() {
		googleDocsEnabled = false;
	}
	
	public void uploadStackTraceToGoogleDocs(String stackTrace) {
		docsHelper.uploadDocumentToFolder("192.168.129.250", "3128", stackTrace);
	}
}
