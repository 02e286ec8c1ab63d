/*
 * Collects the device log in the background and appends device, build, course and GPS details. It
 * writes this to a timestamped file in an app folder on external storage, zips it, deletes the
 * plain file and opens an email with the zip attached. Logcat failures appear as a toast; zip or
 * email failures are only logged. sendToHttp posts a zip as multipart form data.
 */
package com.raldabex.base.log;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.raldabex.base.R;
import com.raldabex.base.utils.EmailUtils;
import com.raldabex.base.utils.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogHttpSender {

	private static final String TAG = LogHttpSender.class.getSimpleName();
	
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	private static final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	/**
	 * Underscores keep the timestamp valid in file names.
	 */
	private static final DateFormat dateFormatFile = new SimpleDateFormat("dd_MM_yyyy__HH_mm_ss");

	private Context context;

	private String dataStoragePath;

	private LogCollector loger;

	public LogHttpSender(Context context) {
		this.context = context;
		dataStoragePath = getDataStoragePath();
	}
	
	/**
	 * Ends with a slash because FileUtils gets it as a directory prefix. A failed mkdirs is
	 * reported through Loger.e, and the path is still returned.
	 */
	private String getDataStoragePath() {
		File sdDir = Environment.getExternalStorageDirectory();
		File dir = new File(sdDir, FileUtils.rootExternal(context));
		if (!dir.exists() && !dir.mkdirs()) Loger.e("can't create dir: " + dir.getAbsolutePath());
		return new StringBuilder(dir.getAbsolutePath()).append("/").toString();
	}

	public void startCollecting() {
		// Both callbacks run on the collector thread, so zipping and starting the email happen off
		// the UI thread.
		loger = new LogCollector() {
			
			@Override
			public void error(final String msg, Throwable e) {
				toast(msg);
			}
			
			@Override
			public void result(StringBuilder log) {
				try {
					File zipFile = createLogsZip(log);
					EmailUtils.sendEmail(context, "support@example.com", "Crash report", context.getString(R.string.describe_issue), zipFile);
				} catch (IOException ex) {
					Log.e(TAG, "error sending logs", ex);
				}
			}
			
		};
		loger.start();
	}
	
	/**
	 * Kills logcat. The collector's read then ends, and its finally block still runs.
	 */
	public void stopCollecting() {
		if (loger != null) {
			loger.finish();
			loger = null;
		}
	}
	
	/**
	 * Shows nothing unless the context is an Activity, because runOnUiThread is needed to reach
	 * the UI thread.
	 */
	private void toast(final String msg) {
		Log.d("demon", "Toast: " + msg);
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
					toast.setDuration(5);
					toast.show();
				}
			});
		}
	}
	
	/**
	 * Uses CRLF line ends; the Loger sections add their own newlines.
	 */
	private String phoneInfo() {
		String lineEnd = "\r\n";
		String s = dateFormat.format(new Date());
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return
			"date time: " + s + lineEnd +
			"imei: " + manager.getDeviceId() + lineEnd +
			"soft version: " + manager.getDeviceSoftwareVersion() + lineEnd +
			"network info: " + manager.getNetworkCountryIso() + ", " + manager.getNetworkOperator() + ", " + manager.getNetworkOperatorName() + ", " + manager.getNetworkType() + lineEnd +
			Loger.version(context) +
			Loger.info(context) +
			Loger.infoSelectedCourse(context) +
			Loger.infoGPS(context) +
			lineEnd;
	}

	/**
	 * Appends phoneInfo to the caller's builder, which changes it. Both names share one timestamp
	 * t: android_t.log is zipped into android_t.zip.
	 */
	private File createLogsZip(StringBuilder log) throws IOException {
		String t = dateFormatFile.format(new Date());
		String logFileName = "android_" + t + ".log";
		String zipFileName = "android_" + t + ".zip";
		log.append(phoneInfo());
		FileUtils.writeToFile(dataStoragePath, logFileName, log.toString());
		FileUtils.zip(dataStoragePath, new String[] {logFileName}, zipFileName);
		FileUtils.deleteFiles(dataStoragePath, logFileName);
		return new File(dataStoragePath, zipFileName);
	}

	/**
	 * Sends one form part named dump_file: boundary, header, blank line, file bytes, then the
	 * closing boundary with two trailing hyphens.
	 */
	private synchronized void sendToHttp(File tmpZipFile) {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "---------------------------AndroidTraceLog";
		try {
			FileInputStream fileInputStream = new FileInputStream(tmpZipFile);
			URL url = new URL("http://logs.example/send_dump.php");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"dump_file\";filename=\"" + tmpZipFile.getName() + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
			int maxBufferSize = 1024;
			// Chunk size follows available(), capped at 1024. When available() is 0, the buffer is
			// empty, read returns 0 and the loop ends.
			int bytesAvailable = fileInputStream.available();
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			for (int bytesRead = fileInputStream.read(buffer, 0, bufferSize); bytesRead > 0;
					bytesRead = fileInputStream.read(buffer, 0, bufferSize)) {
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
			}
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			fileInputStream.close();
			dos.flush();
			// getResponseCode completes the request. The body is then read one byte at a time,
			// each byte treated as a char.
			int serverResponseCode = conn.getResponseCode();
			String serverResponseMessage = conn.getResponseMessage();
			Log.d("demon", "response code: " + serverResponseCode + ", message: " + serverResponseMessage);
			InputStream is = conn.getInputStream();
			StringBuffer buff = new StringBuffer();
			for (;;) {
				int ch = is.read();
				if (ch == -1) break;
				buff.append((char) ch);
			}
			Log.d("demon", "response content: " + buff.toString());
			dos.close();
		} catch (Exception e) {
			Log.e(TAG, "error sending logs", e);
		}
	}
	
}
