package app.startup;

import android.content.Context;
import android.content.SharedPreferences;

/** The device id the app keeps in its own preferences. */
public class DeviceStore {
	private static final String PREFS = "device_store";
	private static final String KEY_ID = "device_id";

	/** The stored id, or null when none is stored. */
	public static IdRecord get(Context context) {
		String id = prefs(context).getString(KEY_ID, null);
		return id == null ? null : new IdRecord(id);
	}

	public static void put(Context context, String id) {
		prefs(context).edit().putString(KEY_ID, id).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
