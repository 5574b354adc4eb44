/*
 * Writes debug-level messages to the Android log, under a fixed tag or under one the caller
 * passes.
 */
package logging;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger {

	public static final Logger instance = new Logger();
	private static final String TAG = "haigou";

	public void logMessage(String message) {
		Log.d(TAG, message);
	}

	public void logWithTag(String tag, String message) {
		Log.d(tag, message);
	}
}
