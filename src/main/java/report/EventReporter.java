/*
 * Keeps a single lazily created shared reporter, and writes each reported event id, parameter map
 * and extra object to the Android info log.
 */
package report;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Reports events by logging what it is given. */
public class EventReporter {
	private static final String TAG = "EventReporter";
	private static EventReporter instance;

	private EventReporter() {
	}

	public static synchronized EventReporter get(Context context) {
		if (instance == null) {
			instance = new EventReporter();
		}
		return instance;
	}

	public void report(int eventId, Map params, Object extra) {
		Log.i(TAG, "event " + eventId + " params=" + params + " extra=" + extra);
	}
}
