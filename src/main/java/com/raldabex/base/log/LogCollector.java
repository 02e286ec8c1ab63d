/*
 * Runs logcat on its own thread, collects the dump into one buffer and passes it to result. Start
 * or read failures go to error instead. Once logcat has started, finish runs in the finally block
 * and kills the process. LogHttpSender also calls finish to stop early.
 */
package com.raldabex.base.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class LogCollector extends Thread {
	
	private static final int BUFFER_SIZE = 1024;
	
	public static final String[] LOGCAT_CMD = new String[] {"logcat", "-d"};
	
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	protected Process worker = null;
	
	public LogCollector() {
		super();
	}

	@Override
	public void run() {
		try {
			// The -d flag dumps the current log and exits, so the read loop ends at end of stream.
			worker = Runtime.getRuntime().exec(LOGCAT_CMD);
		} catch (IOException e) {
			// Returns without calling result or finish.
			error("Can't start " + LOGCAT_CMD[0], e);
			return;
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(worker.getInputStream()), BUFFER_SIZE);
			String line;
			final StringBuilder log = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				log.append(line);
				log.append(LINE_SEPARATOR);
			}
			result(log);
		} catch (IOException e) {
			error("Error reading from process " + LOGCAT_CMD[0], e);
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
			finish();
		}
	}

	public abstract void error(String msg, Throwable e);
	
	public abstract void result(StringBuilder log);
	
	public void finish() {
		if (worker != null) {
			worker.destroy();
			worker = null;
		}
	}

}
